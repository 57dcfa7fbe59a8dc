/*
 * Loads a splash ad with a 10000 ms timeout and shows it in a full-screen container added over the
 * activity. Skip, time over, load error and timeout all end in close. close marks the splash
 * finished, removes the container and sends SplashComplete. The finished flag makes a load that
 * arrives after close do nothing.
 */
package app.ads.csj;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mellero.unity.ads.AdsManager;

public class SplashAd implements TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener {
    public boolean finished = false;
    public FrameLayout container;
    public SplashAd(String codeId)
    {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(1080, 1920)
                .setAdCount(1)
                .setSupportDeepLink(true)
        .build();
        // Loading starts in the constructor, so adManager must already exist when showSplash runs.
        CsjAdManager.getInstance().adManager.loadSplashAd(adSlot, this, 10000);
    }
    public final void close()
    {
        finished = true;
        // The container exists only if a load arrived, so early errors or timeouts skip the
        // removal.
        if(this.container != null)
        {
            ViewGroup p = (ViewGroup) this.container.getParent();
            p.removeView(this.container);
            this.container = null;
        }
        AdsManager.adsHandler.sendAction("SplashComplete");
    }

    @Override
    public void onAdClicked(View view, int i) {

    }

    @Override
    public void onAdShow(View view, int i) {
    }

    @Override
    public void onAdSkip() {
        close();
    }

    @Override
    public void onAdTimeOver() {
        close();
    }

    @Override
    public void onError(int i, String s) {
        Log.d("CSJ", "loadSplashError CODE " + i + " message " + s);
        close();
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
        // Guards against an ad delivered after close, which would otherwise cover the screen after
        // SplashComplete was sent.
        if(finished) {
            return;
        }

        if(this.container == null)
        {
            this.container = new FrameLayout(AdsManager.unityActivity);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        AdsManager.unityActivity.addContentView(this.container, layoutParams);
        ttSplashAd.setSplashInteractionListener(this);
        this.container.addView(ttSplashAd.getSplashView());
    }

    @Override
    public void onTimeout() {
        Log.d("CSJ", "loadSplashError timeout");
        close();
    }
}
