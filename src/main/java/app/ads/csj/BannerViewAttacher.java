package app.ads.csj;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mellero.unity.ads.AdsManager;

/**
 * Runs on the UI thread and moves a freshly rendered banner view into the banner's container,
 * creating that container on first use, while that banner is still CsjAdManager's current one.
 */
public class BannerViewAttacher implements Runnable {
    public final BannerAd banner;
    public final View view;
    @Override
    public void run() {
        // A banner removed by removeBanner() while its ad was loading is not attached.
        if (CsjAdManager.getInstance().banner != this.banner) {
            return;
        }
        // The container is created once per banner and reused on every refresh, so later renders
        // only swap the child view.
        if (this.banner.container == null)
        {
            banner.container = new FrameLayout(AdsManager.unityActivity);
            banner.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // Position 0 pins the banner to the top; any other value pins it to the bottom.
            banner.layoutParams.gravity = (this.banner.position == 0 ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
            AdsManager.unityActivity.addContentView(banner.container, banner.layoutParams);
        }

        // Clearing first keeps exactly one ad view in the container after each refresh.
        this.banner.container.removeAllViews();
        this.banner.container.addView(view);
        // Applies any hide or show requested through hideBanner before this view existed.
        banner.container.setVisibility(banner.visible ? View.VISIBLE : View.GONE);
    }
    public BannerViewAttacher(BannerAd banner, View view) {
        this.banner = banner;
        this.view = view;
    }
}
