/*
 * Keeps queues of preloaded ads and answers the host's AdAdapter calls for each ad format. init
 * reads a JSON config into placement ids and per-format cache counts, and cacheAds then creates
 * that many ad objects. Each ad object adds itself to a cached list when it loads, or to a pending
 * list when it fails. The ready checks first reload everything in the matching pending list and
 * then report whether the cached list holds anything, while the show methods take the oldest
 * cached ad off its list. fullscreenMode, set by init, sends the interstitial calls to the
 * full-screen lists instead.
 */
package app.ads.gdt;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.mellero.unity.ads.AdsManager;
import com.qq.e.comm.managers.GDTADManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.ads.sponsor.AdsConfig.AdAdapter;

public class AdManager implements AdAdapter {
	public static AdManager instance;
	/**
	 * Each format has two lists. The cached list holds loaded ads and shows them oldest first from
	 * index 0. The pending list holds ads whose last load failed; the matching ready check empties
	 * it and reloads them.
	 */
	public List<InterstitialAd> cachedInterstitials = new ArrayList<>();
	public List<InterstitialAd> pendingInterstitials = new ArrayList<>();
	public List<RewardVideoAd> cachedVideos = new ArrayList<>();
	public List<RewardVideoAd> pendingVideos = new ArrayList<>();
	public List<FullScreenAd> cachedFullscreens = new ArrayList<>();
	public List<FullScreenAd> pendingFullscreens = new ArrayList<>();

	/**
	 * init sets this to true only when interstitials can't be used (empty id or a zero count) and
	 * a fullscreen id with a positive count exists.
	 */
	public boolean fullscreenMode;

	public String appId;
	public String interstitialId;
	public String videoId;
	public String fullscreenId;
	public String bannerId;
	public String splashId;
	public BannerAd bannerAd;
	public int cachedVideoCount;
	public int cachedInterstitialCount;
	public int cachedFullscreenCount;

	@Override
	public void cacheAds() {
		// Each constructor starts a load, and the ad then adds itself to a cached or pending list
		// from its callbacks, so nothing needs to be kept here. Before init the ids are null and
		// nothing is created.
		if (!TextUtils.isEmpty(interstitialId)) {
			for (int i = 0; i < cachedInterstitialCount; i++) {
				new InterstitialAd(interstitialId);
			}
		}
		if (!TextUtils.isEmpty(fullscreenId)) {
			for (int i = 0; i < cachedFullscreenCount; i++) {
				new FullScreenAd(fullscreenId);
			}
		}
		if (!TextUtils.isEmpty(videoId)) {
			for (int i = 0; i < cachedVideoCount; i++) {
				new RewardVideoAd(videoId);
			}
		}
	}

	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	@Override
	public boolean init(String config) {
		try {
			// A missing required key throws, so init returns false and keeps the fields it has
			// already set. cachedFullscreens is read only when fullscreen is present.
			JSONObject adConfig = new JSONObject(config);
			appId = adConfig.getString("appId");
			interstitialId = adConfig.getString("unifiedInterstitial");
			videoId = adConfig.getString("videoId");
			bannerId = adConfig.getString("unifiedBannerId");
			cachedInterstitialCount = cachedVideoCount = 1;
			splashId = adConfig.getString("splashId");
			cachedInterstitialCount = adConfig.getInt("cachedInterstitials");
			if (adConfig.has("fullscreen")) {
				fullscreenId = adConfig.getString("fullscreen");
				cachedFullscreenCount = adConfig.getInt("cachedFullscreens");
			}
			else {
				fullscreenId = "";
				cachedFullscreenCount = 0;
			}
			fullscreenMode = false;
			// For example, cachedInterstitials 0 with fullscreen set and cachedFullscreens 2 turns
			// fullscreenMode on. A non-empty interstitial id with any nonzero count keeps it off.
			if ((TextUtils.isEmpty(interstitialId) || cachedInterstitialCount == 0) && !TextUtils.isEmpty(fullscreenId) && cachedFullscreenCount > 0) {
				fullscreenMode = true;
			}
			cachedVideoCount = adConfig.getInt("cachedVideos");
			if (!TextUtils.isEmpty(appId)) {
				GDTADManager.getInstance().initWith(AdsManager.unityActivity, appId);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void showSplash() {
		Log.d("GDT", "init splash");
		if (TextUtils.isEmpty(splashId)) {
			Log.d("GDT", "splash id is empty");
			AdsManager.adsHandler.sendAction("SplashComplete");
		}
		else {
			Log.d("GDT", "load splash");
			new SplashAd(splashId);
		}
    }

	@Override
	public boolean isInterstitialReady() {
		if (fullscreenMode) {
			Log.d("GDT", "isFullAdReady");
			// Retry the ads that failed to load.
			ArrayList<FullScreenAd> tempList = new ArrayList<>();
			for (FullScreenAd ad : pendingFullscreens) {
				tempList.add(ad);
			}
			pendingFullscreens.clear();
			for (FullScreenAd ad : tempList) {
				ad.cacheAd();
			}
			return cachedFullscreens.size() > 0;
		} else {
			Log.d("GDT", "isInterstitial Ready");
			ArrayList<InterstitialAd> tempList = new ArrayList<>();
			for (InterstitialAd ad : pendingInterstitials) {
				tempList.add(ad);
			}
			pendingInterstitials.clear();
			for (InterstitialAd ad : tempList) {
				ad.configureVideo();
				ad.interstitialAd.loadAD();
			}
			Log.d("GDT", "loaded interstitial count " + cachedInterstitials.size());
			return cachedInterstitials.size() > 0;
		}
	}

	@Override
	public void showInterstitial() {
		if (fullscreenMode) {
			Log.d("GDT", "show full ad");
			// The ad leaves the queue before it is shown, so it can't be shown twice, and it
			// reloads itself when closed. If the queue is empty, nothing happens.
			if (cachedFullscreens.size() > 0) {
				FullScreenAd fullScreen = cachedFullscreens.get(0);
				cachedFullscreens.remove(0);
				AdsManager.unityActivity.runOnUiThread(new FullScreenShowTask(fullScreen));
			}
		} else {
			Log.d("GDT", "show Interstitial " + cachedInterstitials.size());
			if (cachedInterstitials.size() > 0) {
				InterstitialAd interAd = cachedInterstitials.get(0);
				cachedInterstitials.remove(0);
				AdsManager.unityActivity.runOnUiThread(new InterstitialShowTask(interAd));
			}
		}
	}

	@Override
	public boolean isRewardVideoReady() {
		ArrayList<RewardVideoAd> tempVideos = new ArrayList<>();
		for (RewardVideoAd ad : pendingVideos) {
			tempVideos.add(ad);
		}
		pendingVideos.clear();
		for (RewardVideoAd ad : tempVideos) {
			ad.rewardVideoAd.loadAD();
		}
		return cachedVideos.size() > 0;
	}

	@Override
	public void showRewardVideo() {
		if (cachedVideos.size() > 0) {
			RewardVideoAd videoAd = cachedVideos.get(0);
			cachedVideos.remove(0);
			videoAd.rewardVideoAd.showAD();
		}
	}

	@Override
	public void setBannerPosition(int position) {
		// Changes the stored params' gravity in place: 0 means top, and anything else means
		// bottom; requestLayout makes the new gravity take effect.
		if (bannerAd != null) {
			bannerAd.layoutParams.gravity = Gravity.CENTER_HORIZONTAL | (position == 0 ? Gravity.TOP : Gravity.BOTTOM);
			bannerAd.container.requestLayout();
		}
	}

	@Override
	public void removeBanner() {
		// Teardown is posted to the UI thread, but bannerAd is cleared at once. Later banner calls
		// then do nothing until showBanner runs.
		if (bannerAd != null) {
			if (bannerAd.container != null) {
				AdsManager.unityActivity.runOnUiThread(new BannerDestroyTask(bannerAd));
			}
			bannerAd = null;
		}
	}

	@Override
	public void hideBanner(boolean hide) {
		if (bannerAd != null) {
			bannerAd.setHidden(hide);
		}
	}

	@Override
	public void showBanner(int position, float widthRatio) {
		// The BannerAd constructor posts its view setup to the UI thread, so this call returns
		// before the banner is built.
		bannerAd = new BannerAd(bannerId, position, widthRatio);
	}
}
