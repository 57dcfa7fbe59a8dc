package app.ads.sponsor;

/**
 * Posts a banner hide or show to the selected sponsor's adapter. selectedSponsor must be non-null when
 * this runs.
 */
public class SponsorBoolTask implements Runnable {

    public final AdsConfig config;
    public final boolean hide;

    @Override
    public void run() {
        config.selectedSponsor.adapter.hideBanner(hide);
    }

    public SponsorBoolTask(AdsConfig config, boolean hide) {
        this.config = config;
        this.hide = hide;
    }
}
