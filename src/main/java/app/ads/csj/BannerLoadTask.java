package app.ads.csj;

/**
 * Requests a new banner with the same slot, reporting back to the same BannerAd.
 */
public class BannerLoadTask implements Runnable {
    public final BannerAd banner;
    @Override
    public void run() {
        CsjAdManager.getInstance().adManager.loadBannerExpressAd(this.banner.adSlot, this.banner);
    }

    public BannerLoadTask(BannerAd banner) {
        this.banner = banner;
    }
}
