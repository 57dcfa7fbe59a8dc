package com.mellero.unity.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.StoreActivity;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HuaweiActivityTest {

	/** Base64 X.509 RSA key over a random modulus: no private key exists, so nothing passes the check. */
	static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmM0fhFc1oH47Ow4fg+sjpAtUuhonRg2tThhBXf6juIQwcwkIm+/mSo0IGDegBUNt8dmky6cAx3PK6safPZo57rMncIlm3UZLjXFw4QvK7F/XJ1xIMiDIPayDr0WAzmIPKM1yRrW4UCIM9+6DeXY2T5HkdMGhnjQ8i4AMYIZuH6rgGlQtChReCIlbP2OU4WhHKdEdDvaOLOoAJu6lf4wj0cepSB/M+7pGP6cRE4fBRHGIcFXWWvMsPHRf8fHsGAqj//Hc0qF0esZQJpMxymVbnNtb4PPU15JN505Lp4uxr3ktteiPZBKYsR1KfMEgCNmpwo+uJW7paEDP4oMqyi+neQIDAQAB";
	/**
	 * A consumable purchase (purchaseType 0) of coins_small with token t1, in the shape
	 * IapClient.addPurchase writes.
	 */
	static final String DATA = "{\"productId\":\"coins_small\",\"purchaseType\":0,\"purchaseToken\":\"t1\",\"purchaseState\":0}";
	/**
	 * A well-formed Base64 signature of 256 zero bytes, which the check must still reject.
	 */
	static final String TAMPERED = Base64.encodeToString(new byte[256], Base64.NO_WRAP);

	/**
	 * Each callback appends one line here in call order, so tests clear it after start to drop the
	 * Ready from initIAP.
	 */
	final List<String> heard = new ArrayList<>();
	final HuaweiActivity.IHuaweiClient client = new HuaweiActivity.IHuaweiClient() {
		public void OnIAPReady() { heard.add("Ready"); }
		public void OnIAPFailed(String error) { heard.add("Failed " + error); }
		public void OnIAPCancel() { heard.add("Cancel"); }
		public void OnIAPBought(String productId, boolean isFirst) { heard.add("Bought " + productId + " " + isFirst); }
		public void OnIAPDetailListed(ArrayList<IapHelper.ProductDetail> details) {
			// One entry per product as id, type and price, e.g. "coins_small 0 ¥6.00".
			for (IapHelper.ProductDetail d : details) heard.add(d.productId + " " + d.productType + " " + d.price);
		}
		public void OnIAPPurchasesListed(int type, ArrayList<String> result) { heard.add("Purchases " + type + " " + result); }
		public void OnInBackground() { heard.add("Background"); }
	};

	@Before
	public void reset() {
		// The flag is static in IapClient, so it is reset here; a test that wants the sign-in page
		// sets it false before start.
		IapClient.signedIn = true;
		// Cleared so that an update offered by one test does not reach later tests.
		AppUpdateClient.offered = null;
	}

	HuaweiActivity start() {
		// setup runs the activity through create, start and resume, so anything it does on
		// creation has already run before initIAP.
		HuaweiActivity a = Robolectric.buildActivity(HuaweiActivity.class).setup().get();
		a.initIAP(KEY, client);
		// Runs what was posted to the main looper, so Ready, or nothing when signed out, is in
		// heard on return.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Plays Android's part: returns answer (or, when null, the store page's own answer) to the page's starter. */
	static int answer(HuaweiActivity a, Intent answer) {
		// Takes the next page the activity started for a result, e.g. the sign-in page or the
		// checkout.
		ShadowActivity.IntentForResult page = shadowOf(a).getNextStartedActivityForResult();
		int code = Activity.RESULT_OK;
		if (answer == null) {
			ShadowActivity store = shadowOf(Robolectric.buildActivity(StoreActivity.class, page.intent).setup().get());
			code = store.getResultCode();
			answer = store.getResultIntent();
		}
		// Delivers the result to the activity under the request code it used for that Intent.
		shadowOf(a).receiveResult(page.intent, code, answer);
		ShadowLooper.idleMainLooper();
		// Returned so that tests can check the request code, e.g. 2001 for sign-in and 4002 for
		// checkout.
		return page.requestCode;
	}

	static Intent paid(String data, String signature) {
		// The three extras that parsePurchaseResultInfoFromIntent reads, with returnCode 0.
		return new Intent().putExtra("returnCode", 0).putExtra("inAppPurchaseData", data).putExtra("inAppDataSignature", signature);
	}

	@Test
	public void startShowsTheOfferedUpdate() {
		AppUpdateClient.offered = new ApkUpgradeInfo();
		start();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void initIapAfterTheCheckIsReady() {
		start();
		assertEquals(Arrays.asList("Ready"), heard);
	}

	@Test
	public void queryProductsListsTheCatalogueOfThatType() {
		HuaweiActivity a = start();
		heard.clear();
		a.queryProducts(new ArrayList<>(Arrays.asList("coins_small", "unlock_all", "none")), 0);
		ShadowLooper.idleMainLooper();
		// The query asks for type 0, so only coins_small comes back, with the catalogue's price
		// string.
		assertEquals(Arrays.asList("coins_small 0 ¥6.00"), heard);
	}

	@Test
	public void buyEndsCanceledByTheUnpaidStore() {
		HuaweiActivity a = start();
		a.queryProducts(new ArrayList<>(Arrays.asList("coins_small")), 0);
		ShadowLooper.idleMainLooper();
		heard.clear();
		a.buy("coins_small");
		assertEquals(4002, answer(a, null));
		assertEquals(Arrays.asList("Cancel"), heard);
	}

	@Test
	public void buyChoosesThePriceTypeFromTheQueries() {
		HuaweiActivity a = start();
		a.queryProducts(new ArrayList<>(Arrays.asList("coins_small")), 0);
		a.queryProducts(new ArrayList<>(Arrays.asList("unlock_all")), 1);
		List<String> ids = Arrays.asList("coins_small", "unlock_all", "unknown");
		// Each id's price type follows the query that listed it: coins_small gives 0 and
		// unlock_all gives 1, while the never-queried id must give 2, so the loop index doubles as
		// the expected type.
		for (int type = 0; type < 3; type++) {
			a.buy(ids.get(type));
			assertEquals(type, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("priceType", -1));
		}
	}

	@Test
	public void getPurchasesListsOnlyVerifiedOnes() {
		IapClient.addPurchase("unlock_all", 1);
		HuaweiActivity a = start();
		heard.clear();
		a.getPurchases(1);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Purchases 1 []"), heard);
	}

	@Test
	public void boughtThenConsumeSpendsTheKeptToken() {
		HuaweiActivity a = start();
		heard.clear();
		Bundle bought = new Bundle();
		bought.putString("productId", "coins_small");
		bought.putBoolean("new", true);
		// Calls the handler directly with the productId and new keys; the client must hear "Bought
		// coins_small true".
		a.new HuaweiIAPHandler(client, Looper.getMainLooper()).handleActionWithData("Bought", bought);
		// Gives IapHelper a token the store really owns, so that the consume below can spend it.
		IapHelper.getInstance().onBought("coins_small", IapClient.addPurchase("coins_small", 0));
		a.consume("coins_small");
		// An id with no kept token must log nothing, so exactly one Consume line is expected.
		a.consume("unknown");
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Bought coins_small true"), heard);
		assertEquals(Arrays.asList("Consume success"), consumeLogs());
	}

	static List<String> consumeLogs() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HuaweiIAP")) {
			// Keeps only lines starting with Consume, so other HuaweiIAP logs do not affect the
			// comparison.
			if (item.msg.startsWith("Consume")) out.add(item.msg);
		}
		return out;
	}

	@Test
	public void gotoMarketOpensAppGallery() {
		HuaweiActivity a = start();
		a.gotoMarket("appmarket://details?id=com.mellero.apps.papotowncountries");
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals("com.huawei.appmarket", intent.getPackage());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("appmarket://details?id=com.mellero.apps.papotowncountries", intent.getDataString());
	}

	@Test
	public void signInThenReady() {
		// With this flag false, isEnvReady fails with 60050 and a sign-in Intent, so start must
		// leave heard empty.
		IapClient.signedIn = false;
		HuaweiActivity a = start();
		assertTrue(heard.isEmpty());
		// Answering the sign-in page with returnCode 0 must bring Ready.
		assertEquals(2001, answer(a, new Intent().putExtra("returnCode", 0)));
		assertEquals(Arrays.asList("Ready"), heard);
	}

	@Test
	public void signInCanceledIsNotReady() {
		IapClient.signedIn = false;
		HuaweiActivity a = start();
		// The store page answers canceled, and the client must hear nothing, not even Failed.
		answer(a, null);
		assertTrue(heard.isEmpty());
	}

	@Test
	public void signatureCheckRefusesTamperedOrMalformed() {
		// The three cases are a signature that does not verify, text that is not Base64, and a key
		// that cannot be read; each must give false rather than throw.
		assertFalse(CipherUtil.doCheck(DATA, TAMPERED, KEY));
		assertFalse(CipherUtil.doCheck(DATA, "not base64!", KEY));
		assertFalse(CipherUtil.doCheck(DATA, TAMPERED, "not a key"));
	}

	@Test
	public void purchaseResultBranches() {
		HuaweiActivity a = start();
		heard.clear();
		a.onActivityResult(4002, Activity.RESULT_OK, paid(DATA, TAMPERED));
		a.onActivityResult(4002, Activity.RESULT_OK, paid("not json", TAMPERED));
		// Neither rejected result may have kept a token for coins_small, so this consume must log
		// nothing.
		a.consume("coins_small");
		a.onActivityResult(4002, Activity.RESULT_OK, new Intent().putExtra("returnCode", 60051));
		ShadowLooper.idleMainLooper();
		// Across the three results, the client hears only one empty type-0 purchase list.
		assertEquals(Arrays.asList("Purchases 0 []"), heard);
		assertTrue(consumeLogs().isEmpty());
	}
}
