/*
 * Robolectric tests for AdsConfig parsing, sponsor choice, saved counters and ConfigLoadCallback.
 * setUp resets AdsManager's statics and installs an AdsHandler whose client is a proxy that
 * records each callback name in calls. withAdapters gives every parsed sponsor a proxy adapter
 * that records "name.method" and answers readiness checks from the ready set. The tests assert on
 * the recorded call order and on the counters AdsConfig updates.
 */
package app.ads.sponsor;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import app.ads.csj.CsjAdManager;
import app.ads.gdt.AdManager;

import com.mellero.unity.ads.AdsManager;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsConfigTest {
    /**
     * Two enabled sponsors with empty settings, written with single quotes that parse turns into
     * double quotes.
     */
    static final String TWO = "{'status':'on','ads':{'a':{},'b':{}}}";
    final List<String> calls = new ArrayList<>();
    final Set<String> ready = new HashSet<>();
    Activity activity;
    AdsManager manager = new AdsManager();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        AdsManager.unityActivity = activity;
        AdsManager.instance = manager;
        // parse compares playedCount with a config's limits, so each test starts from a known
        // count of 1.
        AdsManager.playedCount = 1;
        AdsManager.canTrace = false;
        // Clearing the two ad managers' singletons keeps one test's state from reaching the next.
        AdManager.instance = null;
        CsjAdManager.instance = null;
        // Client callbacks pass through this handler on the main looper, so tests idle the looper
        // before reading calls.
        AdsManager.adsHandler = new AdsManager.AdsHandler((AdsManager.IAdsClient) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{AdsManager.IAdsClient.class},
                (p, m, args) -> calls.add(m.getName())), Looper.getMainLooper());
    }

    static AdsConfig parse(String json) {
        // Single quotes let the JSON be written inside Java strings without escapes.
        return AdsConfig.parse(json.replace('\'', '"'));
    }

    AdsConfig withAdapters(String json) {
        AdsConfig config = parse(json);
        for (AdsConfig.Sponsor sp : config.sponsors) {
            sp.adapter = (AdsConfig.AdAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{AdsConfig.AdAdapter.class}, (p, m, args) -> {
                        calls.add(sp.name + "." + m.getName());
                        return m.getReturnType() == boolean.class ? ready.contains(sp.name) : null;
                    });
        }
        // Installing the config on manager makes manager.showInterstitial and
        // manager.showRewardVideo choose from it.
        manager.adsConfig = config;
        return config;
    }

    @Test
    public void parseNormalisesWeightsWithPerFormatFallback() {
        // Weights are shares of the enabled sponsors' total: a weighs 1 and b weighs 3, so a gets
        // 1/4 = 0.25. Formats with no weight of their own fall back to that share. a's videoWeight
        // 3 out of 3+1 gives 0.75. c is off, so its 5 is not counted and its weight is 0.
        AdsConfig c = parse("{'status':'on','ads':{'a':{'weight':1,'videoWeight':3},"
                + "'b':{'weight':3,'videoWeight':1},'c':{'status':'off','weight':5}}}");
        AdsConfig.Sponsor a = c.sponsorsByName.get("a");
        assertTrue(c.enabled);
        assertEquals(0.25, a.weight, 1e-9);
        assertEquals(0.25, a.bannerWeight, 1e-9);
        assertEquals(0.25, a.splashWeight, 1e-9);
        assertEquals(0.25, a.interstitialWeight, 1e-9);
        assertEquals(0.75, a.videoWeight, 1e-9);
        assertEquals(0.25, c.sponsorsByName.get("b").videoWeight, 1e-9);
        assertFalse(c.sponsorsByName.get("c").enabled);
        assertEquals(0, c.sponsorsByName.get("c").weight, 0);
    }

    @Test
    public void parseDisablesWithoutStatusOrAdsAndWithinPlayLimit() {
        // A missing status, missing ads or an empty string each give a disabled config.
        assertFalse(parse("{'ads':{'a':{}}}").enabled);
        assertFalse(parse("{'status':'on'}").enabled);
        assertFalse(parse("").enabled);
        AdsManager.playedCount = 2;
        // With limits 2 the config stays off at playedCount 2 and turns on at 3, so it needs more
        // plays than the limit.
        assertFalse(parse("{'status':'on','limits':2,'ads':{'a':{}}}").enabled);
        AdsManager.playedCount = 3;
        assertTrue(parse("{'status':'on','limits':2,'ads':{'a':{}}}").enabled);
    }

    @Test
    public void showSplashPicksTheSponsorUnderItsShareElseTheFirstWeighted() {
        // A splashRatio of 0.6 puts a over its share, so b shows. Once b is over as well, no
        // sponsor is under its share, and the first weighted sponsor, a, shows.
        AdsConfig c = withAdapters(TWO);
        c.sponsorsByName.get("a").splashRatio = 0.6;
        c.showSplash();
        c.sponsorsByName.get("b").splashRatio = 0.6;
        c.showSplash();
        assertEquals(asList("b.showSplash", "a.showSplash"), calls);
        assertEquals(2, c.splashCount);
        // With the only sponsor off, no adapter is called; OnSplashComplete arrives through the
        // handler and so appears only after idling.
        withAdapters("{'status':'on','ads':{'a':{'status':'off'}}}").showSplash();
        ShadowLooper.idleMainLooper();
        assertEquals("OnSplashComplete", calls.get(2));
    }

    @Test
    public void showInterstitialAndVideoPickTheReadySponsorUnderItsShareElseTheFirstReady() {
        // a starts over its share on both formats, so the ready b shows; b's interstitialRatio
        // then reads 1.0, one of one shown. Once a is no longer ready, b is the first ready
        // sponsor and shows again.
        AdsConfig c = withAdapters(TWO);
        ready.addAll(asList("a", "b"));
        c.sponsorsByName.get("a").interstitialRatio = 1;
        c.sponsorsByName.get("a").videoRatio = 1;
        manager.showInterstitial();
        manager.showRewardVideo();
        assertEquals(1.0, c.sponsorsByName.get("b").interstitialRatio, 1e-9);
        ready.remove("a");
        manager.showInterstitial();
        manager.showRewardVideo();
        assertEquals(asList("b.showInterstitial", "b.showRewardVideo", "b.showInterstitial", "b.showRewardVideo"), shows());
        assertEquals(2, c.interstitialCount);
        assertEquals(2, c.videoCount);
    }

    List<String> shows() {
        List<String> shows = new ArrayList<>(calls);
        // Dropping the readiness checks leaves only the show calls, in order, for the assertion.
        shows.removeIf(s -> s.endsWith("isInterstitialReady") || s.endsWith("isRewardVideoReady"));
        return shows;
    }

    @Test
    public void savedCountsAreRestoredAndDriveTheBannerAndSplashChoice() throws Exception {
        // The sample config is read from a relative path, so the test must run from the project
        // directory.
        String json = new String(Files.readAllBytes(new File("stubs/standin/ads/ads-config.json").toPath()));
        // The first launch's config also had a sponsor that the next one no longer lists.
        AdsConfig first = AdsConfig.parse(json.replaceFirst("\"ads\": \\{", "\"ads\": {\"old\": {},"));
        // The inserted sponsor comes first, so restoring by name is tested when the next config no
        // longer lists it.
        assertEquals("old", first.sponsors.get(0).name);
        first.sponsorsByName.get("csj").bannerShown = 1;
        first.sponsorsByName.get("csj").splashShown = 1;
        first.sponsorsByName.get("gdt").videoShown = 2;
        first.bannerCount = first.splashCount = 1;
        first.videoCount = 2;
        first.saveData();
        AdsConfig next = AdsConfig.parse(json);
        // init restores the counts that saveData stored. csj's banner ratio 1/1 and gdt's video
        // ratio 2/2 both come back as 1.0. After idling, gdt shows the splash, because csj already
        // holds the only one, and splashCount rises to 2.
        next.init();
        ShadowLooper.idleMainLooper();
        assertEquals(1.0, next.sponsorsByName.get("csj").bannerRatio, 1e-9);
        assertEquals(1.0, next.sponsorsByName.get("gdt").videoRatio, 1e-9);
        assertEquals(2, next.videoCount);
        assertEquals("gdt", next.selectedSponsor.name);
        assertEquals(1, next.sponsorsByName.get("gdt").splashShown);
        assertEquals(2, next.splashCount);
    }

    @Test
    public void configLoadAppliesOnlyTheFirstConfigAndCachesOnlyEnabledOnes() throws Exception {
        // The callback is driven directly with built responses, without a network. The first
        // reply, status off, still completes the splash and becomes manager.adsConfig, but it is
        // not cached. With hasAdsConfig set, a later enabled reply leaves the applied config as it
        // is, yet is written verbatim to adsConfig.txt.
        ConfigLoadCallback callback = new ConfigLoadCallback(manager);
        File cache = new File(activity.getFilesDir(), "adsConfig.txt");
        callback.onResponse(null, response("{\"status\":\"off\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals(asList("OnSplashComplete"), calls);
        assertFalse(manager.adsConfig.enabled);
        assertFalse(cache.exists());
        AdsConfig first = manager.adsConfig;
        manager.hasAdsConfig = true;
        String on = "{\"status\":\"on\",\"ads\":{\"a\":{}}}";
        callback.onResponse(null, response(on));
        assertSame(first, manager.adsConfig);
        assertEquals(on, new String(Files.readAllBytes(cache.toPath())));
    }

    /**
     * OkHttp's Response.Builder requires a request, protocol, code and message before build, so a
     * minimal 200 OK response sets all four.
     */
    static Response response(String body) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }
}
