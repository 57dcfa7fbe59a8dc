/*
 * A dialog that shows the privacy notice, turns the links in its text into in-app handlers, and
 * reports the user's choice. onCreate builds the layout: it puts the app name into the text,
 * parses the text as HTML, and replaces each URL span with a CustomClickUrlSpan that opens the
 * matching detail page through PrivacyManager and dismisses the dialog. A button click dismisses
 * the dialog and then passes through the internal BaseDialogClickListener to the
 * ProtocalDialogCallback set by setCallback. The width is recomputed whenever the content changes,
 * and also on each orientation event while the dialog is registered with OrientationDetector
 * between onStart and dismiss.
 */
package com.mellero.android.privacy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PrivacyDialog extends Dialog {
    private static final String TAG = "ProtocolBaseDialog";
    private LayoutInflater inflater;
    protected Button confirmButton;
    protected Button cancelButton;
    protected BaseDialogClickListener onclickListener;
    protected Context mContext;
    /**
     * Only cancel calls this; the button and link handlers use dismiss, so they never trigger it.
     */
    private ICloseDlgListener iCloseDlgListener = null;
    /**
     * Reruns the width calculation on each orientation change while the dialog is showing.
     */
    private OrientationDetector.Listener orientationListener = new OrientationDetector.Listener() {
        @Override
        public void onOrientationChanged(int orientation) {
            super.onOrientationChanged(orientation);
            onContentChanged();
        }
    };
    private ProtocalDialogCallback mCallback;
    /**
     * Type 2 sets the confirm label to the agree string and wires a decline button; any other
     * value hides the decline button.
     */
    private int mType;

    public enum ButtonType {
        CONFIRM,
        CANCEL
    }

    /**
     * 设置回调接口
     */
    public interface BaseDialogClickListener {

        void performConfirm(View view);

        void performCancel(View view);
    }

    public interface ProtocalDialogCallback {
        void okCallback(boolean canTrack);

        void cancelCallback();
    }

    public PrivacyDialog(Context context, int type) {
        super(context, R.style.dialog);
        mType = type;
        mContext = context;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Because dismiss does not reach here, the close listener hears only a cancel, such as one
        // triggered by the framework.
        if (iCloseDlgListener != null) {
            iCloseDlgListener.onCloseDlg();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every show, since dismiss removes it and onCreate runs only once.
        OrientationDetector.getInstance().addListener(orientationListener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Paired with the add in onStart, so a hidden dialog gets no orientation callbacks.
        OrientationDetector.getInstance().removeListener(orientationListener);
    }

    public void setOnclickListener(BaseDialogClickListener onclickListener) {
        this.onclickListener = onclickListener;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // In landscape the height is used instead, e.g. with UiHelper reporting 1080 there,
            // lp.width becomes (int)(0.9 * 1080) = 972 px.
            int screenWidth = UiHelper.getScreenWidth(mContext);
            if (UiHelper.isLandscape(mContext)) {
                screenWidth = UiHelper.getScreenHeight(mContext);
            }
            lp.width = (int)(0.9 * screenWidth);
            window.setAttributes(lp);
        }
    }

    public void setICloseDlgListener(ICloseDlgListener iCloseDlgListener) {
        this.iCloseDlgListener = iCloseDlgListener;
    }

    public void setCallback(ProtocalDialogCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Privacy", "onCreate");
        // 无标题
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 不显示Dialog的标题栏
        inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.papoprivacy, null);
        // Comes after requestFeature, which the framework rejects once content has been added.
        setContentView(layout);

        // 确定按钮
        confirmButton = layout.findViewById(R.id.privacy_ok);
        // Otherwise the confirm button keeps the label set in the layout.
        if (mType == 2) {
            confirmButton.setText(R.string.privacyinfo_agree);
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the dialog is already gone when PrivacyManager
                    // reports the result.
                    dismiss();
                    if (onclickListener != null) {
                        onclickListener.performConfirm(v);
                    }
                }
            });
        }
        // 取消按钮
        cancelButton = layout.findViewById(R.id.privacy_disagree);
        if (mType == 2) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onclickListener != null) {
                        onclickListener.performCancel(v);
                    }
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE); // 隐藏
        }

        final TextView contentTv = layout.findViewById(R.id.privacy_content);
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The layout's text serves as the template: every "XXXX" becomes the app name, then the
        // result is parsed as HTML so anchors become URLSpans.
        contentTv.setText(Html.fromHtml(contentTv.getText().toString().replaceAll("XXXX",
                UiHelper.getAppName(mContext))));
        // LinkMovementMethod replaces the scrolling method set above; it still scrolls and also
        // makes spans tappable.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = contentTv.getText();
        // Only a Spannable can be scanned and rebuilt here; otherwise the parsed text is left as
        // it is.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable)text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // Copying and then clearing all spans also drops any other HTML styling; only the
            // custom link spans are added back.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                CustomClickUrlSpan myURLSpan = new CustomClickUrlSpan(new CustomClickUrlSpan.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(View v) {
                        showDetail(url.getURL());
                    }
                });
                // Each replacement covers exactly the character range of the link it stands in
                // for.
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentTv.setText(style);

        } else {
            Log.d("Privacy", "not spannable");
        }

        // Overwrites any listener set earlier through setOnclickListener; confirm always reports
        // canTrack as true.
        setOnclickListener(new BaseDialogClickListener() {

            @Override
            public void performConfirm(View view) {
                if (mCallback != null) {
                    mCallback.okCallback(true);
                }
            }

            @Override
            public void performCancel(View view) {
                if (mCallback != null) {
                    mCallback.cancelCallback();
                }
            }
        });
    }

    private void showDetail(String url) {
        // Any href containing "privacy" opens the policy and anything else opens the agreement;
        // passing 1 makes PrivacyManager show this dialog again when the detail page closes.
        if (url.contains("privacy")) {
            PrivacyManager.getInstance().showPrivacyDetail(1);
        } else {
            PrivacyManager.getInstance().showProtocol(1);
        }
        // Dismiss rather than cancel, so no result reaches PrivacyManager while the detail page is
        // open.
        dismiss();
    }

    /**
     * The empty override swallows the back key, so the user must choose a button or a link.
     */
    @Override
    public void onBackPressed() {
    }
}
