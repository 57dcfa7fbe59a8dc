/*
 * Holds the single shared adapter state for the ad SDK. init parses a JSON config and creates
 * adManager on the UI thread; every ad class then loads through it. cacheAds preloads
 * interstitials, reward videos and full-screen videos. Each ad object adds itself to a ready list
 * when loaded, or to a failed list on error. The readiness checks retry the failed ones, and the
 * show methods take the first ready entry. The banner is tracked separately in the banner field.
 * Its identity is compared by the banner task classes, so replacing or clearing it stops that
 * banner's pending work.
 */
package app.ads.csj;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mellero.unity.ads.AdsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.ads.sponsor.AdsConfig.AdAdapter;

/**
 * Adapter wrapping the CSJ SDK.
 */
public class CsjAdManager implements AdAdapter
{
    /**
     * Created on first call; every ad class reaches the shared lists and adManager through this
     * instance.
     */
    public static CsjAdManager getInstance()
    {
        if(instance == null) {
            instance = new CsjAdManager();
        }
        return instance;
    }

    public String bannerId;
    public BannerAd banner;
    public String bannerFactor;

    public String interstitialId;
    public String fullScreenId;
    public int cachedInterstitialCount;
    public int cachedFullScreenCount;
    public String interstitialFactor;
    /**
     * Ready lists are used in arrival order: show methods take index 0; failed lists wait for the
     * next readiness check.
     */
    public List<InterstitialAd> readyInterstitials = new ArrayList<>();
    public List<InterstitialAd> failedInterstitials = new ArrayList<>();

    public List<RewardVideoAd> readyVideos = new ArrayList<>();
    public List<RewardVideoAd> failedVideos = new ArrayList<>();

    public String appId;
    public String splashId;
    public String videoId;
    public int cachedVideoCount;

    /**
     * Assigned asynchronously by init's UI-thread task, so ad loads must start after that task has
     * run.
     */
    public TTAdNative adManager;
    public static CsjAdManager instance;
    /**
     * When true, interstitial requests are served from the full-screen video lists instead of
     * readyInterstitials.
     */
    public boolean useFullScreenVideo;
    public String appName;
    public List<FullScreenVideoAd> readyFullScreenVideos = new ArrayList<>();
    public List<FullScreenVideoAd> failedFullScreenVideos = new ArrayList<>();

    @Override
    public void showSplash()
    {
        Log.d("CSJ", "init splash");
        // With no splash id, SplashComplete is sent at once, so callers still get their completion
        // signal.
        if(TextUtils.isEmpty(splashId))
        {
            AdsManager.adsHandler.sendAction("SplashComplete");
        }
        else
        {
            new SplashAd(splashId);
        }
    }

    @Override
    public void showRewardVideo() {
        // Removing the ad before showing keeps it from being shown twice; with none ready the call
        // does nothing and sends no event.
        if(this.readyVideos.size() > 0)
        {
            RewardVideoAd rewardVideo = this.readyVideos.get(0);
            this.readyVideos.remove(0);
            AdsManager.unityActivity.runOnUiThread(new RewardVideoShowTask(rewardVideo));
        }
    }

    @Override
    public void hideBanner(boolean hide)
    {
        if(this.banner != null)
        {
            // Stored even when no container exists yet, so the first attach shows or hides
            // accordingly.
            this.banner.visible = !hide;
            if (this.banner.container != null) {
                if (hide) {
                    if (this.banner.container.getVisibility() == View.VISIBLE)
                    {
                        this.banner.container.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (this.banner.container.getVisibility() != View.VISIBLE)
                    {
                        this.banner.container.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public boolean isRewardVideoReady()
    {
        // Failed ads are copied and the list cleared before reloading, so ones that fail again
        // land in an empty list for the next check.
        List<RewardVideoAd> temp = new ArrayList<>();
        for (RewardVideoAd ad : this.failedVideos) {
            temp.add(ad);
        }
        this.failedVideos.clear();

        for (RewardVideoAd ad : temp) {
            ad.loadAd();
        }

        // Counts only ads already cached; reloads started above become ready later, through
        // onRewardVideoCached.
        return this.readyVideos.size() > 0;
    }

    @Override
    public boolean isInterstitialReady()
    {
        // Only the failed list of the active mode is retried; the other mode's failures stay
        // queued.
        if(this.useFullScreenVideo)
        {
            List<FullScreenVideoAd> temp = new ArrayList<>();
            for (FullScreenVideoAd ad : this.failedFullScreenVideos) {
                temp.add(ad);
            }
            this.failedFullScreenVideos.clear();

            for (FullScreenVideoAd ad : temp) {
                ad.loadAd();
            }

            return this.readyFullScreenVideos.size() > 0;
        }
        else
        {
            List<InterstitialAd> temp = new ArrayList<>();
            for (InterstitialAd ad : this.failedInterstitials) {
                temp.add(ad);
            }
            this.failedInterstitials.clear();

            for (InterstitialAd ad : temp) {
                ad.loadAd();
            }

            return this.readyInterstitials.size() > 0;
        }
    }

    @Override
    public void showInterstitial()
    {
        if(this.useFullScreenVideo)
        {
            if(this.readyFullScreenVideos.size() > 0)
            {
                FullScreenVideoAd video = this.readyFullScreenVideos.get(0);
                this.readyFullScreenVideos.remove(0);

                AdsManager.unityActivity.runOnUiThread(new FullScreenVideoShowTask(video));
            }
        }
        else
        {
            Log.d("CSJ", "csj show interstitial " + this.readyInterstitials.size());
            if (this.readyInterstitials.size() > 0) {
                InterstitialAd interstitial = this.readyInterstitials.get(0);
                this.readyInterstitials.remove(0);

                Log.d("CSJ", "csj is now to show interstitial " + interstitial.expressAd.getInteractionType());
                // Set before rendering so onRenderSuccess and onAdDismiss reach this
                // InterstitialAd, which shows itself once rendering succeeds.
                interstitial.expressAd.setExpressInteractionListener(interstitial);
                AdsManager.unityActivity.runOnUiThread(new InterstitialRenderTask(interstitial));
            }
        }
    }

    @Override
    public void removeBanner()
    {
        // Destroys the current banner and detaches its container.
        if(this.banner != null)
        {
            // Clearing banner below also stops pending BannerLoadTask and BannerViewAttacher runs,
            // since both compare against it.
            if(this.banner.expressAd != null)
            {
                this.banner.expressAd.destroy();
                this.banner.expressAd = null;
            }

            if(this.banner.container != null)
            {
                ViewGroup p = (ViewGroup) this.banner.container.getParent();
                p.removeView(this.banner.container);
                this.banner.container = null;
            }

            this.banner = null;

        }
    }
    @Override
    public void setBannerPosition(int position)
    {
        // Before the first render there is no container, and the position change is ignored; the
        // banner keeps its constructor position.
        if(this.banner != null && this.banner.container != null)
        {
            this.banner.position = position;
            this.banner.layoutParams.gravity = (position == 0 ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
            // The container holds this same layoutParams object, so changing its gravity and
            // requesting layout moves the banner.
            this.banner.container.requestLayout();
        }
    }

    @Override
    public void showBanner(int position, float widthRatio)
    {
        // ad request
        this.banner = new BannerAd(this.bannerId, this.bannerFactor, position, widthRatio);
    }

    @Override
    public boolean init(String config) {
        try {
            // getString and getInt throw on a missing key; the exception is caught and init
            // returns false. Only fullscreen and cachedFullscreens are optional.
            JSONObject ad_config = new JSONObject(config);
            this.appId = ad_config.getString("appId");
            this.appName = ad_config.getString("appName");
            this.interstitialId = ad_config.getString("interstitial");
            this.splashId = ad_config.getString("splashId");
            this.videoId = ad_config.getString("videoId");
            this.bannerId = ad_config.getString("banner");
            this.cachedInterstitialCount = 0;
            this.interstitialFactor = ad_config.getString("interstitial_factor");
            this.bannerFactor = ad_config.getString("banner_factor");
            this.cachedInterstitialCount = ad_config.getInt("cachedInterstitials");

            if(ad_config.has("fullscreen"))
            {
                this.fullScreenId = ad_config.getString("fullscreen");
                this.cachedFullScreenCount = ad_config.getInt("cachedFullscreens");
            }

            this.cachedVideoCount = 0;
            this.cachedVideoCount = ad_config.getInt("cachedVideos");

            // without usable interstitials, fall back to full-screen videos
            if((TextUtils.isEmpty(this.interstitialId) || this.cachedInterstitialCount == 0) && !TextUtils.isEmpty(this.fullScreenId) && this.cachedFullScreenCount > 0)
            {
                this.useFullScreenVideo = true;
            }

            // true is returned once SDK setup is posted, before adManager exists; an empty appId
            // returns false.
            if(!TextUtils.isEmpty(this.appId)) {
                AdsManager.unityActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("AdsUnity", "init csj in thread " + Thread.currentThread().getId() + ",");

                        TTAdSdk.init(AdsManager.unityActivity, new TTAdConfig.Builder().appId(appId).appName(appName).debug(true).useTextureView(false).allowShowNotify(true).directDownloadNetworkType(4, 5).supportMultiProcess(false).build());
                        adManager = TTAdSdk.getAdManager().createAdNative(AdsManager.unityActivity);
                    }
                });
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void cacheAds()
    {
        // Each constructor starts its own load, so this must run after adManager is set. The
        // factor "2:3" gives an aspect ratio of 2/3, about 0.667.
        if(!TextUtils.isEmpty(interstitialId)) {

            String[] factor = TextUtils.split(this.interstitialFactor, ":");
            int aw = Integer.valueOf(factor[0]);
            int ah = Integer.valueOf(factor[1]);
            for (int i = 0; i < this.cachedInterstitialCount; ++i) {
                new InterstitialAd(this.interstitialId, aw, ah);
            }
        }
        if (!TextUtils.isEmpty(this.videoId)) {
            for(int i=  0; i < this.cachedVideoCount; ++i)
            {
                new RewardVideoAd(this.videoId);
            }
        }
        // Full-screen videos are cached whenever an id is set, whether or not useFullScreenVideo
        // is on.
        if(!TextUtils.isEmpty(this.fullScreenId))
        {
            for(int i = 0; i < this.cachedFullScreenCount; ++i)
            {
                new FullScreenVideoAd(this.fullScreenId);
            }
        }
    }
}
