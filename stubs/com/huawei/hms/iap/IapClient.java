/*
 * Stand-in for HUAWEI IAP's IapClient: a store that answers unpaid. The environment is ready
 * (a test may set signedIn to false to get the sign-in resolution); products come from the
 * catalogue file CATALOGUE (read from the working directory); nothing is owned until a test's own
 * addPurchase call, and the store cannot sign, so an owned purchase's signature is empty; every
 * purchase intent resolves to StoreActivity, which answers canceled.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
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
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class IapClient {

	public interface PriceType {
		int IN_APP_CONSUMABLE = 0;
		int IN_APP_NONCONSUMABLE = 1;
		int IN_APP_SUBSCRIPTION = 2;
	}

	public static final String CATALOGUE = "stubs/com/huawei/hms/iap/catalogue.json";

	/** False: the player is not signed in, so isEnvReady fails with 60050 and a sign-in page. */
	public static boolean signedIn = true;

	/** Owned purchases, purchase token to purchase data JSON. */
	private static final Map<String, String> owned = new LinkedHashMap<>();

	private final Activity activity;

	IapClient(Activity activity) {
		this.activity = activity;
	}

	/** For tests only: the player now owns productId; returns the purchase token. */
	public static String addPurchase(String productId, int priceType) {
		String token = UUID.randomUUID().toString();
		owned.put(token, String.format(Locale.ROOT, "{\"productId\":%s,\"purchaseType\":%d,\"purchaseToken\":\"%s\",\"purchaseState\":0}",
				JSONObject.quote(productId), priceType, token));
		return token;
	}

	public Task<IsEnvReadyResult> isEnvReady() {
		if (signedIn) {
			return new Task<>(new IsEnvReadyResult(), null);
		}
		return new Task<>(null, new IapApiException(new Status(60050, new Intent(activity, StoreActivity.class))));
	}

	public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
		List<ProductInfo> products = new ArrayList<>();
		try {
			JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(Paths.get(CATALOGUE)), StandardCharsets.UTF_8));
			for (int i = 0; i < catalogue.length(); i++) {
				JSONObject p = catalogue.getJSONObject(i);
				if (p.getInt("priceType") == req.getPriceType() && req.getProductIds().contains(p.getString("productId"))) {
					products.add(new ProductInfo(p.getString("productId"), p.getInt("priceType"), p.getString("price")));
				}
			}
		} catch (Exception e) {
			return new Task<>(null, e);
		}
		return new Task<>(new ProductInfoResult(0, "", products), null);
	}

	public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
		List<String> data = new ArrayList<>();
		List<String> signatures = new ArrayList<>();
		try {
			for (String purchase : owned.values()) {
				if (new InAppPurchaseData(purchase).getPurchaseType() == req.getPriceType()) {
					data.add(purchase);
					// An empty signature, where the real store signs each purchase's data.
					// Verification therefore rejects every owned purchase.
					signatures.add("");
				}
			}
		} catch (Exception e) {
			return new Task<>(null, e);
		}
		return new Task<>(new OwnedPurchasesResult(data, signatures), null);
	}

	/** The checkout page's Intent names the product and price type asked for. */
	public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
		Intent checkout = new Intent(activity, StoreActivity.class)
				.putExtra("productId", req.getProductId()).putExtra("priceType", req.getPriceType());
		return new Task<>(new PurchaseIntentResult(new Status(0, checkout)), null);
	}

	/** Reads the page's answer: extras returnCode, inAppPurchaseData and inAppDataSignature. */
	public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
		return new PurchaseResultInfo(data.getIntExtra("returnCode", 1),
				data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
	}

	/** Succeeds for the token of an owned purchase, which it then no longer owns; else status 1. */
	public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
		if (owned.remove(req.getPurchaseToken()) != null) {
			return new Task<>(new ConsumeOwnedPurchaseResult(), null);
		}
		return new Task<>(null, new IapApiException(new Status(1, null)));
	}
}
