/* Stand-in for HUAWEI IAP's IsEnvReadyResult: the environment check's result (nothing in it is read). */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
