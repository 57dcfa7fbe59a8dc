package app.ads.sponsor;

/**
 * Moves the selected sponsor's banner to the top (position 0) or the bottom.
 */
public class SponsorIntTask implements Runnable {

    public final AdsConfig config;
    public final int position;

    @Override
    public void run() {
        config.selectedSponsor.adapter.setBannerPosition(position);
    }

    public SponsorIntTask(AdsConfig config, int position) {
        this.config = config;
        this.position = position;
    }
}
