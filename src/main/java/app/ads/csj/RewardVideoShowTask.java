/*
 * Plays a cached reward video on the UI thread; rewardVideoAd must have been loaded before this
 * runs.
 */
package app.ads.csj;

import com.mellero.unity.ads.AdsManager;

public class RewardVideoShowTask implements Runnable
{
    public final RewardVideoAd rewardVideo;

    public RewardVideoShowTask(RewardVideoAd rewardVideo) {
        this.rewardVideo = rewardVideo;
    }

    @Override
    public void run()
    {
        this.rewardVideo.rewardVideoAd.showRewardVideoAd(AdsManager.unityActivity);
    }
}
