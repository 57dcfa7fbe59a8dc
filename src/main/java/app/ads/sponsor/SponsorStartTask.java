package app.ads.sponsor;

/**
 * Loads the selected sponsor's ad. selectedSponsor must have been set by init2 first.
 */
public class SponsorStartTask implements Runnable {

    public final AdsConfig config;

    @Override
    public void run() {
        config.selectedSponsor.adapter.load();
    }

    public SponsorStartTask(AdsConfig config) {
        this.config = config;
    }
}
