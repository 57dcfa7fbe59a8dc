/*
 * Stand-in for the GDT (Tencent) ad SDK's SplashAD, which can't be had: puts a placeholder ad in
 * the container, then is dismissed after StandInAds.SPLASH_MS. No network.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import standin.ads.StandInAds;

public class SplashAD {
    private final Activity activity;
    private final String placementId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String placementId, SplashADListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        if (GDTADManager.fails(activity, placementId)) {
            StandInAds.post(0, () -> listener.onNoAD(new AdError("no splash ad")));
            return;
        }
        StandInAds.post(0, () -> {
            // Expiry fixed a minute ahead; the SDK passes the ad's own.
            listener.onADLoaded(System.currentTimeMillis() + 60000);
            container.addView(StandInAds.view(activity, StandInAds.GDT_COLOR));
        }, listener::onADPresent, listener::onADExposure);
        StandInAds.post(StandInAds.SPLASH_MS, listener::onADDismissed);
    }
}
