/* Stand-in for HUAWEI IAP's ConsumeOwnedPurchaseReq: the token of the purchase to consume. */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {

	private String purchaseToken;

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
}
