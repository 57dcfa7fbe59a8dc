/*
 * A non-cancelable dialog that shows the merchant name, the product title and the product total.
 * NextClickListener shows it on channels 1 and 2 and later calls showOrder with the order's
 * identify and pay address. showOrder draws the address as a QR bitmap and enables the paid
 * button, whose click passes the stored identify to Manager.doQuery. Cancel dismisses the dialog,
 * and PayQuery then sees it as no longer showing and stops.
 */
package pay.sdk.scan.impl;

import com.mellero.android.ppay.Manager;
import com.mellero.android.ppay.Product;
import com.mellero.android.ppay.R;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.ref.WeakReference;

/**
 * The waiting step of scan pay: the merchant, the product and its total, and the order's pay
 * address as a QR code for the payer's phone; "paid" queries the order.
 */
public class PendingDialog extends Dialog {
    /**
     * A weak reference does not keep the activity from being collected.
     */
    public WeakReference<Activity> activityRef;
    private String identify;

    public PendingDialog(Activity activity, String mchName, Product product) {
        super(activity);
        activityRef = new WeakReference<>(activity);
        setContentView(R.layout.scan_pay_pending);
        setCancelable(false);
        ((TextView) findViewById(R.id.scan_pay_mch)).setText(mchName);
        ((TextView) findViewById(R.id.scan_pay_product)).setText(product.title);
        ((TextView) findViewById(R.id.scan_pay_total)).setText(product.total);
        findViewById(R.id.scan_pay_paid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // identify stays null until showOrder stores it.
                Manager.getInstance().doQuery(identify);
            }
        });
        findViewById(R.id.scan_pay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows the order's pay address as a QR code and lets the player say it is paid.
     */
    public void showOrder(String identify, String payUrl) throws WriterException {
        this.identify = identify;
        // The width and height are read back from the matrix rather than assumed to be the 256
        // that was asked for.
        BitMatrix matrix = new QRCodeWriter().encode(payUrl, BarcodeFormat.QR_CODE, 256, 256);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: pixel (x, y) sits at y*width+x, so with width 256,
                // (3, 1) lands at index 259. Set modules become black and the rest white.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ((ImageView) findViewById(R.id.scan_pay_qr)).setImageBitmap(bitmap);
        findViewById(R.id.scan_pay_paid).setEnabled(true);
    }
}
