/*
 * Delayed step of the banner refresh cycle; it moves onto the UI thread and queues a
 * BannerLoadTask.
 */
package app.ads.csj;

import com.mellero.unity.ads.AdsManager;

public class BannerRefreshTask implements Runnable {
    public final BannerAd banner;
    @Override
    public void run() {
        AdsManager.unityActivity.runOnUiThread(new BannerLoadTask(this.banner));
    }

    public BannerRefreshTask(BannerAd banner) {
        this.banner = banner;
    }
}
