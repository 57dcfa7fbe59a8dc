/*
 * Stand-in for the GDT (Tencent) ad SDK's UnifiedInterstitialAD, which can't be had: loads answer
 * with a video ad, and showing plays it to the end and closes it. No network.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import standin.ads.StandInAds;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String placementId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;

    public UnifiedInterstitialAD(Activity activity, String placementId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Empty here, like the three setters below, so these settings do nothing, unlike the GDT SDK,
     * which applies them.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** 2: a video ad. */
    public int getAdPatternType() {
        // Fixed here; the GDT SDK returns the pattern type of the ad it loaded.
        return 2;
    }

    public void loadAD() {
        if (GDTADManager.fails(activity, placementId)) {
            StandInAds.post(0, () -> listener.onNoAD(new AdError("no interstitial ad")));
        } else {
            StandInAds.post(0, listener::onADReceive);
        }
    }

    public void loadFullScreenAD() {
        if (GDTADManager.fails(activity, placementId)) {
            StandInAds.post(0, () -> listener.onNoAD(new AdError("no full-screen ad")));
        } else {
            StandInAds.post(0, listener::onADReceive, listener::onVideoCached);
        }
    }

    public void showAsPopupWindow() {
        StandInAds.post(0, listener::onADOpened, listener::onADExposure, () -> {
            if (mediaListener != null) {
                mediaListener.onVideoComplete();
            }
        }, listener::onADClosed);
    }

    public void showFullScreenAD(Activity activity) {
        showAsPopupWindow();
    }

    public void close() {
    }

    public void destroy() {
    }
}
