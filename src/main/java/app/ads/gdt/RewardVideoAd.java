/*
 * Wraps one rewarded-video placement that starts loading when constructed and reloads after each
 * close. A successful load queues it in AdManager.cachedVideos and reports it to the host, and an
 * error queues it in pendingVideos for the next ready check. Show, reward and close events go to
 * the host as actions.
 */
package app.ads.gdt;

import android.text.TextUtils;
import android.util.Log;

import com.mellero.unity.ads.AdsManager;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class RewardVideoAd implements RewardVideoADListener {
	public RewardVideoAD rewardVideoAd;

	public RewardVideoAd(String id) {
		Log.d("GDT", "cache video");
		// An empty id creates no SDK object, so no callback ever queues this instance.
		if (TextUtils.isEmpty(id))
			return;
		rewardVideoAd = new RewardVideoAD(AdsManager.unityActivity, id, this);
		rewardVideoAd.loadAD();
	}

	@Override
	public void onADLoad() {
		// AdManager.showRewardVideo takes it off this list before showing.
		AdManager.getInstance().cachedVideos.add(this);
		AdsManager.adsHandler.sendAdLoaded("RewardedVideo");
	}

	@Override
	public void onVideoCached() {

	}

	@Override
	public void onADShow() {
		AdsManager.adsHandler.sendAction("VideoShow");
	}

	@Override
	public void onADExpose() {

	}

	@Override
	public void onReward(Map<String, Object> map) {
		AdsManager.adsHandler.sendAction("Reward");
	}

	@Override
	public void onADClick() {

	}

	@Override
	public void onVideoComplete() {

	}

	@Override
	public void onADClose() {
		AdsManager.adsHandler.sendAction("VideoClosed");
		// Reloading the same object after a close puts it back in cachedVideos through onADLoad.
		rewardVideoAd.loadAD();
	}

	@Override
	public void onError(AdError adError) {
		AdsManager.adsHandler.sendError("Video " + adError.getErrorMsg());
		// Retried on the next AdManager.isRewardVideoReady call.
		AdManager.getInstance().pendingVideos.add(this);
	}
}
