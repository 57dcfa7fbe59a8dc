package app.ads.sponsor;

/**
 * Posts a mute change to the selected sponsor's adapter. selectedSponsor must be non-null when
 * this runs.
 */
public class SponsorBoolTask implements Runnable {

    public final AdsConfig config;
    public final boolean enabled;

    @Override
    public void run() {
        config.selectedSponsor.adapter.setMuted(enabled);
    }

    public SponsorBoolTask(AdsConfig config, boolean enabled) {
        this.config = config;
        this.enabled = enabled;
    }
}
