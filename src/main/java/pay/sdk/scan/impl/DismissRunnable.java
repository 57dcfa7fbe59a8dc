package pay.sdk.scan.impl;

/**
 * Dismisses a PendingDialog when run on its activity's UI thread.
 */
public class DismissRunnable implements Runnable {
    private final PendingDialog dialog;

    public DismissRunnable(PendingDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Dialog methods belong to the UI thread, hence the Runnable wrapper for runOnUiThread.
     */
    @Override
    public void run() {
        dialog.dismiss();
    }
}
