/*
 * Static helpers that read the pixel width and height from the context's display metrics, test
 * whether the current configuration is landscape, and load the app label through the package
 * manager.
 */
package com.mellero.android.privacy;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size, orientation and app label for the consent dialog.
 */
public class UiHelper {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
