package app.ads.sponsor;

/**
 * Shows a banner on the selected sponsor. The index is passed through as the gravity argument of
 * showBanner.
 */
public class SponsorIntTask implements Runnable {

    public final AdsConfig config;
    public final int index;

    @Override
    public void run() {
        config.selectedSponsor.adapter.showBanner(index);
    }

    public SponsorIntTask(AdsConfig config, int index) {
        this.config = config;
        this.index = index;
    }
}
