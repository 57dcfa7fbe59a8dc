package app.ads.csj;

/**
 * Requests a new banner with the same slot, reporting back to the same BannerAd, while that
 * BannerAd is still CsjAdManager's current one.
 */
public class BannerLoadTask implements Runnable {
    public final BannerAd banner;
    @Override
    public void run() {
        if (CsjAdManager.getInstance().banner == this.banner) {
            CsjAdManager.getInstance().adManager.loadBannerExpressAd(this.banner.adSlot, this.banner);
        }
    }

    public BannerLoadTask(BannerAd banner) {
        this.banner = banner;
    }
}
