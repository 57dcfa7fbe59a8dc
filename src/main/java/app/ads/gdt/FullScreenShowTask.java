/*
 * Runnable that AdManager.showInterstitial posts in fullscreen mode to show a cached full-screen
 * ad on the UI thread against the host activity.
 */
package app.ads.gdt;

import com.mellero.unity.ads.AdsManager;

public class FullScreenShowTask implements Runnable {
    public final FullScreenAd fullScreenAd;

    @Override
    public void run() {
        fullScreenAd.interstitialAd.showFullScreenAD(AdsManager.unityActivity);
    }

    public FullScreenShowTask(FullScreenAd fullScreenAd) {
        this.fullScreenAd = fullScreenAd;
    }
}
