/*
 * Calls showSplash on the given config when this task is run.
 */
package app.ads.sponsor;

public class SplashShowTask implements Runnable {

    public final AdsConfig config;

    @Override
    public void run() {
        config.showSplash();
    }

    public SplashShowTask(AdsConfig config) {
        this.config = config;
    }
}
