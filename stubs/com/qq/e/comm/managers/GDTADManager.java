/*
 * Stand-in for the GDT (Tencent) ad SDK's GDTADManager, which can't be had: it only remembers the
 * app that was initialised with a non-empty app id; loads in any other app answer with an error.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public class GDTADManager {
    private static GDTADManager instance;
    private Context app;

    public static GDTADManager getInstance() {
        if (instance == null) {
            instance = new GDTADManager();
        }
        return instance;
    }

    public void initWith(Context context, String appId) {
        app = TextUtils.isEmpty(appId) ? null : context.getApplicationContext();
    }

    /** Stand-in only: whether a load of this placement id in this context fails. */
    public static boolean fails(Context context, String placementId) {
        return TextUtils.isEmpty(placementId) || getInstance().app != context.getApplicationContext();
    }
}
