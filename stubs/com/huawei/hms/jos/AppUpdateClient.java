/*
 * Stand-in for HUAWEI JOS's AppUpdateClient: the update check answers "no update" (status 0)
 * unless a test sets offered, then it answers status 1 with that upgrade info; the update dialog
 * is a plain AlertDialog.
 */
package com.huawei.hms.jos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {

	public static ApkUpgradeInfo offered;

	public void checkAppUpdate(Activity activity, CheckUpdateCallBack callBack) {
		Intent answer = new Intent().putExtra("status", offered == null ? 0 : 1);
		callBack.onUpdateInfo(offered == null ? answer : answer.putExtra("updatesdk_update_info", offered));
	}

	public void showUpdateDialog(Activity activity, ApkUpgradeInfo info, boolean forceUpdate) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setMessage("A new version is available.")
				.setPositiveButton("Update", null).setCancelable(!forceUpdate);
		if (!forceUpdate) {
			dialog.setNegativeButton("Later", null);
		}
		dialog.show();
	}
}
