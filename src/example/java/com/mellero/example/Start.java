/*
 * Runs a single Robolectric test that drives the plug-ins end to end, and main runs it through
 * JUnitCore. The test starts two local HTTP servers and points the plug-ins at them. It launches
 * PrivacyActivity, clicks agree, builds the UnityPlayerActivity that was started, and calls
 * AdsManager.init and then UnityManager.init on it. Callbacks arrive only after main-looper work,
 * so each waiting step idles the looper through idleUntil until a flag set by a callback flips.
 * Last, HuaweiActivity.initIAP is called by reflection with a proxy client, and the pay server is
 * stopped.
 */
package com.mellero.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.mellero.android.ppay.Product;
import com.mellero.android.ppay.UnityManager;
import com.mellero.android.privacy.PrivacyActivity;
import com.mellero.android.privacy.R;
import com.mellero.unity.ads.AdsManager;
import com.mellero.unity.huawei.HuaweiActivity;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ads.AdsConfigServer;
import standin.pay.PayServer;

/**
 * The start example: plays the host's part (Android launching the launcher, the Unity game script calling the
 * plug-ins) under Robolectric, and prints what the player sees and every callback the plug-ins send to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status lets a calling script tell a pass (0) from a failure (1), after every
        // failure's stack trace has been printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Idles the main looper (in steps of looper time and a little real time) until done holds, for at most 20 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // done is checked before each round, so a condition that already holds costs no idling.
        // 400 rounds of 50 ms looper time give the 20 s bound, and the 10 ms sleep gives work on
        // other threads real time to post its results. When the bound runs out the loop just
        // returns, and the caller goes on without failing.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        // 1. The stand-in servers on 127.0.0.1, and the settings that point the plug-ins at them.
        String adsUrl = AdsConfigServer.start("stubs/standin/ads/ads-config.json");
        // The property value joins the server URL and the same secret string with '|', so the pay
        // plug-in signs requests with the secret the server expects.
        PayServer payServer = PayServer.start("papo-secret");
        System.setProperty("ppay.config.1", payServer.url + "|papo-secret");
        System.out.println("ads config server: " + adsUrl);
        System.out.println("pay server: " + payServer.url);

        // 2. Android launches the launcher: the consent gate.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), PrivacyActivity.class.getName());
        // setup() moves the activity through create, start and resume; idling the main looper then
        // runs whatever it posted, so ShadowDialog holds the consent dialog by the next line.
        Activity gate = Robolectric.buildActivity(PrivacyActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog consent = ShadowDialog.getLatestDialog();
        System.out.println("Consent dialog: " + ((TextView) consent.findViewById(R.id.privacy_content)).getText());
        System.out.println("Buttons: [" + ((TextView) consent.findViewById(R.id.privacy_disagree)).getText() + "] ["
                + ((TextView) consent.findViewById(R.id.privacy_ok)).getText() + "]");

        // 3. The player taps agree; the game activity starts and the Unity game script calls the plug-ins.
        consent.findViewById(R.id.privacy_ok).performClick();
        ShadowLooper.idleMainLooper();
        // The intent recorded by the click names the game activity, and it is reused unchanged to
        // build that activity below.
        Intent game = shadowOf(gate).getNextStartedActivity();
        shadowOf(gate).getNextStartedActivityForResult();
        System.out.println("Agree -> starts " + game.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class, game).setup().get();

        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // read, because captured locals must be effectively final.
        final boolean[] splashDone = {false};
        // Each callback only prints its name and arguments, so the output shows the order in which
        // the ads plug-in reports to the game; only OnSplashComplete ends a wait.
        AdsManager.IAdsClient adsClient = new AdsManager.IAdsClient() {
            public void OnPrivacyClosed() { System.out.println("OnPrivacyClosed"); }
            public void OnSplashComplete() { System.out.println("OnSplashComplete"); splashDone[0] = true; }
            public void OnRewarded() { System.out.println("OnRewarded"); }
            public void OnRewardedClosed() { System.out.println("OnRewardedClosed"); }
            public void OnRewardedShow() { System.out.println("OnRewardedShow"); }
            public void OnInterstitialClosed() { System.out.println("OnInterstitialClosed"); }
            public void OnInterstitialShow() { System.out.println("OnInterstitialShow"); }
            public void OnAdLoaded(String type) { System.out.println("OnAdLoaded " + type); }
            public void OnError(String error) { System.out.println("OnError " + error); }
        };
        AdsManager ads = new AdsManager();
        // The last argument is the local config server's URL, and the orientation asked for is
        // portrait.
        ads.init(activity, adsClient, true, "android", true, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, adsUrl);
        // The player grants the permissions that the ads plug-in asks for.
        ShadowActivity shadow = shadowOf(activity);
        // The permission request shows up as an activity started for a result; the if below still
        // copes when none is ever recorded within the bound.
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        if (shadow.peekNextStartedActivityForResult() != null) {
            Intent request = shadow.getNextStartedActivityForResult().intent;
            System.out.println("Permissions asked: " + Arrays.toString(
                    request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            // Replying RESULT_OK with no data plays the player's grant back to the activity that
            // asked.
            shadow.receiveResult(request, Activity.RESULT_OK, null);
        }
        idleUntil(() -> splashDone[0]);
        // This is read after the splash completed, so the config's selected sponsor is the one
        // that showed it.
        System.out.println("Splash shown by: " + ads.adsConfig.selectedSponsor.name);

        final boolean[] listed = {false};
        // listed flips only when the product list arrives, and the wait below depends on that.
        new UnityManager().init(activity, "papotowncountries", new UnityManager.UnityPayClient() {
            @Override
            public void OnProductsListed(List<Product> products, List<String> ownedIds) {
                // Each product is printed with its price, discount and total as the plug-in
                // formats them, followed by the ids this user already owns.
                for (Product p : products) {
                    System.out.println("OnProductsListed " + p.id + " " + p.title + " price " + p.price
                            + " discount " + p.discount + " total " + p.total);
                }
                System.out.println("OnProductsListed owned " + ownedIds);
                listed[0] = true;
            }
            @Override
            public void OnBought(String id) { System.out.println("OnBought " + id); }
            @Override
            public void OnError(String error) { System.out.println("OnError " + error); }
        }, 1, true);
        idleUntil(() -> listed[0]);

        // 4. The HUAWEI build's game activity; the game hears back through a proxy, as Unity's AndroidJavaProxy does.
        Class<?> type = Class.forName("com.mellero.unity.huawei.HuaweiActivity$IHuaweiClient");
        // The proxy implements an interface found by name at run time. Calls to Object's own
        // methods go to the test instance, so equals, hashCode and toString behave normally. Every
        // other call prints its name and arguments and returns null.
        Object client = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(this, a);
            }
            System.out.println(m.getName() + (a == null ? "" : " " + Arrays.toString(a)));
            return null;
        });
        // This activity is built without an intent, unlike the game activity above.
        HuaweiActivity huawei = Robolectric.buildActivity(HuaweiActivity.class).setup().get();
        // Any Base64 X.509 key: the stand-in store signs nothing, so no purchase passes the check.
        String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmM0fhFc1oH47Ow4fg+sjpAtUuhonRg2tThhBXf6juIQwcwkIm+/mSo0IGDegBUNt8dmky6cAx3PK6safPZo57rMncIlm3UZLjXFw4QvK7F/XJ1xIMiDIPayDr0WAzmIPKM1yRrW4UCIM9+6DeXY2T5HkdMGhnjQ8i4AMYIZuH6rgGlQtChReCIlbP2OU4WhHKdEdDvaOLOoAJu6lf4wj0cepSB/M+7pGP6cRE4fBRHGIcFXWWvMsPHRf8fHsGAqj//Hc0qF0esZQJpMxymVbnNtb4PPU15JN505Lp4uxr3ktteiPZBKYsR1KfMEgCNmpwo+uJW7paEDP4oMqyi+neQIDAQAB";
        // initIAP is looked up with the proxy's interface type as its parameter type, as a caller
        // that knows the class only at run time would; it stores the key that purchase signature
        // checks read.
        HuaweiActivity.class.getMethod("initIAP", String.class, type).invoke(huawei, publicKey, client);
        ShadowLooper.idleMainLooper();
        // The final idle runs anything initIAP queued on the looper before the server goes away.
        payServer.stop();
    }
}
