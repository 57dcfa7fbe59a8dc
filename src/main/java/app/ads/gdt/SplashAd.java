/*
 * Shows a splash ad in a full-screen container laid over the host activity and tells the host
 * SplashComplete when it ends. The container is built on the UI thread, and the fetch waits for a
 * layout pass that is tall enough. An ad dismissal, a missing ad and a layout that is too short
 * all go through dismissSplash. container also serves as the done flag: dismissSplash removes it
 * and sets it to null, so each SplashAd sends SplashComplete at most once.
 */
package app.ads.gdt;

import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.mellero.unity.ads.AdsManager;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashAd implements SplashADListener {
	public SplashAD splashAd;
	public String placementId;
	public FrameLayout container;
    public SplashAd(String id) {
		placementId = id;
        this.showSplash();
    }

    public final void showSplash() {
        AdsManager.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashAd.this.container = new FrameLayout(AdsManager.unityActivity);
                AdsManager.unityActivity.addContentView(SplashAd.this.container, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                // Fetch the splash only when the container is laid out taller than 400dp; a
                // shorter one ends the splash at once.
                SplashAd.this.container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Converts pixels to dp and rounds. For example, 1080 px at density 2.625
                        // gives 411.4 + 0.5, which truncates to 411 dp and passes the 400 dp
                        // check.
                        int height = (int)(SplashAd.this.container.getHeight() / AdsManager.unityActivity.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
                        Log.d("GDT", "after layout height=" + height + "dp orientation " + AdsManager.unityActivity.getResources().getConfiguration().orientation);
                        if (height > 400) {
                            // Layout passes can repeat, so the listener is removed first to fetch
                            // the ad only once.
                            SplashAd.this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							SplashAd.this.splashAd = new SplashAD(AdsManager.unityActivity, SplashAd.this.placementId, SplashAd.this);
							SplashAd.this.splashAd.fetchAndShowIn(SplashAd.this.container);
                        } else {
                            // Too short for a splash (a phone in landscape): the splash ends here.
                            SplashAd.this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            dismissSplash();
                        }
                    }
                });
            }
        });
    }

	public final void dismissSplash() {
		Log.d("GDT", "splash complete");
		// A null container means the splash has already ended, so a later dismissal sends nothing.
		if (container != null) {
			((ViewGroup)this.container.getParent()).removeView(this.container);
			this.container = null;
			AdsManager.adsHandler.sendAction("SplashComplete");
		}
	}

	@Override
	public void onADPresent() {

	}

	@Override
	public void onADClicked() {

	}

	@Override
	public void onADTick(long l) {

	}

	@Override
	public void onADExposure() {

	}

	@Override
	public void onADDismissed() {
		Log.d("GDT", "Splash dismissed");
		dismissSplash();
	}

	@Override
	public void onNoAD(AdError adError) {
		Log.d("GDT", "SplashError " + adError.getErrorMsg());
		dismissSplash();
	}

	@Override
	public void onADLoaded(long l) {
	}
}
