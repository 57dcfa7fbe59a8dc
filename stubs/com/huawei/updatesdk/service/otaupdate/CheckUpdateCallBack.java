/* Stand-in for HUAWEI update SDK's CheckUpdateCallBack: hears the update check's answer. */
package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

public interface CheckUpdateCallBack {

	void onUpdateInfo(Intent intent);

	void onMarketInstallInfo(Intent intent);

	void onMarketStoreError(int i);

	void onUpdateStoreError(int i);
}
