/*
 * Manages one reusable interstitial express ad. loadAd sizes and requests it. The ad joins
 * readyInterstitials on success, or failedInterstitials on error or an empty result.
 * showInterstitial sets this object as the listener and renders. onRenderSuccess then sends
 * InterstitialShow and displays the ad. Dismissal sends InterstitialClosed and reloads, so the
 * object returns to the ready list.
 */
package app.ads.csj;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mellero.unity.ads.AdsManager;

import java.util.List;

public class InterstitialAd implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.AdInteractionListener{
    public TTNativeExpressAd expressAd;
    public AdSlot adSlot;
    public float aspectRatio;
    public String codeId;

    /**
     * The slot is rebuilt on each load, so reloads use the current screen size.
     */
    public final void loadAd()
    {
        WindowManager windowManager = (WindowManager)AdsManager.unityActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Example: 1920 px tall at density 3 is 640 dp, times 0.7 gives 448; an aspect of 2:3
        // gives a width of about 298.7.
        float height = (metrics.heightPixels / metrics.density) * 0.7f;
        float width = this.aspectRatio * height;

        Log.d("CSJ", "interstitial w =" + width + ",height=" + height);
        this.adSlot = new AdSlot.Builder()
                .setCodeId(this.codeId)
                .setExpressViewAcceptedSize(width, height)
                .setSupportDeepLink(true)
                .setAdCount(1)
        .build();

        CsjAdManager.getInstance().adManager.loadInteractionExpressAd(this.adSlot, this);
    }
    @Override
    public void onError(int i, String s) {
        Log.d("CSJ", "interstitial failed to load " + s);
        CsjAdManager.getInstance().failedInterstitials.add(this);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        Log.d("CSJ", "interstitial loaded");
        if(list != null && list.size() > 0)
        {
            this.expressAd = list.get(0);
            CsjAdManager.getInstance().readyInterstitials.add(this);
        }
        else
        {
            // An empty result counts as a failure, so isInterstitialReady retries it.
            CsjAdManager.getInstance().failedInterstitials.add(this);
        }

    }

    @Override
    public void onAdClicked(View view, int i) {

    }

    @Override
    public void onAdShow(View view, int i) {
    }

    @Override
    public void onAdDismiss() {
        AdsManager.adsHandler.sendAction("InterstitialClosed");
        loadAd();
    }

    @Override
    public void onRenderFail(View view, String s, int i) {
        Log.e("CSJ", "interstitial render failed " + s + ",code " + i);
    }

    @Override
    public void onRenderSuccess(View view, float v, float v1) {
        AdsManager.adsHandler.sendAction("InterstitialShow");
        // Reached only after showInterstitial's render call; the event is sent just before the ad
        // is displayed.
        this.expressAd.showInteractionExpressAd(AdsManager.unityActivity);
    }

    public InterstitialAd(String codeId, int aspectWidth, int aspectHeight)
    {
        this.codeId = codeId;
        Log.d("CSJ", "cache interstitial " + codeId + " w = " + aspectWidth + ",h=" + aspectHeight);
        // aspectRatio is set before loadAd, which reads it to compute the width.
        this.aspectRatio = aspectWidth * 1.0f / aspectHeight;
        loadAd();
    }
}
