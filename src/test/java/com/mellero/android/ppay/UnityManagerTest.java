/*
 * Drives UnityManager's catalogue, payment, consume and restore flows against a local PayServer
 * that each test starts and stops. Client callbacks are recorded as text in a thread-safe list,
 * and await() finds an event there and removes it. Helpers build on one another: init() starts
 * listing, payView() opens the method view, order() creates an order and waits for its pending
 * dialog, and buy() then marks that order paid on the server. setUp clears Manager.instance so
 * each test gets a new Manager singleton, while tests reach into its fields to check state.
 */
package com.mellero.android.ppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import pay.sdk.scan.impl.PendingDialog;
import standin.pay.PayServer;

@RunWith(RobolectricTestRunner.class)
public class UnityManagerTest {
    /**
     * Each entry is id, price, discount and total, so coins_big at ￥48.00 less 10.00 shows ￥38.00,
     * and an undiscounted product shows 0.
     */
    static final String ALL = "listed [coins_small ￥6.00 0 ￥6.00, coins_big ￥48.00 10.00 ￥38.00,"
            + " no_ads ￥18.00 3.00 ￥15.00]";
    PayServer server;
    Activity activity;
    UnityManager unity = new UnityManager();
    /**
     * A copy-on-write list is used because callbacks may be added from a worker thread while the
     * test thread streams over the list and removes entries.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final UnityManager.UnityPayClient client = new UnityManager.UnityPayClient() {
        public void OnProductsListed(List<Product> products, List<String> ownedIds) {
            StringBuilder text = new StringBuilder();
            for (Product p : products) {
                text.append(text.length() == 0 ? "" : ", ").append(p.id + " " + p.price + " " + p.discount + " " + p.total);
            }
            // The off-main prefix makes a listing delivered on a worker thread fail every equality
            // check against ALL.
            events.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off main ") + "listed [" + text + "] owned " + ownedIds);
        }
        public void OnBought(String id) { events.add("bought " + id); }
        public void OnError(String error) { events.add("error " + error); }
    };

    @Before
    public void setUp() throws Exception {
        server = PayServer.start("s3cret");
        // Clearing the singleton here means no Manager, config or owned ids carry over from an
        // earlier test.
        Manager.instance = null;
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void init() {
        // The property name ends in the same 7 that is passed to init, and its value joins the
        // server url and key with a bar.
        System.setProperty("ppay.config.7", server.url + "|s3cret");
        unity.init(activity, "app1", client, 7, true);
    }

    static void awaitTrue(BooleanSupplier condition) throws Exception {
        // Up to 500 rounds, each advancing the main looper by one virtual second and sleeping 10
        // ms of real time, so work posted back from HTTP threads gets to run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    String await(String kind) throws Exception {
        // Removing the event it returns means a later await for the same prefix needs a new event;
        // consumeDropsOwnedId relies on this for its second listing.
        awaitTrue(() -> events.stream().anyMatch(e -> e.startsWith(kind)));
        String event = events.stream().filter(e -> e.startsWith(kind)).findFirst().get();
        events.remove(event);
        return event;
    }

    View payView(String id) {
        unity.pay(id);
        // pay() posts its UI work to the main looper, so the looper is idled before the method
        // view is read.
        ShadowLooper.idleMainLooper();
        return Manager.getInstance().payMethodView.root;
    }

    PendingDialog order(View root) throws Exception {
        root.findViewById(R.id.scan_pay_next).performClick();
        PendingDialog pending = Manager.getInstance().pendingDialog;
        // Callers click the paid button right after this returns, so the wait ends only once that
        // button is enabled.
        awaitTrue(() -> pending.findViewById(R.id.scan_pay_paid).isEnabled());
        return pending;
    }

    @Test
    public void initListsCatalogueWithPrices() throws Exception {
        init();
        // The owned list is empty because this user has bought nothing yet.
        assertEquals(ALL + " owned []", await("listed"));
    }

    @Test
    public void payShowsMethodsAndQrAndBuysWhenPaid() throws Exception {
        init();
        await("listed");
        View root = payView("coins_big");
        assertEquals("1200 Coins ￥48.00 10.00 ￥38.00", text(root, R.id.sp_pre_product_title) + " "
                + text(root, R.id.sp_pre_product_price) + " " + text(root, R.id.sp_pre_product_discount) + " "
                + text(root, R.id.sp_pre_product_total));
        // With the default pay methods, method 3 is shown and method 4 stays hidden;
        // queriesAskAgainUntilPaidOnScanAndDeviceChannels enables all four.
        assertEquals(View.VISIBLE, root.findViewById(R.id.scanpay_method3).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.scanpay_method4).getVisibility());
        assertTrue(((RadioButton) root.findViewById(R.id.scanpay_method1)).isChecked());
        PendingDialog pending = order(root);
        // Ordering detaches the method view once the pending dialog takes over.
        assertNull(root.getParent());
        Bitmap qr = ((BitmapDrawable) ((ImageView) pending.findViewById(R.id.scan_pay_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The QR bitmap's pixels are decoded with ZXing so the test checks the encoded order url,
        // not just that an image exists.
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(server.url + "/order/" + server.lastOrder, code);
        server.markPaid(server.lastOrder);
        // Marking the order paid before clicking paid lets the first query already see it paid.
        pending.findViewById(R.id.scan_pay_paid).performClick();
        assertEquals("bought coins_big", await("bought"));
        // The dialog closes and a success toast is shown after the bought callback.
        awaitTrue(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()) && !pending.isShowing());
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    void buy(String id) throws Exception {
        order(payView(id));
        // The paid button is never clicked here, so no bought event arrives; the server just
        // records ownership for later listings.
        server.markPaid(server.lastOrder);
    }

    @Test
    public void consumeDropsOwnedId() throws Exception {
        init();
        await("listed");
        buy("no_ads");
        // A new listing reads ownership back from the server, which now includes the bought id.
        Manager.getInstance().requestProducts();
        assertTrue(await("listed").endsWith("owned [no_ads]"));
        unity.consume("no_ads");
        // Checked right after consume without waiting, so the local owned set is updated at once,
        // while the server side is awaited below.
        assertFalse(Manager.getInstance().ownedIds.contains("no_ads"));
        String user = Manager.getInstance().userStore.user;
        awaitTrue(() -> server.owned(user).isEmpty());
    }

    @Test
    public void restoreListsEarlierUsersIdsOnce() throws Exception {
        init();
        await("listed");
        buy("no_ads");
        String earlier = Manager.getInstance().userStore.user;
        // Clearing the stored user and the singleton makes the next init start as a new user,
        // whose listing owns nothing.
        activity.getSharedPreferences("ppay_user", 0).edit().clear().commit();
        Manager.instance = null;
        init();
        assertEquals(ALL + " owned []", await("listed"));
        AlertDialog dialog = restoreWith(earlier);
        // Restoring with the earlier user's code lists again, now with that user's purchase, and
        // closes the restore dialog.
        assertEquals(ALL + " owned [no_ads]", await("listed"));
        assertFalse(dialog.isShowing());
    }

    AlertDialog restoreWith(String code) {
        unity.restore();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void restoreWithEmptyEntryOnlyToasts() throws Exception {
        init();
        await("listed");
        String user = Manager.getInstance().userStore.user;
        // A blank entry counts as empty: only a toast is shown and the stored user stays the same.
        restoreWith(" ");
        assertEquals("请输入用户码", ShadowToast.getTextOfLatestToast());
        assertEquals(user, Manager.getInstance().userStore.user);
    }

    @Test
    public void failedRequestReportsError() throws Exception {
        server.stop();
        init();
        // The server is stopped before init, so the listing request fails; more than six
        // characters means the message after "error " is not empty.
        assertTrue(await("error").length() > 6);
    }

    @Test
    public void productParseFormatsPriceDiscountAndTotal() throws Exception {
        Product plain = Product.parse(new JSONObject("{\"id\":\"a\",\"title\":\"A\",\"price\":1999}"));
        Product cut = Product.parse(new JSONObject("{\"id\":\"b\",\"title\":\"B\",\"price\":1999,\"discount\":500}"));
        // Prices are in hundredths, so 1999 formats as ￥19.99; with no discount field the discount
        // shows as 0 and the total equals the price.
        assertEquals("￥19.99 0 ￥19.99", plain.price + " " + plain.discount + " " + plain.total);
        // A discount of 500 shows as 5.00, and the total is 1999 − 500 = 1499, shown as ￥14.99.
        assertEquals("￥19.99 5.00 ￥14.99", cut.price + " " + cut.discount + " " + cut.total);
    }

    @Test
    public void payRefusesUnknownAndOwnedProductsAndShowsDiscountRowAgain() throws Exception {
        init();
        await("listed");
        // Adding straight to the owned set makes coins_small count as bought without any payment.
        Manager.getInstance().ownedIds.add("coins_small");
        unity.pay("nothing");
        ShadowLooper.idleMainLooper();
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        unity.pay("coins_small");
        ShadowLooper.idleMainLooper();
        assertEquals("已经购买过了", ShadowToast.getTextOfLatestToast());
        // Both refusals stop before any method view is built.
        assertNull(Manager.getInstance().payMethodView);
        Manager.getInstance().ownedIds.clear();
        View root = payView("coins_small");
        // coins_small has no discount, so its discount row is hidden.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.sp_discount_info).getVisibility());
        root.findViewById(R.id.sp_pre_close).performClick();
        assertNull(root.getParent());
        // no_ads has a 3.00 discount, so opening it after the hidden row checks that the row is
        // made visible again.
        assertEquals(View.VISIBLE, payView("no_ads").findViewById(R.id.sp_discount_info).getVisibility());
    }

    /** Waits for the server's answer to a query that holds part, as the debug log shows it. */
    static void awaitAnswer(String part) throws Exception {
        // Old log lines are cleared so only answers logged after this call can match.
        ShadowLog.clear();
        awaitTrue(() -> ShadowLog.getLogsForTag("PPay").stream().anyMatch(l -> l.msg.startsWith("query") && l.msg.contains(part)));
    }

    @Test
    public void queriesAskAgainUntilPaidOnScanAndDeviceChannels() throws Exception {
        init();
        await("listed");
        PendingDialog pending = order(payView("coins_small"));
        pending.findViewById(R.id.scan_pay_paid).performClick();
        // An unpaid answer shows the query has run once before the order is paid.
        awaitAnswer("\"paid\":false");
        server.markPaid(server.lastOrder);
        // No second click is made, so this bought event proves the query keeps asking until the
        // server reports paid.
        assertEquals("bought coins_small", await("bought"));
        assertFalse(pending.isShowing());

        // Enabling all four methods makes method 4 selectable for the device channel.
        Manager.getInstance().setPayMethod(new int[]{1, 2, 3, 4});
        View root = payView("no_ads");
        ((RadioButton) root.findViewById(R.id.scanpay_method4)).setChecked(true);
        root.findViewById(R.id.scan_pay_next).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The device channel shows a plain loading dialog in place of the scan dialog with its QR
        // code.
        assertTrue(loading.isShowing() && !(loading instanceof PendingDialog));
        awaitAnswer("\"paid\":false");
        // The order url is handed to the system as a view intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + server.url + "/order/" + server.lastOrder,
                intent.getAction() + " " + intent.getDataString());
        assertEquals(4, Manager.getInstance().channel);
        // The loading dialog stays up and nothing is reported while the order is unpaid.
        assertTrue(loading.isShowing() && events.isEmpty());
        server.markPaid(server.lastOrder);
        assertEquals("bought no_ads", await("bought"));
        awaitTrue(() -> !loading.isShowing());
    }

    @Test
    public void cancelEndsQueryWithoutCallbackAndUnpaidQueryEndsInTime() throws Exception {
        init();
        await("listed");
        PendingDialog first = order(payView("coins_small"));
        first.findViewById(R.id.scan_pay_paid).performClick();
        awaitAnswer("\"paid\":false");
        // Cancelling while a query is running must end it without any callback.
        first.findViewById(R.id.scan_pay_cancel).performClick();
        // This marks the first, cancelled order paid, so any later bought event would come from a
        // query that should have ended.
        server.markPaid(server.lastOrder);
        PendingDialog later = order(payView("coins_big"));
        later.findViewById(R.id.scan_pay_paid).performClick();
        // Only the cancelled order was marked paid, so this paid answer concerns it, and still no
        // bought event follows.
        awaitAnswer("\"paid\":true");
        ShadowLooper.idleMainLooper();
        assertTrue(later.isShowing() && events.isEmpty());
        // The later order is never paid, so its dialog closes by itself once its query gives up,
        // again with no event.
        awaitTrue(() -> !later.isShowing());
        assertTrue(events.isEmpty());
        // Query entries are keyed by order id and channel joined with an underscore; the ended
        // query must no longer be in the map.
        assertFalse(Manager.getInstance().queries.containsKey(server.lastOrder + "_" + Manager.getInstance().channel));
    }
}
