package pay.sdk.scan.impl;

import com.mellero.android.ppay.Manager;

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
 * Asks the server once whether an order is paid: paid goes to Manager.onBought, anything else
 * to Manager.queryFailed. The answer arrives off the UI thread.
 */
public class PayQuery {

    public PayQuery(String url, String appID, final String identify, String user, int channel) {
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
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), jsonData.toString());
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Manager.getInstance().payClient.onError(e.getLocalizedMessage());
                Manager.getInstance().queryFailed(identify, -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reply = response.body().string();
                Manager.log("query " + reply);
                try {
                    JSONObject result = new JSONObject(reply);
                    if (result.optBoolean("paid")) {
                        Manager.getInstance().onBought(result.getString("product"), result.getString("sign"));
                        return;
                    }
                    Manager.getInstance().queryFailed(identify, result.optInt("reason", -1));
                } catch (Exception ex) {
                    Manager.getInstance().queryFailed(identify, -1);
                }
            }
        });
    }
}
