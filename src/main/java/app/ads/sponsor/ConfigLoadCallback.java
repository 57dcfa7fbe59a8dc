/*
 * Handles the HTTP reply for the ads config. A successful body is parsed, written to adsConfig.txt
 * if it is enabled, and installed on the manager unless hasAdsConfig is already set. A network
 * failure or an unsuccessful status installs a config parsed from an empty string; that config is
 * disabled, so its init sends SplashComplete.
 */
package app.ads.sponsor;

import android.content.Context;
import android.util.Log;

import com.mellero.unity.ads.AdsManager;

import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ConfigLoadCallback implements Callback {

    public final AdsManager manager;

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("AdsUnity","load config failed "+e.getLocalizedMessage());
        // On a network failure an empty string is parsed, which yields a disabled config, so init
        // still reports SplashComplete.
        if(!manager.hasAdsConfig){
            manager.adsConfig = AdsConfig.parse("");
            manager.adsConfig.init();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful()){
            String respStr = response.body().string();
            Log.d("AdsUnity", "Load Config success " + respStr);
            final AdsConfig adsConfig = AdsConfig.parse(respStr);
            // Only an enabled config is written, so a disabled reply leaves any earlier saved file
            // in place.
            if(adsConfig.enabled)
            {
                try {
                    FileOutputStream fos = AdsManager.unityActivity.openFileOutput("adsConfig.txt", Context.MODE_PRIVATE);
                    byte[] rep = respStr.getBytes();
                    fos.write(rep);
                    fos.close();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            // When a config is already in place, this reply is only saved and not applied.
            if(!manager.hasAdsConfig) {
                manager.adsConfig = adsConfig;
                if(manager.adsConfig.enabled) {
                    manager.adsConfig.init();
                }else{
                    manager.adsHandler.sendAction("SplashComplete");
                }
            }

        }else {
            // The body of an unsuccessful reply is never read, so it is closed here.
            response.close();
            if(!manager.hasAdsConfig) {
                manager.adsConfig = AdsConfig.parse("");
                manager.adsConfig.init();
            }
        }
    }

    public ConfigLoadCallback(AdsManager manager) {
        this.manager = manager;
    }
}
