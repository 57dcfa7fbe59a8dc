package app.ads.gdt;

import android.view.ViewGroup;

/**
 * Must run on the UI thread. Afterward container is null, so setHidden only stores the flag.
 */
public class BannerDestroyTask implements Runnable {
	public final BannerAd bannerAd;

	@Override
	public void run() {
		((ViewGroup)bannerAd.container.getParent()).removeView(bannerAd.container);
		bannerAd.bannerView.destroy();
		bannerAd.container = null;
	}

	public BannerDestroyTask(BannerAd bannerAd) {
		this.bannerAd = bannerAd;    }
}
