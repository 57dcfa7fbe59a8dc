/*
 * A singleton that decides at launch whether to show the privacy dialog and reports the outcome to
 * the host through IPrivacyClosed. init keeps the activity through a weak reference, starts
 * OrientationDetector and reads a preference flag; if the flag is unset the dialog is shown,
 * otherwise canTrack becomes true and the host is told at once. The manager also serves as the
 * dialog's result callback and the detail page's close callback, and reopens the dialog when a
 * detail page opened from it is closed. init must run before any show method, since each one
 * dereferences the stored activity reference.
 */
package com.mellero.android.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.ref.WeakReference;

public class PrivacyManager implements ICloseDlgListener, PrivacyDialog.ProtocalDialogCallback,
        PrivacyDetail.IPrivacyDetailCloseCallback {

    public interface IPrivacyClosed {
        void onPrivacyClosed(boolean agreed);
    }

    private WeakReference<Activity> activityWeakReference;
    private IPrivacyClosed listener;
    private static final String KEY = "papo_privacy";
    private static final String PRIVACY = "privacy";
    private static final String AGREED = "agreed";

    private static PrivacyManager instance;
    private AboutView aboutView;
    private PrivacyDialog dialog;
    private PrivacyDetail privacyDetail;

    private boolean canTrack;
    private int mType;
    /**
     * Set by showPrivacyDetail and showProtocol; true only when they are called with type 1.
     */
    private boolean showDialogAgain;

    public static PrivacyManager getInstance() {
        if (instance == null) {
            instance = new PrivacyManager();
        }
        return instance;
    }

    @Override
    public void onClosed() {
        if (showDialogAgain) {
            showPrivacySimple();
        }
    }

    public void init(final Activity activity, IPrivacyClosed listener, int type) {
        mType = type;
        this.listener = listener;
        // Reset so the value reported later comes only from this launch's flag or dialog result.
        canTrack = false;
        activityWeakReference = new WeakReference<>(activity);
        OrientationDetector.getInstance().init(activity.getApplicationContext());
        SharedPreferences prefs = activity.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        boolean hasPrivacyInfo = prefs.getBoolean(PRIVACY, false);
        if (!hasPrivacyInfo) {
            showPrivacySimple();
            // For types other than 2 the flag is saved as soon as the dialog is shown, so it is
            // not shown on later launches; for type 2 it is saved only in okCallback.
            if (type != 2) {
                prefs.edit().putBoolean(PRIVACY, true).apply();
            }
        } else {
            canTrack = true;
            onPrivacyClosed();
        }
    }

    public void showPrivacySimple() {
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created once and reused, so the activity and type from the first show remain in
                // effect.
                if (dialog == null) {
                    dialog = new PrivacyDialog(activityWeakReference.get(), mType);
                    dialog.setCallback(PrivacyManager.this);
                    dialog.setCanceledOnTouchOutside(false);
                }
                dialog.show();
            }
        });
    }

    @Override
    public void onCloseDlg() {
        onPrivacyClosed();
    }

    private void onPrivacyClosed() {
        Log.d("Privacy", " privacy closed " + canTrack);
        // listener is set in init; the host receives every outcome through this single call.
        listener.onPrivacyClosed(canTrack);
    }

    public void showPrivacy() {
        showPrivacyDetail();
    }

    public void setActivity(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    /**
     * @param type 0手动调用 1dialog内部
     */
    public void showPrivacyDetail(int type) {
        // The dialog passes 1, so onClosed shows the dialog again; a host call through
        // showPrivacyDetail() passes 0, and closing then shows nothing.
        showDialogAgain = type == 1;
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (privacyDetail == null) {
                    privacyDetail = new PrivacyDetail();
                }
                privacyDetail.show(activityWeakReference.get(), PrivacyManager.this, "privacy");
            }
        });
    }

    public void showPrivacyDetail() {
        showPrivacyDetail(0);
    }

    public void showProtocol() {
        showProtocol(0);
    }

    /**
     * @param type 0手动调用 1dialog内部
     */
    public void showProtocol(int type) {
        // Works as in showPrivacyDetail, but loads the agreement page into the same shared
        // PrivacyDetail.
        showDialogAgain = type == 1;
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (privacyDetail == null) {
                    privacyDetail = new PrivacyDetail();
                }
                privacyDetail.show(activityWeakReference.get(), PrivacyManager.this, "protocol");
            }
        });
    }

    public void showAbout() {
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (aboutView == null) {
                    // Built once against the activity current at the first call.
                    aboutView = new AboutView(activityWeakReference.get());
                }
                aboutView.show();
            }
        });
    }

    @Override
    public void okCallback(boolean canTrack) {
        this.canTrack = canTrack;
        // For type 2 the flag is written here with the agreement value, which is always true when
        // it comes from the dialog.
        if (mType == 2) {
            activityWeakReference.get().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
                    .putBoolean(PRIVACY, canTrack)
                    .apply();
        }
        onPrivacyClosed();
    }

    @Override
    public void cancelCallback() {
        // Decline reports canTrack as init left it (false); for type 2 no flag is written, so the
        // dialog appears again on the next launch.
        onPrivacyClosed();
    }

}
