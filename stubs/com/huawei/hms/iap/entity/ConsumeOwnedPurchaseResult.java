/* Stand-in for HUAWEI IAP's ConsumeOwnedPurchaseResult: a consume's result (nothing in it is read). */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
