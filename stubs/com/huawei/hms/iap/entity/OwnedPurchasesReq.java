/* Stand-in for HUAWEI IAP's OwnedPurchasesReq: the price type whose owned purchases are listed. */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {

	private int priceType;

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}
}
