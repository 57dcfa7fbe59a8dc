/*
 * Stand-in for the HUAWEI store's pages that a Status resolves to (checkout, HUAWEI ID sign-in):
 * the store answers unpaid, so the page answers canceled (returnCode 60000) at once.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("returnCode", 60000));
		finish();
	}
}
