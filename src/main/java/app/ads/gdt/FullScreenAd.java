/*
 * Wraps one full-screen interstitial placement that reloads itself. cacheAd replaces any earlier
 * SDK object with a new one set for muted autoplay and a video length of 15 to 45 seconds, then
 * starts a full-screen load. The ad enters AdManager.cachedFullscreens only once its video is
 * cached, not merely received, and enters pendingFullscreens on failure. After it closes, it
 * reloads itself through cacheAd.
 */
package app.ads.gdt;

import android.util.Log;

import com.mellero.unity.ads.AdsManager;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

public class FullScreenAd implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
	public UnifiedInterstitialAD interstitialAd;
	public String placementId;
	public FullScreenAd(String id) {
		placementId = id;
		this.cacheAd();
	}

	public final void cacheAd() {
		// Closing and destroying the old object first lets the same FullScreenAd be reloaded from
		// onADClosed or from a pending retry.
		if (interstitialAd != null) {
			interstitialAd.close();
			interstitialAd.destroy();
		}
		Log.d("GDT", "cache fullscreen");
		interstitialAd = new UnifiedInterstitialAD(AdsManager.unityActivity, placementId, this);
		VideoOption option = new VideoOption.Builder().setAutoPlayMuted(true).build();
		interstitialAd.setVideoOption(option);
		interstitialAd.setMinVideoDuration(15);
		interstitialAd.setMaxVideoDuration(45);
		interstitialAd.loadFullScreenAD();
	}

	@Override
	public void onADReceive() {
		interstitialAd.setMediaListener(this);
		Log.d("GDT", "fullscreen ad received");
	}

	@Override
	public void onVideoCached() {
		Log.d("GDT", "fullscreen ad cached");
		AdManager.getInstance().cachedFullscreens.add(this);
	}

	@Override
	public void onNoAD(AdError adError) {
		AdsManager.adsHandler.sendError("Interstitial " + adError.getErrorMsg());
		// Retried by AdManager.isInterstitialReady, which calls cacheAd again.
		AdManager.getInstance().pendingFullscreens.add(this);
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
		AdsManager.adsHandler.sendAction("InterstitialClosed");
		// showInterstitial already took this ad off the cached list. Reloading here lets
		// onVideoCached add it back, so each object stays in rotation.
		this.cacheAd();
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
		Log.d("GDT", "fullscreen ad video page closed");
	}
}
