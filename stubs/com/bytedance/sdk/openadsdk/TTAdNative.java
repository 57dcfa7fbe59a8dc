/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTAdNative, which can't be had: a load with a non-empty
 * code id answers with a placeholder ad, an empty one with onError, posted to the main looper.
 * No network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import standin.ads.StandInAds;

public class TTAdNative {
    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        loadInteractionExpressAd(slot, listener);
    }

    public void loadInteractionExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        if (TextUtils.isEmpty(slot.codeId)) {
            StandInAds.post(0, () -> listener.onError(1, "no ad for an empty code id"));
        } else {
            // This stub always gives a one-item list, whereas the SDK may return several ads up to
            // the requested count.
            StandInAds.post(0, () -> listener.onNativeExpressAdLoad(Collections.singletonList(
                    new TTNativeExpressAd(StandInAds.view(context, StandInAds.CSJ_COLOR), slot.width, slot.height))));
        }
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        if (TextUtils.isEmpty(slot.codeId)) {
            StandInAds.post(0, () -> listener.onError(1, "no ad for an empty code id"));
        } else {
            StandInAds.post(0, () -> listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd()),
                    listener::onFullScreenVideoCached);
        }
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        if (TextUtils.isEmpty(slot.codeId)) {
            StandInAds.post(0, () -> listener.onError(1, "no ad for an empty code id"));
        } else {
            StandInAds.post(0, () -> listener.onRewardVideoAdLoad(new TTRewardVideoAd()),
                    listener::onRewardVideoCached);
        }
    }

    /**
     * This stub ignores timeoutMs and never calls onTimeout, unlike the SDK, which calls it when
     * no splash ad loads in time.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        if (TextUtils.isEmpty(slot.codeId)) {
            StandInAds.post(0, () -> listener.onError(1, "no ad for an empty code id"));
        } else {
            StandInAds.post(0, () -> listener.onSplashAdLoad(
                    new TTSplashAd(StandInAds.view(context, StandInAds.CSJ_COLOR))));
        }
    }
}
