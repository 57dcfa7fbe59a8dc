package pay.sdk.scan.impl;

import android.view.View;
import android.view.ViewGroup;

/**
 * Closes the pay method view by taking its root off its parent.
 */
public class CloseClickListener implements View.OnClickListener {
    private final PayMethodView view;

    public CloseClickListener(PayMethodView view) {
        this.view = view;
    }

    /**
     * The root must still be attached. A detached root has no parent to remove it from.
     */
    @Override
    public void onClick(View v) {
        ((ViewGroup) view.root.getParent()).removeView(view.root);
    }
}
