/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTSplashAd, which can't be had: its placeholder view is
 * shown, and its time is over after StandInAds.SPLASH_MS.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

import standin.ads.StandInAds;

public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;

    TTSplashAd(View view) {
        this.view = view;
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        StandInAds.post(0, () -> listener.onAdShow(view, 2));
        StandInAds.post(StandInAds.SPLASH_MS, listener::onAdTimeOver);
    }
}
