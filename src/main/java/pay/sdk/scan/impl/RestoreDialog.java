/*
 * Builds an AlertDialog whose message contains the current user code from the manager's UserStore,
 * with an EditText for the code of an earlier install. OK with a non-empty trimmed code saves it
 * through UserStore.setUser and calls Manager.requestProducts, so products are fetched for that
 * user. An empty code only shows a toast, and cancel has no listener.
 */
package pay.sdk.scan.impl;

import com.mellero.android.ppay.Manager;
import com.mellero.android.ppay.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Restores the purchases of an earlier install: shows this install's user code and takes the
 * earlier one, whose owned ids then come back through onProductsListed.
 */
public class RestoreDialog extends AlertDialog {

    public RestoreDialog(final Activity activity) {
        super(activity);
        final UserStore userStore = Manager.getInstance().userStore;
        final EditText input = new EditText(activity);
        setTitle(R.string.scan_pay_restore_title);
        setMessage(activity.getString(R.string.scan_pay_restore_message, userStore.user));
        setView(input);
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String code = input.getText().toString().trim();
                // The dialog still closes after this toast, because AlertDialog button clicks
                // dismiss it.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(activity, R.string.scan_pay_restore_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                userStore.setUser(code);
                Manager.getInstance().requestProducts();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
