/*
 * Covers the activity with a full-screen black FrameLayout with a centred ProgressBar, and stores
 * it in manager.loadingView. It adds views, so it must run on the UI thread.
 */
package app.ads.sponsor;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mellero.unity.ads.AdsManager;

public class SplashOverlayTask implements Runnable {

    public final AdsManager manager;

    @Override
    public void run() {
        manager.loadingView = new FrameLayout(manager.unityActivity);
        ViewGroup.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        manager.loadingView.setBackgroundColor(Color.BLACK);
        // An alpha of 127 out of 255 makes the black backdrop about half transparent.
        manager.loadingView.getBackground().setAlpha(127);
        manager.unityActivity.addContentView(manager.loadingView,fp);
        ProgressBar bar = new ProgressBar(manager.unityActivity);
        FrameLayout.LayoutParams wp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        wp.gravity= Gravity.CENTER;
        manager.loadingView.addView(bar,wp);
    }

    public SplashOverlayTask(AdsManager manager) {
        this.manager = manager;
    }
}
