/*
 * Runnable that AdManager.showInterstitial posts to show a cached interstitial as a popup window
 * on the UI thread.
 */
package app.ads.gdt;

public class InterstitialShowTask implements Runnable {
    public final InterstitialAd interstitialAd;

    @Override
    public void run() {
        interstitialAd.interstitialAd.showAsPopupWindow();
    }

    public InterstitialShowTask(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
