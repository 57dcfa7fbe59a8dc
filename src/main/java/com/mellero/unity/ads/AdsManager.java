/*
 * Bridges a Unity game to a list of ad sponsors. `init` counts launches, loads a config cached in
 * a private file, requests a fresh config asynchronously through `ConfigLoadCallback` and shows a
 * splash overlay. Ad events reach the game through `AdsHandler`, which replays them as
 * `IAdsClient` callbacks on the looper of the thread that called `init`. The show methods pick a
 * sponsor, bump counters, recompute every sponsor's ratios and save. Nearly every method reads the
 * static `unityActivity` or `adsConfig`, so `init` must run first and a config must be loaded,
 * either cached or remote.
 */
package com.mellero.unity.ads;

import app.ads.sponsor.AdsConfig;
import app.ads.sponsor.ConfigLoadCallback;
import app.ads.sponsor.OrientationManager;
import app.ads.sponsor.OrientationWatcher;
import app.ads.sponsor.SplashOverlayTask;
import app.ads.sponsor.SponsorBoolTask;
import app.ads.sponsor.SponsorIntTask;
import app.ads.sponsor.SponsorResetTask;
import app.ads.sponsor.SponsorStartTask;
import app.ads.gdt.PermissionFragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AdsManager {
	public IAdsClient adsClient;
	public static AdsManager instance;
	public String platform;
	/**
	 * Base query URL; the seven-argument `init` replaces it when given a non-empty url, and
	 * parameters are appended to it directly, each starting with "&".
	 */
	public String serverUrl = "https://config.example/ads/?";
	public static boolean canTrace;
	public static AdsHandler adsHandler;
	public static Activity unityActivity;
	public FrameLayout loadingView;
	public interface PermissionCallback{}
	/**
	 * Passes the permission names to a `PermissionFragment` under "PermissionNames", with the
	 * callback as its host, and adds it with container id 0, so it gets no view; `unityActivity`
	 * must already be set by `init`.
	 */
	public static void requestPermissions(String[] perms, final PermissionCallback callback) {
		PermissionFragment fragment = new PermissionFragment();
		fragment.host = callback;
		Bundle args = new Bundle();
		args.putStringArray("PermissionNames", perms);
		fragment.setArguments(args);

		FragmentTransaction fm = unityActivity.getFragmentManager().beginTransaction();
		
		fm.add(0, fragment);
		fm.commit();
	}
	
	public static interface OrientationCallback{
		void onOrientationChanged();
	}
	
	public static OrientationCallback screenOrientationCallback;
	/**
	 * The callback is kept in one static field, so a second request within the one-second delay
	 * replaces the first callback, and that callback fires twice. `new Handler()` binds to the
	 * calling thread's looper, so the caller needs one.
	 */
	public static void requestScreenOrientation(int orientation, OrientationCallback callback){
		screenOrientationCallback = callback;
		unityActivity.setRequestedOrientation(orientation);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				unityActivity.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						screenOrientationCallback.onOrientationChanged();						
					}
				});
			}
		}, 1000);
	}
	
	/**
	 * Launch counter stored under "count" in the "papo_ads_playcount" preferences; only the first
	 * successful `init` increments it.
	 */
	public static int playedCount = 0;
	public int orientation;
	/**
	 * Carries ad events to the looper given at construction; each message holds an "action" string
	 * that `handleMessage` maps to one `IAdsClient` call.
	 */
	public static class AdsHandler extends Handler
	{
		public IAdsClient client;
		public AdsHandler(IAdsClient client, Looper looper)
		{
			super(looper);
			this.client = client;
		}
		
		/**
		 * Any action name can be sent, but only names matched by the switch in `handleMessage`
		 * have an effect, and matching is case sensitive.
		 */
		public void sendAction(String action) {
			Log.d("AdsUnity", "handler handle action " + action);
			Message msg = Message.obtain();
			Bundle b = new Bundle();
			b.putString("action", action);
			msg.setData(b);
			this.sendMessage(msg);
		}
		
		public void sendError(String error) {
			Message msg = Message.obtain();
			Bundle b = new Bundle();
			b.putString("action", "error");
			b.putString("error", error);
			msg.setData(b);
			this.sendMessage(msg);
		}
		
		public void sendAdLoaded(String type) {
			Message msg = Message.obtain();
			Bundle b = new Bundle();
			b.putString("action", "AdLoaded");
			b.putString("type", type);
			msg.setData(b);
			this.sendMessage(msg);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String action = b.getString("action");
			
			switch (action) {
			case "AdLoaded":
				client.OnAdLoaded(b.getString("type"));
				break;
			case "SplashComplete":
				// Ending the splash also removes the loading overlay through the static
				// `instance`, which `init` sets before this handler exists.
				instance.removeLoading();
				client.OnSplashComplete();
				break;
			case "PrivacyClosed":
				client.OnPrivacyClosed();
				break;
			case "InterstitialShow":
				client.OnInterstitialShow();
				break;
			case "InterstitialClosed":
				client.OnInterstitialClosed();
				break;
			case "VideoShow":
				client.OnRewardedShow();
				break;
			case "VideoClosed":
				client.OnRewardedClosed();
				break;
			case "Reward":
				client.OnRewarded();
				break;
			case "error":
				client.OnError(b.getString("error"));
				break;
			} 
		}
		
	}
	
	/**
	 * Makes `init` run once per instance; later calls return at once.
	 */
	public boolean initialized = false;
	public boolean testMode;
	public AdsConfig adsConfig;
	static public interface IAdsClient {
		void OnPrivacyClosed();
		void OnSplashComplete();
		void OnRewarded();
		void OnRewardedClosed();
		void OnRewardedShow();
		void OnInterstitialClosed();
		void OnInterstitialShow();
		void OnAdLoaded(String type);
		void OnError(String error);
	}
	
	/**
	 * Set only after the cached config file was opened and read.
	 */
	public boolean hasAdsConfig;
	
	/**
	 * Same as the six-argument `init`, except that a non-empty url replaces `serverUrl` first; the
	 * replacement happens even when `init` has already run.
	 */
	public void init(Activity activity,
			IAdsClient client,
			boolean canTrace,
			String platform,
			boolean testMode,
			int orientation,
			String url){
		if (!TextUtils.isEmpty(url)) {
			serverUrl = url;
		}
		this.init(activity, client, canTrace, platform, testMode, orientation);
	}
	
	
    public void init(Activity activity,
    		IAdsClient client,
    		boolean canTrace,
    		String platform,
    		boolean testMode,
    		int orientation){
    	// A repeated call keeps the client, platform and orientation from the first call.
    	if (this.initialized) return;
		this.platform = platform;
    	AdsManager.canTrace = canTrace;
    	// The orientation watcher is shared through `OrientationManager.instance` and is enabled
    	// only when the device can detect orientation.
    	if (OrientationManager.instance == null) {
    		OrientationManager.instance = new OrientationManager();
    	}
    	OrientationManager orientationManager = OrientationManager.instance;
    	orientationManager.listener = new OrientationWatcher(orientationManager, activity);
    	if (orientationManager.listener.canDetectOrientation()) {
    		orientationManager.listener.enable();
    	}
    	instance = this;
    	this.initialized = true;

		// Events are delivered on the looper of the thread calling `init`, so that thread must
		// have one.
		adsHandler = new AdsHandler(client, Looper.myLooper());
		
		this.adsClient = client;
		this.unityActivity = activity;
		
		SharedPreferences pref = unityActivity.getSharedPreferences("papo_ads_playcount", Context.MODE_PRIVATE);
		playedCount = pref.getInt("count", 0);
		// Example: a stored count of 4 becomes 5, and `commit` writes it synchronously before the
		// code goes on.
		playedCount++;
		pref.edit().putInt("count", playedCount).commit();
		
		this.testMode = testMode;
		this.orientation = orientation;
		
		Log.d("AdsUnity", "play count " + playedCount);
		
		hasAdsConfig = false;
		
		// Use the locally cached config, if one was saved earlier
		try {
			// The whole file is read using `available()` as its size. On a first run the file is
			// missing, the exception is printed and `hasAdsConfig` stays false.
			FileInputStream fis = unityActivity.openFileInput("adsConfig.txt");
			int length = fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			fis.close();
			String res = new String(buffer, Charset.forName("utf-8"));
			
			hasAdsConfig = true;
			adsConfig = AdsConfig.parse(res);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// This reassigns the parameter only; the field keeps the raw platform name.
		platform = "&platform=" + this.platform;
		// Example: testMode true, orientation 1, platform "android" gives
		// "&test=true&orientation=portrait&platform=android". Orientation values below 3 count as
		// portrait; without testMode only the platform part is sent.
		String params = ((this.testMode
				? "&test=true&orientation=" + (orientation < 3 ? "portrait" : "landscape") : "") + platform);
		
		OkHttpClient okhttpClient = new OkHttpClient.Builder()
				.callTimeout(5, TimeUnit.SECONDS)
				.build();
		
		String id = null;
		try {
			PackageInfo info = unityActivity.getPackageManager().getPackageInfo(unityActivity.getPackageName(), 0);
			// Example: package "com.x" at version "2.1" gives "&id=com.x.2.1".
			id = "&id=" + info.packageName + "." + info.versionName;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		String sdk = "&sdk=1.0.0";
		
		// "&_r" is followed by a random double such as 0.42 with no "=", making every URL distinct
		// so no cached response is reused.
		String url = serverUrl + id + sdk + "&_r" + Math.random() + params;
		
		Log.d("AdsUnity", "remote url " + url);
		
		Request request = new Request.Builder()
				.url(url)
				.build();
		
		Log.d("AdsUnity", "config url " + request.url().toString());
		
		
		// Runs off the calling thread; the 5-second limit covers the whole call, and
		// `ConfigLoadCallback` handles both the result and the failure.
		okhttpClient.newCall(request).enqueue(new ConfigLoadCallback(this));
		
		// The splash overlay is posted to the UI thread after the request is queued, so it runs
		// while the config is still loading.
		unityActivity.runOnUiThread(new SplashOverlayTask(this));

		// A cached, enabled config starts the sponsors at once, and a cached, disabled one ends
		// the splash at once. Without a cache, the remote callback decides.
		if (hasAdsConfig) {
			if (adsConfig.enabled) {
				adsConfig.init();
			} else {
				adsHandler.sendAction("SplashComplete");
			}
		}
    }
    
    /**
     * Returns true when the process list is unavailable or no process named after the package is
     * at foreground importance.
     */
    public boolean isAppBackground() {
        ActivityManager am = (ActivityManager)unityActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) return true;
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.processName.equals(unityActivity.getPackageName())) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * After two seconds, a `SponsorResetTask` is posted on the UI thread if the config is enabled.
     * The `Handler` here also needs a looper on the calling thread.
     */
    public void cacheAds() {
    	Handler h = new Handler();
    	h.postDelayed(new Runnable() {
			@Override
			public void run() {
				unityActivity.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						if (adsConfig.enabled) {
							unityActivity.runOnUiThread(new SponsorResetTask(adsConfig));
						}
					}
				});
				
			}
		}, 2000);
    }
    
    public void showInterstitial() {
		if (!adsConfig.enabled) return;
		
		// Prefer sponsors still below their weighted share, else take the first ready one
		List<AdsConfig.Sponsor> sponsors = new ArrayList<AdsConfig.Sponsor>();
		// A ready sponsor is a candidate when its ratio is below its weight, or equals a positive
		// weight. Example: weight 0.5 and ratio 0.3 qualifies, while weight 0 and ratio 0 does
		// not. The first candidate in config order wins.
		for (final AdsConfig.Sponsor sp : adsConfig.sponsors){
			if (!sp.enabled) continue;
			if (sp.adapter.isInterstitialReady()) {
				if (sp.interstitialRatio < sp.interstitialWeight
						|| (sp.interstitialWeight > 0 && sp.interstitialRatio == sp.interstitialWeight)) {
					sponsors.add(sp);
				}
			}
		}

		if (sponsors.size() == 0) {
			for (final AdsConfig.Sponsor sp : adsConfig.sponsors){
				if (!sp.enabled) continue;
				if (sp.adapter.isInterstitialReady()) {
					sp.interstitialShown++;
					sp.adapter.showInterstitial();
					Log.d("AdsSetting", "find interstitial sponsor " + sp.name);
					break;
				}
			}
		} else {
			AdsConfig.Sponsor sp = sponsors.get(0);
			sp.interstitialShown++;
			sp.adapter.showInterstitial();
			Log.d("AdsSetting", "find interstitial sponsor2 " + sp.name);
		}
		
		// Counted even when no sponsor was ready, so every sponsor's ratio falls relative to the
		// attempts made.
		adsConfig.interstitialCount++;
		for (final AdsConfig.Sponsor sp : adsConfig.sponsors){
			sp.updateInterstitialRatio(adsConfig.interstitialCount);
		}
		adsConfig.saveData();
    }
   
    
    
    /**
     * The overlay is removed on the UI thread, and nulling it makes repeated calls do nothing.
     */
    public void removeLoading() {
    	Log.d("AdsUnity", "Splash complete and remove loading");
    	unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	if (loadingView != null) {
		    		ViewGroup viewGroup = (ViewGroup)loadingView.getParent();
		    		viewGroup.removeView(loadingView);
		    		loadingView = null;
		    	} 
			}
		});
    }

	/**
	 * True as soon as any enabled sponsor's adapter reports a ready rewarded video; false when the
	 * config is disabled.
	 */
	public boolean isRewardVideoReady() {
		if (!adsConfig.enabled) return false;
		boolean succ = false;
		for (final AdsConfig.Sponsor sp : adsConfig.sponsors) {
			if (!sp.enabled) continue;
			if (sp.adapter.isRewardVideoReady()) {
				succ = true;
				break;
			}
		}

		return succ;
	}
	/**
	 * For interstitials, readiness means an enabled sponsor whose adapter reports isInterstitialReady().
	 */
	public boolean isInterstitialReady() {
		if (!adsConfig.enabled) return false;
		boolean succ = false;
		for (final AdsConfig.Sponsor sp : adsConfig.sponsors) {
			if (!sp.enabled) continue;
			if (sp.adapter.isInterstitialReady()) {
				succ = true;
				break;
			}
		}

		return succ;
	}
    
    /**
     * Uses the same weighted selection as `showInterstitial`, but the ratio test comes before the
     * readiness check, and only the fallback loop ignores the weights.
     */
    public void showRewardVideo() {
		if (!adsConfig.enabled) return;

		// Prefer sponsors still below their weighted share, else take the first ready one
		List<AdsConfig.Sponsor> sponsors = new ArrayList<AdsConfig.Sponsor>();
		for (final AdsConfig.Sponsor sp : adsConfig.sponsors){
			if (!sp.enabled) continue;
			if (sp.videoRatio < sp.videoWeight || (sp.videoWeight > 0 && sp.videoRatio == sp.videoWeight)) {
				if (sp.adapter.isRewardVideoReady()) {
					sponsors.add(sp);
				}
			}
		}

		if (sponsors.size() <= 0) {
			for (final AdsConfig.Sponsor sp : adsConfig.sponsors){
				if (!sp.enabled) continue;
				if (sp.adapter.isRewardVideoReady()) {
					sp.videoShown++;
					sp.adapter.showRewardVideo();
					break;
				}
			}
		} else {
			AdsConfig.Sponsor sp = sponsors.get(0);
			sp.videoShown++;
			sp.adapter.showRewardVideo();
		}

		// Like the interstitial count, this rises on every call past the enabled check, shown or
		// not.
		adsConfig.videoCount++;
		for (final AdsConfig.Sponsor sp : adsConfig.sponsors){
			sp.updateVideoRatio(adsConfig.videoCount);
		}
		adsConfig.saveData();
    }
    
    public void showBanner(int position, float widthRatio) {
    	if (!adsConfig.enabled) return;

        	// Banners are credited only to the selected sponsor; the ratios of all sponsors are
        	// then updated and saved before the banner is shown.
        	if (adsConfig.selectedSponsor == null) return;
        	Log.d("AdsUnity",	"try to show banner " + adsConfig.selectedSponsor.name);
            adsConfig.selectedSponsor.bannerShown++;
            adsConfig.bannerCount++;
	    	for (AdsConfig.Sponsor sp : adsConfig.sponsors) {
	    		sp.updateBannerRatio(adsConfig.bannerCount);
	    	}
	    	adsConfig.saveData();

	    	// Posted to the UI thread like the other banner calls, so they reach the adapter in order.
	    	unityActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// `selectedSponsor` is read when the task runs, not when it was posted.
					adsConfig.selectedSponsor.adapter.showBanner(position, widthRatio);
				}
			});
    }
    
    public void removeBanner() {
		if (!adsConfig.enabled) return;

		if (adsConfig.selectedSponsor == null) return;
		// Removing the banner and removing ads both post the same removal on the UI thread.
		unityActivity.runOnUiThread(new SponsorStartTask(adsConfig));
    }
    
    public void removeAds() {
		if (!adsConfig.enabled) return;


		if (adsConfig.selectedSponsor == null) return;
		unityActivity.runOnUiThread(new SponsorStartTask(adsConfig));
    }
    
    /**
     * After the same guards as the other banner calls, the position goes to the sponsors through a
     * `SponsorIntTask` on the UI thread.
     */
    public void setBannerPosition(final int pos) {
		if (!adsConfig.enabled) return;


		if (adsConfig.selectedSponsor == null) return;
		unityActivity.runOnUiThread(new SponsorIntTask(adsConfig, pos));
    }
    
    /**
     * The hide flag goes to the sponsors through a `SponsorBoolTask` on the UI thread, and nothing
     * happens when no sponsor is selected.
     */
    public void hideBanner(final boolean hide) {
		if (!adsConfig.enabled) return;


		if (adsConfig.selectedSponsor == null) return;
		unityActivity.runOnUiThread(new SponsorBoolTask(adsConfig, hide));
    }
}
