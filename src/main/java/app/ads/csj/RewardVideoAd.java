/*
 * Manages one reusable reward video. It joins readyVideos only after its video is cached, or joins
 * failedVideos on error. It reports VideoShow, Reward and VideoClosed events. Closing reloads the
 * same object, so it becomes ready again after the next cache.
 */
package app.ads.csj;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mellero.unity.ads.AdsManager;

public class RewardVideoAd implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {
    public AdSlot adSlot;
    public TTRewardVideoAd rewardVideoAd;

    @Override
    public void onError(int i, String s) {
        Log.d("CSJ", "failed to load video cod=" + i + ",msg=" + s);
        CsjAdManager.getInstance().failedVideos.add(this);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        Log.d("CSJ", "video loaded");
        this.rewardVideoAd = ttRewardVideoAd;
        // Listener setup happens on load; readiness waits for onRewardVideoCached.
        this.rewardVideoAd.setRewardAdInteractionListener(this);
    }

    @Override
    public void onRewardVideoCached() {
        CsjAdManager.getInstance().readyVideos.add(this);
    }

    public RewardVideoAd(String codeId)
    {
        // Orientation is taken once here and kept for every reload through the stored slot.
        int orientation = AdsManager.unityActivity.getResources().getConfiguration().orientation;
        this.adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setOrientation(orientation)
        .build();

        loadAd();
    }

    public final void loadAd()
    {
        CsjAdManager.getInstance().adManager.loadRewardVideoAd(adSlot, this);
    }

    @Override
    public void onAdShow() {
        AdsManager.adsHandler.sendAction("VideoShow");
    }

    @Override
    public void onAdVideoBarClick() {

    }

    @Override
    public void onAdClose() {
        AdsManager.adsHandler.sendAction("VideoClosed");
        loadAd();
    }

    @Override
    public void onVideoComplete() {

        // The Reward event is sent when playback completes, independent of onRewardVerify.
        AdsManager.adsHandler.sendAction("Reward");
    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

    }

    @Override
    public void onSkippedVideo() {

    }
}
