/*
 * Bridges HUAWEI in-app purchases and app-update checks from this Unity activity to a Unity-side
 * IHuaweiClient. onCreate starts the shared IapHelper and an update check. Unity then calls
 * initIAP to install a HuaweiIAPHandler, after which buy, consume, getPurchases and queryProducts
 * hand off to IapHelper. Results come back two ways: through onActivityResult, for the payment and
 * sign-in screens IapHelper launches, or through IapHelper's task callbacks. Both paths post
 * action messages to the handler, which calls the client on the looper of the thread that ran
 * initIAP.
 */
package com.mellero.unity.huawei;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.unity3d.player.UnityPlayerActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

public class HuaweiActivity extends UnityPlayerActivity {

	public static final String TAG = "HuaweiActivity";

	interface IHuaweiClient {

		void OnIAPReady();

		void OnIAPFailed(String error);

		void OnIAPCancel();

		void OnIAPBought(String productId, boolean isFirst);

		void OnIAPDetailListed(ArrayList<IapHelper.ProductDetail> details);

		void OnIAPPurchasesListed(int type, ArrayList<String> result);

		void OnInBackground();
	}

	private IHuaweiClient client;
	/**
	 * Null until UpdateCallBack reports an update; checkUpdatePop passes it to the update dialog.
	 */
	private ApkUpgradeInfo apkUpgradeInfo;
	/**
	 * Created by initIAP; onActivityResult posts to it after a verified purchase or a cancel, so
	 * initIAP must run before a payment screen returns.
	 */
	private HuaweiIAPHandler iapHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "init IAPHelper");
		// Starts IapHelper's environment check before Unity has a client; if the check passes
		// first, setClient later sends IAPReady because the status is already CHECKED.
		IapHelper.getInstance().init(this);

		JosAppsClient appsClient = JosApps.getJosAppsClient(this);
		appsClient.init();
		// check for update
		JosApps.getAppUpdateClient(this).checkAppUpdate(this, new UpdateCallBack(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "Activity result " + requestCode);
		// 4002 is the request code IapHelper.doPurchase launches the payment screen with; without
		// an Intent nothing is parsed.
		if ((requestCode == 4002 || requestCode == 4001) && data != null) {
			PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
			switch (purchaseResultInfo.getReturnCode()) {
				case 0:
					// Called when the payment is successful and the data contains payment result information.
					String purchaseRecord = purchaseResultInfo.getInAppPurchaseData();

					String signature = purchaseResultInfo.getInAppDataSignature();
					String token = null;
					// If the purchase JSON fails to parse, productId stays empty and the isEmpty
					// test rejects the result before the signature is checked.
					String productId = "";
					int purchaseType = 0;
					try {
						InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseRecord);
						productId = inAppPurchaseData.getProductId();
						purchaseType = inAppPurchaseData.getPurchaseType();
						token = inAppPurchaseData.getPurchaseToken();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// verify signature of payment result.

					if (!TextUtils.isEmpty(productId) && CipherUtil.doCheck(purchaseRecord, signature, Key.getPublicKey())) {
						// HuaweiIAPHandler's Bought case reads back productId and new; true marks
						// a fresh purchase.
						Bundle bought = new Bundle();
						bought.putString("productId", productId);
						bought.putBoolean("new", true);
						// Only consumable purchases' tokens are stored, for a later
						// consume(productId).
						if (purchaseType == IapClient.PriceType.IN_APP_CONSUMABLE) {
							IapHelper.getInstance().onBought(productId, token);
						}
						iapHandler.handleActionWithData("Bought", bought);
					} else {
						// verify failed
						Log.d(TAG, "verify failed");
					}
					break;
				// Both codes re-list owned consumables, which reports any unconsumed order through
				// PurchaseListed and caches its token for consume.
				case -1:
				case 60051:
					// Residual order exists.
					IapHelper.getInstance().getPurchases(IapClient.PriceType.IN_APP_CONSUMABLE);
					break;
				case 60000:
					// The payment is canceled.
					Log.d(TAG, "user canceled");
					iapHandler.handleAction("IAPCancel");
					break;
				default:
					break;
			}
		}

		// 2001 is the sign-in request IapHelper starts when isEnvReady says the user is not logged
		// in; success replays the actions queued by that check.
		if (requestCode == 2001) {
			// Without an Intent the code stays 1 and lands in the default branch.
			int returnCode = 1;
			if (data != null) {
				returnCode = data.getIntExtra("returnCode", -1);
			}
			switch (returnCode) {
				// Returning here skips only the 4005 test below, which cannot match a 2001 result.
				case 60054:
					return;
				case 0:
					IapHelper.getInstance().onLogin();
					break;
				default:
					Log.d(TAG, "User cancel login");
					break;
			}
		}

		if (requestCode == 4005 && (data != null ? data.getIntExtra("returnCode", -1) : 1) != 0) {
			Log.d(TAG, "Login failed");
		}
	}

	public void initIAP(String publicKey, IHuaweiClient client) {
		// Delivery is bound to the calling thread's Looper, which must exist; every IHuaweiClient
		// callback runs on that thread.
		iapHandler = new HuaweiIAPHandler(client, Looper.myLooper());
		// Stored as a static on Key; signature checks in this code pass Key.getPublicKey() to
		// CipherUtil.doCheck.
		Key.publicKey = publicKey;
		this.client = client;
		Log.d(TAG, "initIAP " + client);
		// If the environment check already passed, setClient sends IAPReady at once, so a late
		// initIAP still gets the ready signal.
		IapHelper.getInstance().setClient(iapHandler);

	}

	public void consume(String productId) {
		IapHelper.getInstance().consume(productId);
	}

	public void getPurchases(int type) {
		IapHelper.getInstance().getPurchases(type);
	}

	public void queryProducts(ArrayList<String> ids, int type) {
		IapHelper.getInstance().queryProducts(ids, type);
	}

	public void buy(String productId) {
		IapHelper.getInstance().doPurchase(productId);
	}

	public void gotoMarket(final String url) {
		// Opens the URL only in the com.huawei.appmarket package, on the UI thread; any exception,
		// such as no app handling the Intent, is dropped.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					//指定包名
					intent.setPackage("com.huawei.appmarket");
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});

	}

	public void showLog(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Moves IAP events onto one looper; the action string in the message Bundle selects the
	 * callback, and for Bought, PurchaseListed and ProductsListed msg.obj carries the payload.
	 */
	class HuaweiIAPHandler extends Handler {

		private IHuaweiClient client;

		public HuaweiIAPHandler(IHuaweiClient client, Looper looper) {
			super(looper);
			this.client = client;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();


			// Senders must match these types: a Bundle for Bought and PurchaseListed, an ArrayList
			// of ProductDetail for ProductsListed; unknown actions are ignored.
			switch (data.getString("action")) {
				case "Error":
					client.OnIAPFailed(data.getString("error"));
					break;
				case "IAPReady":
					client.OnIAPReady();
					break;
				case "IAPCancel":
					client.OnIAPCancel();
					break;
				case "InBackground":
					client.OnInBackground();
					break;
				case "Bought":
					Bundle bought = (Bundle) msg.obj;
					client.OnIAPBought(bought.getString("productId"), bought.getBoolean("new"));
					break;
				case "PurchaseListed":
					Bundle purchases = (Bundle) msg.obj;
					ArrayList<String> purchaselist = new ArrayList<>();
					String[] ids = purchases.getStringArray("ids");
					for (int i = 0; i < ids.length; i++) {
						purchaselist.add(ids[i]);
					}
					client.OnIAPPurchasesListed(purchases.getInt("type"), purchaselist);
					break;
				case "ProductsListed":
					ArrayList<IapHelper.ProductDetail> products = (ArrayList<IapHelper.ProductDetail>) msg.obj;
					client.OnIAPDetailListed(products);
					break;
			}
		}

		public void handleAction(String action) {
			Message message = Message.obtain();
			Bundle data = new Bundle();
			data.putString("action", action);
			message.setData(data);
			sendMessage(message);
		}

		public void handleError(String error) {
			Message message = Message.obtain();
			Bundle data = new Bundle();
			data.putString("action", "Error");
			data.putString("error", error);
			message.setData(data);
			sendMessage(message);
		}

		/**
		 * The payload rides in msg.obj, not the Bundle, so the client receives the same object the
		 * sender built.
		 */
		public void handleActionWithData(String action, Object data) {
			Message message = Message.obtain();
			message.obj = data;
			Bundle bundle = new Bundle();
			bundle.putString("action", action);
			message.setData(bundle);
			sendMessage(message);
		}
	}

	public void checkUpdatePop(boolean forceUpdate) {
		JosApps.getAppUpdateClient(this).showUpdateDialog(this, apkUpgradeInfo, forceUpdate);
	}

	private static class UpdateCallBack implements CheckUpdateCallBack {

		private static final int DEFAULT_VALUE = 113322;
		private HuaweiActivity apiActivity;

		private UpdateCallBack(HuaweiActivity activity) {
			this.apiActivity = activity;
		}

		@Override
		public void onUpdateInfo(Intent intent) {
			if (intent != null) {
				// Missing extras read as DEFAULT_VALUE, which then appears in the log in place of
				// a real code.
				int intentStatus = intent.getIntExtra("status", DEFAULT_VALUE);
				int failcause = intent.getIntExtra("failcause", DEFAULT_VALUE);
				String failreason = intent.getStringExtra("failreason");
				Serializable info = intent.getSerializableExtra("updatesdk_update_info");
				// Only an ApkUpgradeInfo extra signals an update; it is stored before
				// checkUpdatePop so the dialog has data, and it is offered as not forced.
				if (info instanceof ApkUpgradeInfo) {
					apiActivity.showLog("There is a new update");
					apiActivity.apkUpgradeInfo = (ApkUpgradeInfo) info;
					apiActivity.checkUpdatePop(false);
				}
				apiActivity.showLog("onUpdateInfo status: " + intentStatus + ", rtnCode: " + failcause + ", rtnMessage: " + failreason);
			}
		}

		@Override
		public void onMarketInstallInfo(Intent intent) {
		}

		@Override
		public void onMarketStoreError(int i) {
		}

		@Override
		public void onUpdateStoreError(int i) {
		}
	}
}
