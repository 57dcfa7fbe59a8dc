package pay.sdk.scan.impl;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * The views of layout pay_method_layout2, inflated once by Manager.pay, and the product shown.
 */
public class PayMethodView {
    public View root;
    public TextView titleView;
    public TextView priceView;
    public TextView discountView;
    public TextView totalView;
    public RadioGroup methodGroup;
    public View discountInfo;
    /**
     * The key into Manager.productMap that NextClickListener reads.
     */
    public String productId;
}
