/*
 * Renders an interstitial on the UI thread; a successful render makes the interstitial display
 * itself.
 */
package app.ads.csj;

public class InterstitialRenderTask implements Runnable {
    public final InterstitialAd interstitial;
    @Override
    public void run() {
        interstitial.expressAd.render();
    }

    public InterstitialRenderTask(InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }
}
