/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTFullScreenVideoAd, which can't be had: showing plays
 * the video to the end and closes it.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.ads.StandInAds;

public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        StandInAds.post(0, listener::onAdShow, listener::onVideoComplete, listener::onAdClose);
    }
}
