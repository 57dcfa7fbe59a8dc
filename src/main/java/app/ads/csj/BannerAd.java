/*
 * Wraps one self-refreshing express banner for AdsManager.unityActivity. The constructor sizes an
 * AdSlot from the screen width and starts the first load through CsjAdManager's adManager. Each
 * loaded ad replaces the previous one and is rendered. A successful render hands the view to
 * BannerViewAttacher on the UI thread and schedules BannerRefreshTask. That task queues a
 * BannerLoadTask, which reloads with the same slot. The cycle continues only while
 * CsjAdManager.banner still points at this object.
 */
package app.ads.csj;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mellero.unity.ads.AdsManager;

import java.util.List;

public class BannerAd implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener {
    /**
     * Holds the ad currently shown; it is destroyed when a refresh replaces it or when
     * removeBanner runs.
     */
    public TTNativeExpressAd expressAd;
    public FrameLayout container;
    /**
     * Requested visibility, kept so a view attached later applies the latest hideBanner call.
     */
    public boolean visible = true;
    public FrameLayout.LayoutParams layoutParams;
    public AdSlot adSlot;
    /**
     * 0 means top; any other value means bottom, as BannerViewAttacher and setBannerPosition read
     * it.
     */
    public int position;
    @Override
    public void onError(int i, String s) {
        Log.d("CSJ", "failed to load banner code=" + i + ",reason=" + s);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        Log.d("CSJ", "banner loaded");
        // A null or empty list leaves the current ad in place, and no render follows.
        if(list != null && list.size() > 0)
        {
            // A refresh replaces the previous ad, which is destroyed first.
            if (this.expressAd != null) {
                this.expressAd.destroy();
            }
            this.expressAd = list.get(0);
            // Render results come back to this object through onRenderSuccess and onRenderFail.
            this.expressAd.setExpressInteractionListener(this);
            this.expressAd.render();
        }
    }

    @Override
    public void onAdClicked(View view, int i) {
    }

    @Override
    public void onAdShow(View view, int i) {
        Log.d("CSJ", "banner show ");
    }

    @Override
    public void onRenderFail(View view, String s, int i) {
        Log.d("CSJ", "banner render failed msg=" + s+ ",code="+i);
    }

    @Override
    public void onRenderSuccess(View view, float v, float v1) {
        Log.d("CSJ", "banner render success w="  + v + ",h=" + v1);

        // The view must be added on the UI thread, so the attacher runs there; it skips banners no
        // longer current.
        AdsManager.unityActivity.runOnUiThread(new BannerViewAttacher(this, view));

        // reload the banner after 15 seconds
        new Handler().postDelayed(new BannerRefreshTask(this), 15000);
    }

    public BannerAd(String codeId, String sizeFactor, int position, float widthRatio)
    {
        WindowManager windowManager = (WindowManager)AdsManager.unityActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        this.position = position;

        int width = metrics.widthPixels;
        float density = metrics.density;

        // sizeFactor is "width:height"
        String[] factor = TextUtils.split(sizeFactor, ":");

        int aw = Integer.valueOf(factor[0]);
        int ah = Integer.valueOf(factor[1]);
        float r = aw * 1.0f / ah;
        // Width is converted to dp. Example: 1080 px, density 3, widthRatio 1.0 and factor
        // "640:100" give r 6.4, w 360 and h 56.25, so the slot asks for 360 by 56.
        float w = width * widthRatio / density;
        float h = w / r;

        Log.d("CSJ", "banner size w=" + w + ",h=" + h);

        this.adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize((int)w, (int)h)
                .setAdCount(1)
                .setSupportDeepLink(true)
        .build();

        // Construction starts the first load immediately, so adManager must already be set up by
        // init.
        CsjAdManager.getInstance().adManager.loadBannerExpressAd(adSlot, this);
    }
}
