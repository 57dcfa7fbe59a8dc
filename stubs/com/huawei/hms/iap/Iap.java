/* Stand-in for HUAWEI IAP's Iap: hands out the store stand-in, IapClient. */
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {

	public static IapClient getIapClient(Activity activity) {
		return new IapClient(activity);
	}
}
