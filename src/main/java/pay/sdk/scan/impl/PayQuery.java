package pay.sdk.scan.impl;

import com.mellero.android.ppay.Manager;

import android.os.Handler;
import android.os.Looper;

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
 * Asks the server whether an order is paid: paid goes to Manager.onBought; unpaid asks again
 * after PAUSE, and after TRIES asks goes to Manager.queryFailed, as does a failed request. Once
 * the order's pending dialog is gone (cancel), the query ends without a callback. The answer
 * arrives off the UI thread.
 */
public class PayQuery {
    /** Milliseconds between two asks while the order is unpaid. */
    public static final long PAUSE = 3000;
    /** Asks at most, so the player has about two minutes to pay. */
    public static final int TRIES = 40;

    /**
     * @param pending the order's pending dialog on channels 1 and 2, null on 3 and 4
     */
    public PayQuery(String url, String appID, final String identify, String user, int channel, final PendingDialog pending) {
        // Constructing the object sends the first ask; nothing is kept in it.
        JSONObject jsonData = new JSONObject();
        try {
            // Operation code 3000 queries an order; the signature covers every field put before it.
            jsonData.put("a0", "3000");
            jsonData.put("p1", appID);
            jsonData.put("p2", user);
            jsonData.put("p3", identify);
            jsonData.put("p4", channel);
            jsonData.put("ver", Manager.VERSION);
            jsonData.put("sign", Signer.sign(jsonData));
        } catch (Exception ex) {
            Manager.log("error " + ex.getLocalizedMessage());
            // A signing failure is only logged. No callback follows and no ask is sent.
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), jsonData.toString());
        final Request request = new Request.Builder().url(url).post(body).build();
        final OkHttpClient client = new OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build();
        client.newCall(request).enqueue(new Callback() {
            // Lives in the callback that every re-ask reuses, so the count carries over. The first
            // ask is 1; after the 40th unpaid reply, 40 < 40 fails. That makes 40 asks with 39
            // pauses of 3 s, about 117 s plus request time.
            int tries = 1;

            /** Cancel on the order's pending dialog ends the query without a callback. */
            boolean canceled() {
                // On channels 3 and 4 pending is null, so the query never counts as cancelled.
                return pending != null && !pending.isShowing();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (canceled()) {
                    return;
                }
                // A failed request is not retried; it ends the query.
                Manager.getInstance().payClient.onError(e.getLocalizedMessage());
                Manager.getInstance().queryFailed(identify, -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reply = response.body().string();
                Manager.log("query " + reply);
                // The reply is logged even when the order was cancelled.
                if (canceled()) {
                    return;
                }
                try {
                    JSONObject result = new JSONObject(reply);
                    // A missing "paid" reads as false, i.e. unpaid.
                    if (result.optBoolean("paid")) {
                        // A paid reply without product or sign throws, which ends in queryFailed
                        // with -1.
                        Manager.getInstance().onBought(result.getString("product"), result.getString("sign"));
                        return;
                    }
                    if (tries++ < TRIES) {
                        final Callback query = this;
                        // The pause runs on the main looper, then the same signed request is
                        // enqueued again with this callback.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                client.newCall(request).enqueue(query);
                            }
                        }, PAUSE);
                        return;
                    }
                    // The server's reason, or -1 when the reply has none.
                    Manager.getInstance().queryFailed(identify, result.optInt("reason", -1));
                } catch (Exception ex) {
                    Manager.getInstance().queryFailed(identify, -1);
                }
            }
        });
    }
}
