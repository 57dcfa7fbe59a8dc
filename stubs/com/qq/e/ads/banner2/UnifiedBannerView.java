/*
 * Stand-in for the GDT (Tencent) ad SDK's UnifiedBannerView, which can't be had: a frame that
 * shows a placeholder ad once loaded. No network.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import standin.ads.StandInAds;

public class UnifiedBannerView extends FrameLayout {
    private final String placementId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String placementId, UnifiedBannerADListener listener) {
        super(activity);
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAD() {
        if (GDTADManager.fails(getContext(), placementId)) {
            StandInAds.post(0, () -> listener.onNoAD(new AdError("no banner ad")));
            return;
        }
        StandInAds.post(0, () -> {
            removeAllViews();
            addView(StandInAds.view(getContext(), StandInAds.GDT_COLOR));
            listener.onADReceive();
        }, listener::onADExposure);
    }

    public void destroy() {
        removeAllViews();
    }
}
