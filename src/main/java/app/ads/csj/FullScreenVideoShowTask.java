/*
 * Shows an already-cached full-screen video on the UI thread; it needs fullScreenAd to have been
 * loaded.
 */
package app.ads.csj;

import com.mellero.unity.ads.AdsManager;

public class FullScreenVideoShowTask implements Runnable {
    public final FullScreenVideoAd ad;
    @Override
    public void run() {
        this.ad.fullScreenAd.showFullScreenVideoAd(AdsManager.unityActivity);
    }

    public FullScreenVideoShowTask(FullScreenVideoAd ad) {
        this.ad = ad;
    }
}
