/*
 * Inflates the about layout, sets its text and adds it to the activity as an extra full-size
 * content layer. A single listener handles every button by view id: privacy and protocol go
 * through the PrivacyManager singleton, web opens a string-resource address in a viewer, copy puts
 * the feedback text on the clipboard and shows a toast, and close takes the layer off its parent.
 * show must run before any click, because rootView is set only there.
 */
package com.mellero.android.privacy;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Full-screen About overlay, laid over the activity's content like PrivacyDetail and removed with
 * its close icon.
 */
public class AboutView implements View.OnClickListener {
    private Activity activity;
    private View rootView;

    public AboutView(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // With a null parent the layout's own root layout params are dropped; addContentView
        // supplies full-size ones instead.
        rootView = activity.getLayoutInflater().inflate(R.layout.about_layout, null);
        ((TextView) rootView.findViewById(R.id.textView4)).setText(R.string.app_about);
        int[] ids = {R.id.pp_privacy, R.id.pp_protocol, R.id.pp_web, R.id.copy_txt, R.id.close_icon};
        for (int id : ids) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        activity.addContentView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pp_privacy:
                PrivacyManager.getInstance().showPrivacyDetail();
                break;
            case R.id.pp_protocol:
                PrivacyManager.getInstance().showProtocol();
                break;
            case R.id.pp_web:
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.papo_ab_web))));
                break;
            case R.id.copy_txt:
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("feedback", activity.getString(R.string.papo_ab_feedback)));
                Toast.makeText(activity, R.string.papo_copy_cp, Toast.LENGTH_SHORT).show();
                break;
            case R.id.close_icon:
                ((ViewGroup) rootView.getParent()).removeView(rootView);
                break;
        }
    }
}
