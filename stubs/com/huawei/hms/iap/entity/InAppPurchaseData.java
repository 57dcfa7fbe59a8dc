/* Stand-in for HUAWEI IAP's InAppPurchaseData: one purchase's data, parsed from its JSON (JSONException on bad JSON). */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {

	private final JSONObject json;

	public InAppPurchaseData(String data) throws JSONException {
		json = new JSONObject(data);
	}

	public String getProductId() {
		return json.optString("productId");
	}

	public int getPurchaseType() {
		return json.optInt("purchaseType");
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public int getPurchaseState() {
		return json.optInt("purchaseState");
	}
}
