/*
 * A clickable text span that hands each tap to a supplied listener, so link ranges in styled text
 * run app code instead of opening a URL; a null listener makes taps do nothing.
 */
package com.mellero.android.privacy;

import android.text.style.ClickableSpan;
import android.view.View;

public class CustomClickUrlSpan extends ClickableSpan {
    private OnLinkClickListener mListener;

    public CustomClickUrlSpan(OnLinkClickListener listener) {
        super();
        mListener = listener;
    }
    @Override
    public void onClick(View widget) {
        if (null != mListener) {
            mListener.onLinkClick(widget);
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(View view);
    }
}
