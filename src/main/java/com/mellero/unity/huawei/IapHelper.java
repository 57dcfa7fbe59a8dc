/*
 * Wraps the HMS IapClient in one shared instance that runs purchase, listing, product-query and
 * consume tasks and reports outcomes to a HuaweiActivity.HuaweiIAPHandler. init must run first: it
 * allocates every collection and starts an isEnvReady check. That check sets supportStatus to
 * CHECKED, sets it to NOT_SUPPORT for an unsupported region, or queues a pending action and
 * launches sign-in. Once the status is NOT_SUPPORT, getPurchases, queryProducts and doPurchase
 * return at once. queryProducts records which ids are consumable or non-consumable, which
 * doPurchase needs to pick a price type, and consumable purchase tokens go into purchaseDataMap
 * for consume.
 */
package com.mellero.unity.huawei;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class IapHelper {

	private static final String TAG = "HuaweiIAP";

	/**
	 * Inner, non-static class, so each instance belongs to the IapHelper that built it; price is
	 * copied as the string ProductInfo.getPrice returns.
	 */
	class ProductDetail {
		public String productId;
		public int productType;
		public String price;

		public ProductDetail(int productType, String productId, String price) {
			this.productType = productType;
			this.productId = productId;
			this.price = price;
		}
	}


	/**
	 * UNKNOWN until the environment check answers; only NOT_SUPPORT blocks requests, so calls made
	 * while UNKNOWN still go to mClient.
	 */
	public enum SupportStatus {
		UNKNOWN, CHECKED, NOT_SUPPORT
	}

	private IapClient mClient;

	private final String ACTION_CHECK_SUPPORT = "checkSupport";
	private final String ACTION_QUERY_PRODUCTS = "queryProducts";

	/**
	 * Filled from queryProducts results and cleared only when init reallocates them, so an id may
	 * repeat across queries; doPurchase only tests membership.
	 */
	private ArrayList<String> nonconsumeIds;
	private ArrayList<String> consumeIds;
	private ArrayList<String> subsIds;

	private SupportStatus supportStatus;

	private Activity activity;
	/**
	 * Actions waiting on a HUAWEI ID sign-in; onLogin replays and then clears them.
	 */
	private ArrayList<String> pendingActions;

	private static IapHelper instance;
	/**
	 * Null until setClient; result callbacks post through it.
	 */
	private HuaweiActivity.HuaweiIAPHandler client;

	/**
	 * Maps a consumable product id to its latest purchase token; a later put for the same id
	 * replaces the earlier token.
	 */
	private Map<String, String> purchaseDataMap;

	/**
	 * Created lazily on first call; every caller shares this one instance, so state set by init
	 * carries over until init runs again.
	 */
	public static IapHelper getInstance() {
		if (instance == null) {
			instance = new IapHelper();
		}
		return instance;
	}

	public void init(Activity activity) {
		nonconsumeIds = new ArrayList<>();
		purchaseDataMap = new HashMap<>();
		consumeIds = new ArrayList<>();
		subsIds = new ArrayList<>();

		this.activity = activity;
		pendingActions = new ArrayList<>();
		supportStatus = SupportStatus.UNKNOWN;
		// Must come after the assignments above, since it reads activity at once and its callbacks
		// use pendingActions and supportStatus.
		isBillingSupported();
	}

	public void onBought(String productId, String token) {
		purchaseDataMap.put(productId, token);
	}

	/**
	 * Runs when the sign-in screen from request 2001 returns success; it marks support as checked
	 * and, for a queued checkSupport, sends IAPReady through onBillingSupportChecked.
	 */
	public void onLogin() {
		supportStatus = SupportStatus.CHECKED;
		for (String action : pendingActions) {
			switch (action) {
				case ACTION_CHECK_SUPPORT:
					onBillingSupportChecked();
					break;
				case ACTION_QUERY_PRODUCTS:
					break;
			}
		}
		pendingActions.clear();
	}

	/**
	 * Covers a check that finished before the handler existed: onBillingSupportChecked then found
	 * client null, so IAPReady is sent here instead.
	 */
	public void setClient(HuaweiActivity.HuaweiIAPHandler client) {
		this.client = client;
		if (supportStatus == SupportStatus.CHECKED) {
			client.handleAction("IAPReady");
		}
	}

	public void onBillingSupportChecked() {
		Log.d(TAG, "billing supported checked " + client);

		supportStatus = SupportStatus.CHECKED;
		if (client != null) {
			client.handleAction("IAPReady");
		}
	}

	/**
	 * Only entries whose signature verifies and whose purchase state is 0 are reported; for
	 * consumables their tokens are also cached so consume can find them.
	 */
	public void getPurchases(final int type) {
		if (supportStatus == SupportStatus.NOT_SUPPORT) {
			return;
		}
		OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
		ownedPurchasesReq.setPriceType(type);
		Task<OwnedPurchasesResult> task =
				mClient.obtainOwnedPurchases(ownedPurchasesReq);
		task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
			@Override
			public void onSuccess(OwnedPurchasesResult result) {
				// Obtain the execution result.
				if (result != null && result.getInAppPurchaseDataList() != null) {
					ArrayList<String> purchaseItems = new ArrayList<>();
					for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
						String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
						// Signatures are read at the same index as the data list, so the two lists
						// must line up.
						String signature = result.getInAppSignature().get(i);
						// Use the public key of your app to verify the signature (signature) of InAppPurchaseData.
						boolean checkSign = CipherUtil.doCheck(inAppPurchaseData, signature, Key.getPublicKey());
						if (checkSign) {
							try {
								InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
								if (inAppPurchaseDataBean.getPurchaseState() == 0) {
									purchaseItems.add(inAppPurchaseDataBean.getProductId());

									if (type == IapClient.PriceType.IN_APP_CONSUMABLE) {
										purchaseDataMap.put(inAppPurchaseDataBean.getProductId(), inAppPurchaseDataBean.getPurchaseToken());
									}
								}
							} catch (JSONException e) {
							}
						} else {
							Log.d(TAG, "verified failed ");
						}
					}

					Bundle data = new Bundle();
					// An empty array is still sent when no entry passes, so a non-null data list
					// always produces a PurchaseListed message.
					String[] array = purchaseItems.toArray(new String[purchaseItems.size()]);
					data.putInt("type", type);
					data.putStringArray("ids", array);
					client.handleActionWithData("PurchaseListed", data);
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Processing logic when the API call fails
				if (e instanceof IapApiException) {
					IapApiException apiException = (IapApiException) e;
					Log.d(TAG, "getPurchases failed " + apiException.getStatusCode());
				}
			}
		});
	}


	/**
	 * Each returned product is sorted into consumeIds or nonconsumeIds by its own price type,
	 * which doPurchase later relies on.
	 */
	public void queryProducts(final ArrayList<String> ids, final int type) {
		if (supportStatus == SupportStatus.NOT_SUPPORT) {
			return;
		}
		ProductInfoReq req = new ProductInfoReq();
		// priceType: 0: consumable; 1: non-consumable; 2: subscription
		req.setPriceType(type);
		req.setProductIds(ids);

		// call obtainProducInfo asynchronously to get details of products
		Task<ProductInfoResult> task = mClient.obtainProductInfo(req);
		task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
			@Override
			public void onSuccess(ProductInfoResult result) {
				// Obtain the result for querying product information.
				if (result == null) {
					return;
				}
				// A non-zero return code is only logged; no ProductsListed is sent, so the client
				// gets no callback in that case.
				if (result.getReturnCode() != 0) {
					Log.d(TAG, "Query products info failed " + result.getErrMsg());
					return;
				}
				List<ProductInfo> productList = result.getProductInfoList();
				ArrayList<ProductDetail> products = new ArrayList<>();
				for (ProductInfo product : productList) {
					if (product.getPriceType() == IapClient.PriceType.IN_APP_NONCONSUMABLE) {
						nonconsumeIds.add(product.getProductId());
					} else if (product.getPriceType() == IapClient.PriceType.IN_APP_CONSUMABLE) {
						consumeIds.add(product.getProductId());
					}
					products.add(new ProductDetail(product.getPriceType(), product.getProductId(), product.getPrice()));
				}
				client.handleActionWithData("ProductsListed", products);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Handle the error.
				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
				if (e instanceof IapApiException) {
					IapApiException apiException = (IapApiException) e;
					Log.d(TAG, "queryPurchase failed with error " + apiException.getStatusCode());
				}
			}
		});
	}

	/**
	 * Creates mClient, which every other request uses, then checks the environment; success goes
	 * straight to onBillingSupportChecked.
	 */
	private void isBillingSupported() {
		Log.d(TAG, "check billing");
		mClient = Iap.getIapClient(activity);
		Task<IsEnvReadyResult> task = mClient.isEnvReady();
		task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
			@Override
			public void onSuccess(IsEnvReadyResult result) {
				onBillingSupportChecked();
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof IapApiException) {
					IapApiException apiException = (IapApiException) e;
					Status status = apiException.getStatus();
					int statusCode = status.getStatusCode();
					Log.d("isBillingSupported", "returnCode: " + statusCode);
					// Only 60050 and 60054 change state; any other code, or a non-API exception,
					// leaves supportStatus UNKNOWN, so later requests are still attempted.
					if (statusCode == 60050) {
						// Not logged in: let the user sign in with a HUAWEI ID.
						pendingActions.add(ACTION_CHECK_SUPPORT);
						// Launches sign-in with request code 2001, which
						// HuaweiActivity.onActivityResult turns into onLogin on success.
						if (status.hasResolution()) {
							try {
								status.startResolutionForResult(activity, 2001);
							} catch (Exception exp) {
								exp.printStackTrace();
							}
						}

					} else if (statusCode == 60054) {
						// The current country or region does not support HUAWEI IAP.
						supportStatus = SupportStatus.NOT_SUPPORT;
						Toast.makeText(activity, "not support in this country", Toast.LENGTH_SHORT).show();
					}
				} else {
					Log.e(TAG, e.getMessage());
				}
			}
		});
	}

	/**
	 * Handle exceptions when calling startResolutionForResult to launch an activity
	 *
	 */
	private void startResolutionForResult(Status status, int reqCode) {
		if (status == null) {
			Log.e(TAG, "status is null");
			return;
		}

		// Logs instead of throwing when the status is null, has no resolution, or the launch
		// fails.
		if (status.hasResolution()) {
			try {
				status.startResolutionForResult(activity, reqCode);
			} catch (IntentSender.SendIntentException exp) {
				Log.e(TAG, exp.getMessage());
			}
		} else {
			Log.e(TAG, "intent is null");
		}
	}

	public void doPurchase(String productId) {
		if (supportStatus == SupportStatus.NOT_SUPPORT) {
			return;
		}
		PurchaseIntentReq purchaseIntentReq = new PurchaseIntentReq();
		// priceType: 0：consumable; 1: non-consumable; 2: subscription
		purchaseIntentReq.setProductId(productId);
		// An id not seen in any product query defaults to a subscription, so queryProducts
		// should run before buying consumables or non-consumables.
		purchaseIntentReq.setPriceType(consumeIds.contains(productId) ? IapClient.PriceType.IN_APP_CONSUMABLE
				: nonconsumeIds.contains(productId) ? IapClient.PriceType.IN_APP_NONCONSUMABLE : IapClient.PriceType.IN_APP_SUBSCRIPTION);
		Task<PurchaseIntentResult> task = mClient.createPurchaseIntent(purchaseIntentReq);
		task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
			@Override
			public void onSuccess(PurchaseIntentResult result) {
				// A null result or a status without a resolution ends quietly, and the client
				// hears nothing.
				if (result == null) {
					return;
				}
				// obtain the payment result
				Status status = result.getStatus();
				if (status.hasResolution()) {
					try {
						// Request code 4002 sends the payment screen's result to
						// HuaweiActivity.onActivityResult, which verifies and reports the
						// purchase.
						status.startResolutionForResult(activity, 4002);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof IapApiException) {
					IapApiException apiException = (IapApiException) e;
					int returnCode = apiException.getStatusCode();
					Log.d(TAG, "getBuyIntent return Code " + returnCode);
				} else {
					//其他外部错误
					Log.e(TAG, e.getMessage());
				}
			}
		});
	}

	public void consume(String productId) {
		// Works only for ids whose token was cached by a verified purchase or a consumable
		// listing; unknown ids and empty tokens return without a request.
		if (!purchaseDataMap.containsKey(productId)) {
			return;
		}
		ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
		String token = purchaseDataMap.get(productId);
		if (TextUtils.isEmpty(token)) {
			return;
		}
		req.setPurchaseToken(token);
		Task<ConsumeOwnedPurchaseResult> task = mClient.consumeOwnedPurchase(req);
		task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
			@Override
			public void onSuccess(ConsumeOwnedPurchaseResult result) {
				// Both outcomes are only logged; no client callback follows.
				Log.d(TAG, "Consume success");
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (e instanceof IapApiException) {
					IapApiException apiException = (IapApiException) e;
					Log.d(TAG, "Consume purchase failed. return code " + apiException.getStatusCode());
				} else {
					Log.d(TAG, "Consume failed with error " + e.getLocalizedMessage());
				}
			}
		});
	}
}
