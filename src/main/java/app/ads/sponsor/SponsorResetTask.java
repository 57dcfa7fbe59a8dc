package app.ads.sponsor;

/**
 * Preloads ads for every sponsor still enabled after init. Enabled sponsors must have an adapter
 * by this point.
 */
public class SponsorResetTask implements Runnable {

    public final AdsConfig config;

    @Override
    public void run() {
        for(AdsConfig.Sponsor sponsor:config.sponsors){
            if(sponsor.enabled) {
                sponsor.adapter.cacheAds();
            }
        }
    }

    public SponsorResetTask(AdsConfig config) {
        this.config = config;
    }
}
