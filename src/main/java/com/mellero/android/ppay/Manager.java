/*
 * Holds the payment SDK's shared state in one lazily created instance and drives product listing,
 * purchase, consumption and restore. init must run first: it builds the loading dialog, sets
 * default methods, loads the request URL and secret from Config, stores the client, activity and
 * user store, then calls requestProducts. requestProducts posts a signed JSON body with OkHttp
 * and, on the network callback thread, refills products, ownedIds, productMap, methodIds and the
 * merchant name before calling IPayClient.onProductsListed. pay builds the method chooser on the
 * UI thread, while doQuery, onBought and queryFailed track running queries and close the pending
 * or loading dialog according to channel.
 */
package com.mellero.android.ppay;

import pay.sdk.scan.impl.CloseClickListener;
import pay.sdk.scan.impl.DismissRunnable;
import pay.sdk.scan.impl.LoadingDialog;
import pay.sdk.scan.impl.NextClickListener;
import pay.sdk.scan.impl.PayMethodView;
import pay.sdk.scan.impl.PayQuery;
import pay.sdk.scan.impl.PendingDialog;
import pay.sdk.scan.impl.RestoreDialog;
import pay.sdk.scan.impl.Signer;
import pay.sdk.scan.impl.UserStore;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Manager {
    /**
     * Created on the first getInstance call and reused by every later one.
     */
    public static Manager instance;
    /**
     * Set by init; while false, both log overloads write nothing.
     */
    public static boolean debug = false;
    public String appID;
    /**
     * Splits dialog handling: values below 3 use pendingDialog, 3 and above use the LoadingDialog
     * in dialog.
     */
    public int channel;
    /**
     * Weak so the SDK does not keep the activity alive; get() returns null once it has been
     * collected.
     */
    public WeakReference<Activity> activityRef;
    public String packageName;
    public List<Product> products;
    /**
     * Ids the server reported as owned; pay refuses them and consume removes one locally.
     */
    public List<String> ownedIds;
    /**
     * Keyed by product id and never cleared by requestProducts, so an id dropped from a later
     * listing stays here.
     */
    public Map<String, Product> productMap;
    public UserStore userStore;
    public IPayClient payClient;
    public PayMethodView payMethodView;
    public LoadingDialog dialog;
    /**
     * Running queries keyed by "identify_channel"; doQuery adds, queryFailed removes.
     */
    public Map<String, PayQuery> queries = new HashMap<>();
    /**
     * Default {1, 2} from init, replaced by setPayMethod or a server "methods" array; pay needs at
     * least one entry.
     */
    public int[] methodIds;
    public PendingDialog pendingDialog;
    /**
     * Replaced by the server's "mch" value whenever a listing response carries one.
     */
    public static String mchName = "示例商户";
    public final static String VERSION="1.0.0.2";

    public static Manager getInstance() {
        if (null == instance) {
            instance = new Manager();
        }
        return instance;
    }

    public static void log(String string) {
        log("PPay", string);
    }

    public static void log(String module, String string) {
        if (debug) {
            Log.d(module, string);
        }
    }


    /**
     * Returns null if the activity has been collected, so callers must check.
     */
    public Activity getActivity() {
        return activityRef.get();
    }

    public String getMCHName()
    {
        return mchName;
    }

    /**
     * The loading dialog is dismissed on the calling thread; only the toast is posted to the UI
     * thread.
     */
    public void onAliError(final String notice) {
        dialog.dismiss();
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activityRef.get(), notice, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 购买成功后的处理
     *
     * @param sign 从服务器返回的值，保存为用户标识
     */
    public void onBought(String productID, String sign) {

        // Channels below 3 close and forget the pending dialog; others close the shared loading
        // dialog.
        if (channel < 3) {
            if (null != pendingDialog) {
                pendingDialog.dismiss();
                pendingDialog = null;
            }
        } else {
            dialog.dismiss();
        }
        // Saved identifier is sent back as a4 by requestProducts when a user is also stored.
        userStore.setIdentifier(sign);
        log("购买成功 " + productID);
        // The client hears about the purchase on the calling thread, before the toast is shown.
        payClient.onBought(productID);
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activityRef.get(), R.string.scan_pay_success, Toast.LENGTH_LONG).show();
            }
        });

    }

    public void doQuery(String identify) {
        // For example identify "abc" on channel 2 gives "abc_2"; a repeat call with that key
        // returns without a new query.
        String key = identify+"_"+channel;
        if (queries.containsKey(key)) {
            return;
        }
        // The pending dialog is handed over only for channels below 3.
        PayQuery payQuery = new PayQuery(Signer.url, appID, identify, userStore.user, channel, channel < 3 ? pendingDialog : null);
        queries.put(key, payQuery);
    }

    /**
     * 查询失败后的处理
     *
     * @param identify 查询时候用的的支付标识
     * @param reason   原因
     */
    public void queryFailed(String identify, int reason) {
        // The same key as doQuery's, so the ended query is no longer held.
        String key = identify+"_"+channel;
        queries.remove(key);
        // Dismissal is posted to the pending dialog's own activity, so it runs on that UI thread.
        if (channel < 3 && pendingDialog != null) {
            pendingDialog.activityRef.get().runOnUiThread(new DismissRunnable(pendingDialog));
        }
        if (channel > 2) {
            dialog.dismiss();
        }
    }

    /**
     * 消耗商品，这将会从已购买列表中移除，这个消耗会异步进行
     */
    public void consume(String productID) {
        JSONObject jsonData = new JSONObject();
        // Removed before the request is sent, so the local list changes even if the server call
        // fails.
        ownedIds.remove(productID);
        log("try to consume "+productID);
        try {
            jsonData.put("a0", "6000");
            jsonData.put("p1", appID);
            jsonData.put("p2", userStore.user);
            jsonData.put("p3", productID);
            jsonData.put("ver", VERSION);
            // Signer.sign sees the object with the four fields and version already in place.
            jsonData.put("sign", Signer.sign(jsonData));
            String content = jsonData.toString();
            RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
            Request request = new Request.Builder().url(Signer.url).post(body).build();
            // A new client per call, bounding the whole call to 30 seconds.
            OkHttpClient client = new OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Runs on OkHttp's callback thread; network failures reach the client through
                    // onError.
                    android.util.Log.d("PPay", e.getLocalizedMessage());
                    payClient.onError(e.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read and discarded; the response content is not checked.
                    response.body().string();
                    log("received response " + response);
                }
            });
        } catch (Exception ex) {
            // Errors building the request are only logged, so the client is not told.
            log("error " + ex.getLocalizedMessage());
        }

    }

    /**
     * 购买productID所编码的相关商品
     */
    public void pay(final String productID) {
        //打开支付方式选择窗口
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checks run on the UI thread; an unknown id or an owned one only shows a toast.
                if (!productMap.containsKey(productID)) {
                    log("需要购买的商品 " + productID + " 不存在");
                    Toast.makeText(activityRef.get(), "商品不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Ids in ownedIds are treated as already purchased and cannot be bought again.
                if (ownedIds.contains(productID)) {
                    log("已经购买过了");
                    Toast.makeText(activityRef.get(), "已经购买过了", Toast.LENGTH_SHORT).show();
                    return;
                }
                // One view is kept and reused; its layout is inflated and wired only on the first
                // pay call.
                if (payMethodView == null) {
                    payMethodView = new PayMethodView();
                }
                PayMethodView view = payMethodView;
                Activity activity = activityRef.get();
                Product product = productMap.get(productID);
                // methods[0] is read below, so methodIds must not be empty here.
                int[] methods = methodIds;
                if (view.root == null) {
                    view.root = activity.getLayoutInflater().inflate(R.layout.pay_method_layout2, null);
                    view.titleView = view.root.findViewById(R.id.sp_pre_product_title);
                    view.priceView = view.root.findViewById(R.id.sp_pre_product_price);
                    view.discountView = view.root.findViewById(R.id.sp_pre_product_discount);
                    view.totalView = view.root.findViewById(R.id.sp_pre_product_total);
                    view.discountView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    view.methodGroup = view.root.findViewById(R.id.scan_pay_method);
                    view.discountInfo = view.root.findViewById(R.id.sp_discount_info);
                    view.root.findViewById(R.id.scan_pay_next).setOnClickListener(new NextClickListener(view));
                    view.root.findViewById(R.id.sp_pre_close).setOnClickListener(new CloseClickListener(view));
                }
                // Ids become strings to test containment; only rows 3 and 4 are toggled, e.g.
                // methods {1, 3} shows row 3, hides row 4 and checks scanpay_method1.
                List<String> methodList = new ArrayList<>();
                for (int method : methods) {
                    methodList.add(String.valueOf(method));
                }
                view.root.findViewById(R.id.scanpay_method3).setVisibility(methodList.contains("3") ? View.VISIBLE : View.GONE);
                view.root.findViewById(R.id.scanpay_method4).setVisibility(methodList.contains("4") ? View.VISIBLE : View.GONE);
                // 默认选中第一个支付方式
                ((RadioButton) view.root.findViewById(activity.getResources()
                        .getIdentifier("scanpay_method" + methods[0], "id", activity.getPackageName()))).setChecked(true);
                view.productId = product.id;
                // String equality means a product with no discount hides the discount row; the
                // reused view shows it again for a product with one.
                view.discountInfo.setVisibility(product.price.equals(product.total) ? View.INVISIBLE : View.VISIBLE);
                view.titleView.setText(product.title);
                view.priceView.setText(product.price);
                view.totalView.setText(product.total);
                view.discountView.setText(product.discount);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Laid over the activity's content, filling its width and height.
                activity.addContentView(view.root, params);
            }
        });
    }


    /**
     * 设定支付方式
     *
     * @param id 支付方式列表
     */
    public void setPayMethod(int[] id) {
        // A later listing response that includes "methods" replaces this, and init resets it to
        // {1, 2}.
        methodIds = id;
    }


    /**
     * Shows the restore dialog on the UI thread; its behaviour lives in RestoreDialog.
     */
    public void tryRestore() {
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RestoreDialog(activityRef.get()).show();
            }
        });
    }

    /**
     * 一定要在购买前调用这个方法，以确认一下情况，返回的数据里面会包含详情，这个回调函数的线程不在 UI 线程
     */
    public void init(Activity activity, String appID ,IPayClient payClient, int cID, boolean debug) {
        // A null activity returns before any field is set, so the other methods have no state to
        // use.
        if (activity == null) {
            android.util.Log.e("PPay", "Activity is null!!!");
            return;
        }
        dialog = new LoadingDialog(activity);
        // 默认支付方式
        methodIds = new int[]{1, 2};
        Config config = new Config();
        // Non-empty data must hold the URL and secret separated by a pipe, e.g. "u|s" gives url
        // "u" and secret "s"; empty data leaves Signer unchanged.
        String data = config.getConfig(activity, cID);
        if (!TextUtils.isEmpty(data)) {
            // TextUtils.split takes a regular expression, hence the escaped pipe.
            String[] parts = TextUtils.split(data, "\\|");
            Signer.secret = parts[1];
            Signer.url = parts[0];
        }
        Manager.debug = debug;
        log("支付运行在 调试模式下 。版本号："+VERSION);
        this.payClient = payClient;
        activityRef = new WeakReference<>(activity);
        userStore = new UserStore(activity);
        this.appID = appID;
        packageName = activity.getPackageName();
        // Fresh collections on each init, so a repeated init drops the earlier listing.
        products = new ArrayList<>();
        ownedIds = new ArrayList<>();
        productMap = new HashMap<>();
        log(String.format("appID=%s,package=%s", appID, packageName));
        // Called last because it reads appID, packageName, userStore and Signer.url set above.
        requestProducts();
    }

    /**
     * 从服务器请求商品列表，该方法会异步进行，执行完成后会回调 IPayClient.onProductsListed
     */
    public final void requestProducts() {
        String content;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("a0", "1");
            jsonData.put("a1", appID);
            jsonData.put("a2", packageName);
            jsonData.put("ver", VERSION);
            // The identifier is sent only together with a non-empty user.
            if (!TextUtils.isEmpty(userStore.user)) {
                jsonData.put("a3", userStore.user);
                if (!TextUtils.isEmpty(userStore.identifier)) {
                    jsonData.put("a4", userStore.identifier);
                }
            }
            // Signature is added after all other fields.
            jsonData.put("sign", Signer.sign(jsonData));
            content = jsonData.toString();
        } catch (Exception ex) {
            log("error " + ex.getLocalizedMessage());
            // A build failure returns without calling the client, so no listing or error arrives.
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
        Request request = new Request.Builder().url(Signer.url).post(body).build();
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread, so onProductsListed and onError are called off
                // the UI thread.
                String reply = response.body().string();
                log("Got response " + reply);
                try {
                    JSONObject result = new JSONObject(reply);
                    if (result.has("identifier")) {
                        // Identity values are stored before the product data is read.
                        userStore.setIdentifier(result.getString("identifier"));
                    }
                    if (result.has("user")) {
                        userStore.setUser(result.getString("user"));
                    }
                    if (result.has("mch"))
                    {
                        mchName = result.getString("mch");
                    }
                    // Earlier results are dropped first, so calling this again (restore) lists
                    // each product once while the map keeps one per id.
                    products.clear();
                    ownedIds.clear();
                    if (result.has("products")) {
                        JSONArray data = result.getJSONArray("products");
                        final int len = data.length();
                        for (int i = 0; i < len; i++) {
                            // Product.parse swallows its own errors, so a malformed entry is still
                            // added with the fields it failed to read left null.
                            Product product = Product.parse(data.getJSONObject(i));
                            productMap.put(product.id, product);
                            products.add(product);
                        }
                    }
                    if (result.has("ids")) {
                        JSONArray idArray = result.getJSONArray("ids");
                        final int len = idArray.length();
                        for (int i = 0; i < len; i++) {
                            ownedIds.add(idArray.getString(i));
                        }
                    }
                    if (result.has("methods")) {
                        JSONArray data = result.getJSONArray("methods");
                        final int len = data.length();
                        // The server array replaces methodIds whole; an empty array leaves it
                        // empty.
                        methodIds = new int[len];
                        for (int index = 0; index < len; index++) {
                            methodIds[index] = data.getInt(index);
                        }
                    }
                    // A parse error skips this callback and goes to onError instead.
                    if (payClient !=null)
                    {
                        payClient.onProductsListed(products,ownedIds);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // Any JSON error from the parsing above lands here instead of
                    // onProductsListed.
                    payClient.onError(exception.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                log("failed for " + e.getLocalizedMessage());
                // Network failures pass only the exception message to the client.
                payClient.onError(e.getLocalizedMessage());
            }
        });
    }
}
