/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTRewardVideoAd, which can't be had: showing plays the
 * video to the end, verifies the reward and closes it.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.ads.StandInAds;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String name, int code, String message);

        void onSkippedVideo();
    }

    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        // The reward is always verified as amount 1 named reward, whatever the slot sets.
        StandInAds.post(0, listener::onAdShow, listener::onVideoComplete,
                () -> listener.onRewardVerify(true, 1, "reward", 0, ""), listener::onAdClose);
    }
}
