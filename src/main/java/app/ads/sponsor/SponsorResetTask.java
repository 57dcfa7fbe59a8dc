package app.ads.sponsor;

/**
 * Preloads ads for every sponsor still enabled after init2. Enabled sponsors must have an adapter
 * by this point.
 */
public class SponsorResetTask implements Runnable {

    public final AdsConfig config;

    @Override
    public void run() {
        for(AdsConfig.Sponsor sponsor:config.sponsors){
            if(sponsor.enabled) {
                sponsor.adapter.preload();
            }
        }
    }

    public SponsorResetTask(AdsConfig config) {
        this.config = config;
    }
}
