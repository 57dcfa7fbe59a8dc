/*
 * Wraps one Dialog holding a ProgressBar, created on the first show and reused after that. Both
 * calls post to the activity's UI thread, so the dialog field is touched only there, and a dismiss
 * before any show does nothing.
 */
package pay.sdk.scan.impl;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A small progress dialog; show and dismiss may be called from any thread.
 */
public class LoadingDialog {
    private final Activity activity;
    private Dialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new Dialog(activity);
                    dialog.setContentView(new ProgressBar(activity));
                    // Being non-cancelable means only dismiss closes it, not the back key or an
                    // outside tap.
                    dialog.setCancelable(false);
                }
                dialog.show();
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
