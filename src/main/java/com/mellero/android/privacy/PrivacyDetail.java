/*
 * Shows a full-screen page over an activity's content, with a title and a WebView that loads one
 * of two bundled HTML assets, and tears the page down when its back button is tapped. remove sets
 * rootView to null, so each show after a close inflates a new layout. The close callback given to
 * show fires once on removal and is then dropped.
 */
package com.mellero.android.privacy;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PrivacyDetail {
    private View rootView;

    private TextView title;

    private IPrivacyDetailCloseCallback callback;

    /**
     * The callback is replaced on every call, so only the most recent caller is told when the page
     * closes.
     */
    public void show(Activity activity, IPrivacyDetailCloseCallback callback, String type) {
        this.callback = callback;

        if (rootView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rootView = inflater.inflate(R.layout.privacy_detail, null);
            title = rootView.findViewById(R.id.papo_pp_title);
            rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                }
            });
        }

        WebView webView = rootView.findViewById(R.id.privacy_detail);
        // Any type other than "privacy" falls through to the service agreement page.
        if (TextUtils.equals(type, "privacy")) {
            title.setText("隐私政策");
            webView.loadUrl("file:///android_asset/privacy.html");
        } else {
            title.setText("用户服务协议");
            webView.loadUrl("file:///android_asset/protocol.html");
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The page is layered on top of the existing content view rather than replacing it, so
        // removing it reveals the activity unchanged.
        activity.addContentView(rootView, lp);
    }

    private void remove() {
        // The parent is the content frame that addContentView attached the page to.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        parent.removeView(rootView);
        rootView = null;
        // Cleared after firing, so a later show must supply its own callback.
        if (callback != null) {
            callback.onClosed();
            callback = null;
        }
    }

    public interface IPrivacyDetailCloseCallback {
        void onClosed();
    }
}
