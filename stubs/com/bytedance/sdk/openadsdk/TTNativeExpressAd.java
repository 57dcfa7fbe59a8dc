/*
 * Stand-in for the CSJ (Pangle) ad SDK's TTNativeExpressAd, which can't be had: renders its
 * placeholder view; shown as an interstitial, it is shown and then dismissed.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import standin.ads.StandInAds;

public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final View view;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(View view, float width, float height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** 2: opens in the browser. */
    public int getInteractionType() {
        // This stub always returns 2, whereas the SDK reports each ad's own type.
        return 2;
    }

    public void render() {
        StandInAds.post(0, () -> listener.onRenderSuccess(view, width, height),
                () -> listener.onAdShow(view, getInteractionType()));
    }

    public void showInteractionExpressAd(Activity activity) {
        StandInAds.post(0, () -> listener.onAdShow(view, getInteractionType()),
                ((AdInteractionListener) listener)::onAdDismiss);
    }

    /**
     * Empty in this stub, whereas the SDK's destroy releases the ad.
     */
    public void destroy() {
    }
}
