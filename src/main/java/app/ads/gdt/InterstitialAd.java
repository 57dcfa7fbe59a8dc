/*
 * Wraps one interstitial placement that loads when constructed and reloads after each close.
 * onADReceive queues it in AdManager.cachedInterstitials and reports the load to the host, while
 * onNoAD queues it in pendingInterstitials for a retry. AdManager's retry pass and onADClosed both
 * call configureVideo before each loadAD on the same SDK object.
 */
package app.ads.gdt;

import android.text.TextUtils;
import android.util.Log;

import com.mellero.unity.ads.AdsManager;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

public class InterstitialAd implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
	public UnifiedInterstitialAD interstitialAd;

	public InterstitialAd(String id) {
		Log.d("GDT", "cache interstitial " + id);
		// An empty id creates no SDK object, so no callback arrives and this instance is never
		// queued. AdManager.cacheAds only calls this with a non-empty id.
		if (TextUtils.isEmpty(id))
			return;
		interstitialAd = new UnifiedInterstitialAD(AdsManager.unityActivity, id, this);
		configureVideo();
		interstitialAd.loadAD();
	}

	public final void configureVideo() {
		VideoOption videoOption = new VideoOption.Builder()
				.setAutoPlayMuted(true)
				.setAutoPlayPolicy(0)
				.build();
		interstitialAd.setVideoOption(videoOption);
		interstitialAd.setVideoPlayPolicy(1);
	}

	@Override
	public void onADReceive() {
		// Pattern type 2 is a video ad.
		if (this.interstitialAd.getAdPatternType() == 2) {
			this.interstitialAd.setMediaListener(this);
		}
		// The ad is queued whatever its pattern type; only video ads get the media listener.
		AdManager.getInstance().cachedInterstitials.add(this);
		AdsManager.adsHandler.sendAdLoaded("Interstitial");
	}

	@Override
	public void onVideoInit() {

	}

	@Override
	public void onVideoLoading() {

	}

	@Override
	public void onVideoReady(long l) {

	}

	@Override
	public void onVideoStart() {

	}

	@Override
	public void onVideoPause() {

	}

	@Override
	public void onVideoComplete() {

	}

	@Override
	public void onVideoError(AdError adError) {

	}

	@Override
	public void onVideoPageOpen() {

	}

	@Override
	public void onVideoPageClose() {

	}

	@Override
	public void onADExposure() {

	}

	@Override
	public void onADOpened() {
		AdsManager.adsHandler.sendAction("InterstitialShow");
	}

	@Override
	public void onADClicked() {

	}

	@Override
	public void onADLeftApplication() {

	}

	@Override
	public void onADClosed() {
		// The same SDK object is reloaded and returns to cachedInterstitials through onADReceive.
		this.configureVideo();
		this.interstitialAd.loadAD();
		AdsManager.adsHandler.sendAction("InterstitialClosed");
	}

	@Override
	public void onVideoCached() {

	}

	@Override
	public void onNoAD(AdError adError) {
		AdsManager.adsHandler.sendError("Interstitial " + adError.getErrorMsg());
		// Retried on the next AdManager.isInterstitialReady call.
		AdManager.getInstance().pendingInterstitials.add(this);
	}
}
