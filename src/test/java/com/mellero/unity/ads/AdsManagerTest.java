/*
 * Tests AdsManager against a local config server, once per ad sponsor in most tests, with the
 * bundled JSON config edited per case. config() switches the other sponsor off, serve() writes the
 * config to a temp file and serves it, and init() builds a fresh activity and AdsManager after
 * clearing both SDK singletons and the recorded events. Unless the url is the dead one, init()
 * also deletes the cached config, saved counts and play count, so a dead-url init acts as a
 * relaunch that must use what the last run cached. splash() and cached() bring a manager to the
 * point where ads can be shown, and every client callback is recorded by name.
 */
package com.mellero.unity.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ads.csj.CsjAdManager;
import app.ads.gdt.AdManager;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.ads.AdsConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * Each sponsor's test run keeps only that sponsor on, since config() turns the other off.
     */
    static final String[] SPONSORS = {"csj", "gdt"};
    final List<String> events = new ArrayList<>();
    Activity activity;

    @Test
    public void initShowsTheSponsorsSplashAfterAskingPermissions() throws Exception {
        for (String sp : SPONSORS) {
            AdsManager ads = init(serve(config(sp)), true);
            assertNotNull(ads.loadingView);
            ShadowActivity sa = shadowOf(activity);
            // The permission request comes after the config download, so the test polls until the
            // request has been started.
            await(50, () -> sa.peekNextStartedActivityForResult() != null);
            Intent request = sa.getNextStartedActivityForResult().intent;
            // The request names three permissions.
            assertEquals(3, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").length);
            sa.receiveResult(request, Activity.RESULT_OK, null);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Two views sit in the content area while the splash runs, and no callback has fired
            // yet.
            assertEquals(sp, 2, content().getChildCount());
            assertEquals(sp, asList(), events);
            await(50, () -> events.contains("OnSplashComplete"));
            assertNull(ads.loadingView);
            assertEquals(sp, 0, content().getChildCount());
            // Each splash raises the sponsor's shown count, and the fetched config is cached to a
            // file for the next launch.
            assertEquals(1, ads.adsConfig.sponsorsByName.get(sp).splashShown);
            assertTrue(new File(activity.getFilesDir(), "adsConfig.txt").exists());
        }
    }

    @Test
    public void nextLaunchAppliesTheCachedConfigAndSplashesTheSponsorUnderItsShare() throws Exception {
        // The unedited config keeps both sponsors on, so the choice between them is left to
        // AdsManager.
        String url = serve(new JSONObject(read(new File("stubs/standin/ads/ads-config.json"))));
        assertEquals(1, splash(url).adsConfig.sponsorsByName.get("csj").splashShown);
        // The dead url fails, so this launch can only use the config cached by the first, and the
        // kept play count shows it as the second launch.
        AdsManager ads = init(deadUrl(), false);
        assertEquals(2, AdsManager.playedCount);
        assertTrue(ads.hasAdsConfig);
        await(50, () -> events.contains("OnSplashComplete"));
        // On the second launch the splash goes to gdt, not the sponsor shown first.
        assertEquals(1, ads.adsConfig.sponsorsByName.get("gdt").splashShown);
    }

    @Test
    public void splashCompletesAtOnceWhenAdsCannotRun() throws Exception {
        // Cases that must skip the splash: an unreachable server, a config switched off, a config
        // with limits set to 5, and, added below, each sponsor with no splash id.
        List<String> urls = new ArrayList<>(asList(deadUrl(),
                serve(config("csj").put("status", "off")), serve(config("csj").put("limits", 5))));
        for (String sp : SPONSORS) {
            JSONObject c = config(sp);
            c.getJSONObject("ads").getJSONObject(sp).put("splashId", "");
            urls.add(serve(c));
        }
        for (String url : urls) {
            init(url, false);
            // A step of 0 never advances the main looper's clock, so completion cannot rely on any
            // delayed task.
            await(0, () -> events.contains("OnSplashComplete"));
        }
        // A landscape screen with a valid config must also complete and leave nothing on screen.
        RuntimeEnvironment.setQualifiers("land");
        init(serve(config("gdt")), false);
        await(50, () -> events.contains("OnSplashComplete"));
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void cacheAdsPreloadsAfterTwoSeconds() throws Exception {
        for (String sp : SPONSORS) {
            AdsManager ads = splash(serve(config(sp)));
            ads.cacheAds();
            // Nothing is ready at 1990 ms and both are ready 10 ms later, so preloading starts
            // exactly two seconds after cacheAds.
            ShadowLooper.idleMainLooper(1990, TimeUnit.MILLISECONDS);
            assertFalse(sp, ads.isInterstitialReady() || ads.isRewardVideoReady());
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            assertTrue(sp, ads.isInterstitialReady() && ads.isRewardVideoReady());
        }
    }

    @Test
    public void showInterstitialOrFullScreenShowsThenClosesAndSavesCounts() throws Exception {
        for (String mode : new String[]{"csj", "gdt", "csj/interstitial", "gdt/unifiedInterstitial"}) {
            String sp = mode.substring(0, 3);
            JSONObject c = config(sp);
            if (mode.length() > 3) {
                // Clearing the interstitial id and giving a full screen id with one cached video
                // makes the sponsor fall back to full screen video.
                c.getJSONObject("ads").getJSONObject(sp).put(mode.substring(4), "")
                        .put("fullscreen", "standin-full").put("cachedFullscreens", 1);
            }
            cached(serve(c)).showInterstitial();
            ShadowLooper.idleMainLooper();
            assertEquals(mode, asList("OnInterstitialShow", "OnInterstitialClosed"), shown());
            // Each test starts with deleted data files, so one show saves an interstitial count of
            // 1.
            assertEquals(1, saved().getInt("interstitial"));
            // The fallback flag on the sponsor's SDK singleton is set only in the two full screen
            // cases.
            assertEquals(mode, mode.length() > 3, sp.equals("csj")
                    ? CsjAdManager.instance.useFullScreenVideo : AdManager.instance.fullscreenMode);
        }
    }

    @Test
    public void showRewardVideoShowsRewardsThenClosesAndSavesCounts() throws Exception {
        for (String sp : SPONSORS) {
            cached(serve(config(sp))).showRewardVideo();
            ShadowLooper.idleMainLooper();
            // A rewarded show reports show, reward and close in that order and saves a video count
            // of 1.
            assertEquals(sp, asList("OnRewardedShow", "OnRewarded", "OnRewardedClosed"), shown());
            assertEquals(1, saved().getInt("video"));
        }
    }

    @Test
    public void bannerAppearsMovesHidesAndIsRemoved() throws Exception {
        for (String sp : SPONSORS) {
            AdsManager ads = splash(serve(config(sp)));
            // Position 0 places the banner at the top and position 1 at the bottom.
            ads.showBanner(0, 1f);
            ShadowLooper.idleMainLooper();
            View banner = content().getChildAt(0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
            assertEquals(sp, Gravity.TOP, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
            ads.setBannerPosition(1);
            ShadowLooper.idleMainLooper();
            assertEquals(sp, Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
            // At the bottom the banner's lower edge meets the content area's height.
            assertEquals(sp, content().getHeight(), banner.getBottom());
            ads.hideBanner(true);
            ShadowLooper.idleMainLooper();
            assertEquals(sp, View.GONE, banner.getVisibility());
            ads.hideBanner(false);
            ShadowLooper.idleMainLooper();
            assertEquals(sp, View.VISIBLE, banner.getVisibility());
            ads.removeBanner();
            // Thirty virtual seconds are idled so a removal that runs later still takes effect
            // before the check.
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            assertNull(sp, banner.getParent());
            assertEquals(sp, 0, content().getChildCount());
            // From the game's thread, a banner shown after a move or a removal can still be removed.
            for (boolean removeFirst : new boolean[]{false, true}) {
                // These calls run on a thread other than the main one, as calls from the game do,
                // so the manager has to post them to the UI in order.
                Thread game = new Thread(() -> {
                    if (removeFirst) ads.removeBanner(); else ads.setBannerPosition(1);
                    ads.showBanner(0, 1f);
                });
                game.start();
                game.join();
                ShadowLooper.idleMainLooper();
                ads.removeBanner();
                ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
                assertEquals(sp + removeFirst, 0, content().getChildCount());
            }
            // removeBanner then showBanner from the game's thread leaves only the new banner.
            ads.showBanner(0, 1f);
            ShadowLooper.idleMainLooper();
            View old = content().getChildAt(0);
            Thread game = new Thread(() -> {
                ads.removeBanner();
                ads.showBanner(1, 0.5f);
            });
            game.start();
            game.join();
            ShadowLooper.idleMainLooper();
            // Remove then show on the game thread must leave exactly one banner, a new one, placed
            // at the bottom as the second call asked.
            assertEquals(sp, 1, content().getChildCount());
            assertNotSame(sp, old, content().getChildAt(0));
            params = (FrameLayout.LayoutParams) content().getChildAt(0).getLayoutParams();
            assertEquals(sp, Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        }
    }

    @Test
    public void screenOrientationCallbackComesOneSecondLater() throws Exception {
        AdsManager ads = splash(serve(config("csj")));
        final boolean[] called = {false};
        AdsManager.requestScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, () -> called[0] = true);
        // The callback has not run at 999 ms and runs at 1000 ms, so it is delayed by one second.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertFalse(called[0]);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(called[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(ads.isAppBackground());
    }

    @Test
    public void failedGdtLoadReportsError() throws Exception {
        JSONObject c = config("gdt");
        // An empty app id makes gdt's loads fail, reported once for each ad type.
        c.getJSONObject("ads").getJSONObject("gdt").put("appId", "");
        splash(serve(c)).cacheAds();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(events.toString(), events.containsAll(asList(
                "OnError:Interstitial no interstitial ad", "OnError:Video no reward video ad")));
    }

    AdsManager cached(String url) throws Exception {
        AdsManager ads = splash(url);
        ads.cacheAds();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Load and splash events are cleared so callers see only what their show call adds.
        events.clear();
        return ads;
    }

    AdsManager splash(String url) throws Exception {
        AdsManager ads = init(url, false);
        await(50, () -> events.contains("OnSplashComplete"));
        return ads;
    }

    /** As the game does on a new launch; the files are kept only when the url is dead. */
    AdsManager init(String url, boolean canTrace) {
        // Clearing both SDK singletons makes each sponsor start as on a fresh launch.
        AdManager.instance = null;
        CsjAdManager.instance = null;
        events.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The suffix matches deadUrl(), the only url that keeps cached files and play counts.
        if (!url.endsWith(":1/?")) {
            activity.deleteFile("adsConfig.txt");
            activity.deleteFile("adsData.txt");
            activity.getSharedPreferences("papo_ads_playcount", 0).edit().clear().commit();
        }
        AdsManager ads = new AdsManager();
        ads.init(activity, client, canTrace, "android", true, 1, url);
        return ads;
    }

    static JSONObject config(String sponsor) throws Exception {
        JSONObject c = new JSONObject(read(new File("stubs/standin/ads/ads-config.json")));
        // Switches off the sponsor not named, so only the named one can serve ads.
        c.getJSONObject("ads").getJSONObject(sponsor.equals("csj") ? "gdt" : "csj").put("status", "off");
        return c;
    }

    static String serve(JSONObject config) throws Exception {
        File file = File.createTempFile("ads-config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.toString().getBytes("UTF-8"));
        return AdsConfigServer.start(file.getPath());
    }

    static String deadUrl() {
        // Port 1 on localhost is used as an address where the config request fails.
        return "http://127.0.0.1:1/?";
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    JSONObject saved() throws Exception {
        return new JSONObject(read(new File(activity.getFilesDir(), "adsData.txt")));
    }

    ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    List<String> shown() {
        List<String> shown = new ArrayList<>(events);
        // Load notices are dropped because they can land between show events in the recorded list.
        shown.removeIf(e -> e.startsWith("OnAdLoaded"));
        return shown;
    }

    /** Waits for OkHttp's thread, idling the main looper stepMs at a time. */
    static void await(long stepMs, BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of a virtual step plus 10 ms of real sleep, so a request on OkHttp's
        // thread has real time to finish.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    final AdsManager.IAdsClient client = new AdsManager.IAdsClient() {
        public void OnPrivacyClosed() { events.add("OnPrivacyClosed"); }
        public void OnSplashComplete() { events.add("OnSplashComplete"); }
        public void OnRewarded() { events.add("OnRewarded"); }
        public void OnRewardedClosed() { events.add("OnRewardedClosed"); }
        public void OnRewardedShow() { events.add("OnRewardedShow"); }
        public void OnInterstitialClosed() { events.add("OnInterstitialClosed"); }
        public void OnInterstitialShow() { events.add("OnInterstitialShow"); }
        // Load and error events carry their detail after a colon, which the tests match as whole
        // strings.
        public void OnAdLoaded(String type) { events.add("OnAdLoaded:" + type); }
        public void OnError(String error) { events.add("OnError:" + error); }
    };
}
