/*
 * Builds a banner view inside a container laid over the host activity and loads an ad into it; the
 * ad listener callbacks do nothing. All view work is posted to the UI thread, so the constructor
 * returns before container, layoutParams and bannerView are set. The visible field bridges that
 * gap: setHidden stores the wanted state, and the UI step applies it once the container exists.
 */
package app.ads.gdt;

import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mellero.unity.ads.AdsManager;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class BannerAd implements UnifiedBannerADListener {
	public UnifiedBannerView bannerView;
	public RelativeLayout container;
	public FrameLayout.LayoutParams layoutParams;
	/**
	 * Holds the opposite of the last setHidden argument. The constructor's UI-thread step reads
	 * it back once the container exists.
	 */
	public boolean visible = true;

	/**
	 * True makes the container GONE, and false makes it VISIBLE.
	 */
	public void setHidden(boolean hidden) {
		visible = !hidden;
		if (container == null)
			return;
		AdsManager.unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				container.setVisibility(hidden ? View.GONE : View.VISIBLE);
			}
		});
	}

	public BannerAd(String placementId, int position, float widthRatio) {
		Log.d("GDT", "position " + position);
		AdsManager.unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BannerAd.this.container = new RelativeLayout(AdsManager.unityActivity);
				Point p = new Point();
				AdsManager.unityActivity.getWindowManager().getDefaultDisplay().getSize(p);
				// The banner keeps a 6.4:1 aspect ratio; in portrait it spans the full screen width.
				int containerWidth = Math.round(p.x * widthRatio), containerHeight = Math.round(containerWidth / 6.4f);
				// In landscape, widthRatio sets the size. For example, a screen 2400 px wide with
				// ratio 0.5 gives 1200 x 188, since 1200 / 6.4 = 187.5 and that rounds to 188.
				if (p.x <= p.y) {
					containerWidth = p.x;
					containerHeight = Math.round(p.x / 6.4f);
				}
				BannerAd.this.layoutParams = new FrameLayout.LayoutParams(containerWidth,
						containerHeight);
				// The banner goes at the top when position is 0 and at the bottom otherwise.
				// setBannerPosition later edits this same params object.
				BannerAd.this.layoutParams.gravity = Gravity.CENTER_HORIZONTAL | (position == 0 ? Gravity.TOP : Gravity.BOTTOM);
				AdsManager.unityActivity.addContentView(BannerAd.this.container, BannerAd.this.layoutParams);
				BannerAd.this.bannerView = new UnifiedBannerView(AdsManager.unityActivity, placementId,
						BannerAd.this);
				BannerAd.this.container.addView(BannerAd.this.bannerView);
				BannerAd.this.bannerView.loadAD();
				// Applies any setHidden call made before this step ran; without it, an early hide
				// would be lost.
				BannerAd.this.setHidden(!BannerAd.this.visible);
			}
		});
	}

	@Override
	public void onADReceive() {
	}

	@Override
	public void onADExposure() {

	}

	@Override
	public void onADClosed() {

	}

	@Override
	public void onADClicked() {

	}

	@Override
	public void onADLeftApplication() {

	}

	@Override
	public void onADOpenOverlay() {

	}

	@Override
	public void onADCloseOverlay() {

	}

	@Override
	public void onNoAD(AdError adError) {
	}
}
