package app.ads.sponsor;

/**
 * Removes the selected sponsor's banner. selectedSponsor must have been set by init first.
 */
public class SponsorStartTask implements Runnable {

    public final AdsConfig config;

    @Override
    public void run() {
        config.selectedSponsor.adapter.removeBanner();
    }

    public SponsorStartTask(AdsConfig config) {
        this.config = config;
    }
}
