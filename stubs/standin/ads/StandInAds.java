/*
 * Shared by the stand-ins of the GDT (com.qq.e.*) and CSJ (com.bytedance.sdk.openadsdk.*) ad SDKs,
 * which can't be had: the placeholder ad view and the answers posted to the main looper.
 */
package standin.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class StandInAds {
    public static final int GDT_COLOR = 0xFF1565C0;
    public static final int CSJ_COLOR = 0xFFE65100;
    /** How long a splash stays in its container before it ends. */
    public static final long SPLASH_MS = 3000;

    private StandInAds() {
    }

    /** A plain view in one solid colour with the word "AD". */
    public static View view(Context context, int color) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }

    /** Posts each step to the main looper after delayMs, in the order given. */
    public static void post(long delayMs, Runnable... steps) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable step : steps) {
            handler.postDelayed(step, delayMs);
        }
    }
}
