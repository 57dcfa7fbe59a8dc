/*
 * Manages one reusable full-screen video slot. The constructor builds the slot and loads. The ad
 * joins readyFullScreenVideos only once its video is cached, or joins failedFullScreenVideos on
 * error. Closing sends InterstitialClosed and reloads the same object, so it re-enters the ready
 * list.
 */
package app.ads.csj;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.mellero.unity.ads.AdsManager;

public class FullScreenVideoAd implements TTAdNative.FullScreenVideoAdListener, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    public AdSlot adSlot;
    public TTFullScreenVideoAd fullScreenAd;
    @Override
    public void onError(int i, String s) {
        Log.d("CSJ", "fullscreenvideo error " + s);
        // Failed ads wait here until isInterstitialReady retries them.
        CsjAdManager.getInstance().failedFullScreenVideos.add(this);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        this.fullScreenAd = ttFullScreenVideoAd;
        // Loading alone does not mark the ad ready; readiness waits for onFullScreenVideoCached.
        this.fullScreenAd.setFullScreenVideoAdInteractionListener(this);
    }

    @Override
    public void onFullScreenVideoCached() {
        Log.d("CSJ", "fullscreenvideo loaded");
        CsjAdManager.getInstance().readyFullScreenVideos.add(this);
    }

    public FullScreenVideoAd(String codeId)
    {
        // Orientation is captured once, at construction, and reused by every reload of this slot.
        int orientation = AdsManager.unityActivity.getResources().getConfiguration().orientation;
        this.adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(orientation)
        .build();

        loadAd();
    }

    public final void loadAd()
    {
        CsjAdManager.getInstance().adManager.loadFullScreenVideoAd(this.adSlot, this);
    }

    @Override
    public void onAdShow() {
        // Reported under the interstitial events, since this class stands in for interstitials in
        // full-screen mode.
        AdsManager.adsHandler.sendAction("InterstitialShow");
    }

    @Override
    public void onAdVideoBarClick() {

    }

    @Override
    public void onAdClose() {
        AdsManager.adsHandler.sendAction("InterstitialClosed");
        loadAd();
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onSkippedVideo() {

    }
}
