/*
 * Handles the confirm click on the pay method view. It reads the channel from the checked radio
 * button's tag, removes the view, and shows either a PendingDialog for channels below 3 or
 * manager.dialog. It then posts a signed order to Signer.url. On the UI thread, the reply's
 * identify and url go either to PendingDialog.showOrder or to a view intent followed by
 * Manager.doQuery. Every error path ends in failed.
 */
package pay.sdk.scan.impl;

import com.mellero.android.ppay.Manager;
import com.mellero.android.ppay.Product;
import com.mellero.android.ppay.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Orders the shown product with the checked method at the server, then waits for the payment:
 * channels 1 and 2 with the QR code of a PendingDialog, 3 and 4 by opening the pay address here.
 */
public class NextClickListener implements View.OnClickListener {
    private final PayMethodView view;

    public NextClickListener(PayMethodView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        final Manager manager = Manager.getInstance();
        final Activity activity = manager.getActivity();
        final Product product = manager.productMap.get(view.productId);
        View checked = view.methodGroup.findViewById(view.methodGroup.getCheckedRadioButtonId());
        // A button must be checked and its tag must hold a number as text; for example, tag "2"
        // gives channel 2.
        final int channel = Integer.parseInt((String) checked.getTag());
        // The channel is kept on the manager for code that runs after this click.
        manager.channel = channel;
        ((ViewGroup) view.root.getParent()).removeView(view.root);
        // Channel 2 gives a PendingDialog, which also becomes manager.pendingDialog; channel 3
        // gives null. A null pending is what sends failed and the reply handler down the channel 3
        // and 4 path.
        final PendingDialog pending = channel < 3 ? new PendingDialog(activity, manager.getMCHName(), product) : null;
        if (pending != null) {
            manager.pendingDialog = pending;
            pending.show();
        } else {
            manager.dialog.show();
        }
        JSONObject jsonData = new JSONObject();
        try {
            // Operation code 2000 orders a product; the signature covers every field put before it.
            jsonData.put("a0", "2000");
            jsonData.put("p1", manager.appID);
            jsonData.put("p2", manager.userStore.user);
            jsonData.put("p3", product.id);
            jsonData.put("p4", channel);
            jsonData.put("ver", Manager.VERSION);
            jsonData.put("sign", Signer.sign(jsonData));
        } catch (Exception ex) {
            failed(activity, pending, ex.getLocalizedMessage());
            return;
        }
        // The JSON text is sent as a plain-text body; the 30 s call timeout covers the whole
        // exchange, and when it expires onFailure runs.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), jsonData.toString());
        Request request = new Request.Builder().url(Signer.url).post(body).build();
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build();
        // enqueue runs these callbacks on an OkHttp worker thread, which is why the UI work below
        // goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The game's pay client hears the error first; then failed either removes the
                // pending dialog or, on channels 3 and 4, calls onAliError.
                manager.payClient.onError(e.getLocalizedMessage());
                failed(activity, pending, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so its text is kept for the log and for
                // the failure message.
                String reply = response.body().string();
                Manager.log("order " + reply);
                try {
                    JSONObject result = new JSONObject(reply);
                    // getString throws when identify or url is missing, which passes the raw reply
                    // to failed as its message.
                    final String identify = result.getString("identify");
                    final String payUrl = result.getString("url");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (pending != null) {
                                    pending.showOrder(identify, payUrl);
                                } else {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
                                    // This path has no paid button to press, so the query starts
                                    // as soon as the pay address is opened.
                                    manager.doQuery(identify);
                                }
                            } catch (Exception ex) {
                                failed(activity, pending, ex.getLocalizedMessage());
                            }
                        }
                    });
                } catch (Exception ex) {
                    failed(activity, pending, reply);
                }
            }
        });
    }

    /**
     * A failed order: on channels 3 and 4 Manager.onAliError, on 1 and 2 the pending dialog goes
     * with a toast.
     */
    private static void failed(final Activity activity, final PendingDialog pending, final String message) {
        // failed is called both from the click thread and from OkHttp threads, so the dismiss and
        // toast are posted to the UI thread.
        if (pending == null) {
            Manager.getInstance().onAliError(message);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pending.dismiss();
                Toast.makeText(activity, activity.getString(R.string.scan_pay_order_failed, message), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
