/*
 * Turns a JSON ads configuration into a list of sponsors with per-format weights, then picks which
 * sponsor serves each ad. Each sponsor's share of past shows is compared with its weight, so the
 * sponsor that is behind gets the next turn. The calls run in order: parse, then init. Init runs
 * on the UI thread: it creates adapters, restores show counts from the private file adsData.txt,
 * computes the ratios and picks selectedSponsor. It then either requests missing permissions or
 * calls showSplash. showSplash records each splash it starts and rewrites the counts file through
 * saveData.
 */
package app.ads.sponsor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import app.ads.csj.CsjAdManager;
import app.ads.gdt.AdManager;

import com.mellero.unity.ads.AdsManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed as the permission callback from init when some runtime permissions are still missing.
 */
public class AdsConfig implements AdsManager.PermissionCallback {

    public interface AdAdapter {
        void hideBanner(boolean hide);

        void showSplash();

        void setBannerPosition(int position);

        void showInterstitial();

        void cacheAds();

        /**
         * Receives the sponsor's own JSON string; returning false makes AdsConfig.init disable
         * that sponsor.
         */
        boolean init(String config);

        boolean isRewardVideoReady();

        boolean isInterstitialReady();

        void showRewardVideo();

        void removeBanner();

        void showBanner(int position, float widthRatio);
    }

    /**
     * One ad network entry: its raw config, its weight per format, and per format the number of
     * shows and their share of all shows.
     */
    public static class Sponsor
    {
        public String configJson;
        public String name;
        public boolean enabled;
        public AdAdapter adapter;


        /**
         * After AdsConfig.parse, each weight is this sponsor's fraction of the enabled sponsors'
         * total for that format; for example, raw weights 3 and 1 become 0.75 and 0.25.
         */
        public double weight;
        public double splashWeight;
        /**
         * Fraction of all recorded splashes this sponsor served, set in init and compared with
         * splashWeight when choosing a splash sponsor.
         */
        public double splashRatio;
        public int splashShown;
        public double interstitialWeight;
        public double interstitialRatio;
        public int interstitialShown;
        public double videoWeight;
        public double videoRatio;
        public int videoShown;
        public double bannerWeight;
        public double bannerRatio;
        public int bannerShown;

        /**
         * A missing status leaves the sponsor enabled, and any status other than "on" disables it.
         * An enabled sponsor's weight defaults to 1, and each format weight defaults to that
         * weight. For example, {"weight":2,"videoWeight":0} gives banner, interstitial and splash
         * 2 and video 0. Invalid JSON throws before enabled is set, so the sponsor stays disabled
         * with all weights 0 but keeps its name and configJson.
         */
        public static void parseConfig(Sponsor sponsor, String name, String configString)
        {
            sponsor.configJson = configString;
            sponsor.name = name;
            JSONObject adsConfig = null;
            try {
                adsConfig = new JSONObject(configString);
                sponsor.enabled = true;
                if(adsConfig.has("status")){
                    String status = adsConfig.getString("status");
                    sponsor.enabled = status.equals("on");
                }
                // Zeroes every weight so that a disabled sponsor adds nothing to the totals in
                // AdsConfig.parse.
                sponsor.weight = sponsor.splashWeight = sponsor.videoWeight = sponsor.interstitialWeight = sponsor.bannerWeight = 0;
                if(sponsor.enabled){
                    if(adsConfig.has("weight")){
                        sponsor.weight = adsConfig.getDouble("weight");
                    }else{
                        sponsor.weight = 1;
                    }
                    if(adsConfig.has("bannerWeight")){
                        sponsor.bannerWeight = adsConfig.getDouble("bannerWeight");
                    }else{
                        sponsor.bannerWeight = sponsor.weight;
                    }
                    if(adsConfig.has("interstitialWeight")){
                        sponsor.interstitialWeight = adsConfig.getDouble("interstitialWeight");
                    }else{
                        sponsor.interstitialWeight = sponsor.weight;
                    }
                    if(adsConfig.has("videoWeight")){
                        sponsor.videoWeight = adsConfig.getDouble("videoWeight");
                    }else{
                        sponsor.videoWeight = sponsor.weight;
                    }
                    if(adsConfig.has("splashWeight")){
                        sponsor.splashWeight = adsConfig.getDouble("splashWeight");
                    }else{
                        sponsor.splashWeight = sponsor.weight;
                    }
                }
            } catch (Exception e) {

            }
        }

        /**
         * Share of all banner shows this sponsor made; for example, 3 of 12 gives 0.25, and a
         * total of 0 gives 0 instead of dividing by zero.
         */
        public void updateBannerRatio(int total){
            if(total == 0){
                bannerRatio = 0;
            }else{
                bannerRatio = (double) bannerShown / total;
            }
        }
        public void updateInterstitialRatio(int total){
            if(total == 0){
                interstitialRatio = 0;
            }else{
                interstitialRatio = (double) interstitialShown / total;
            }
        }
        public void updateVideoRatio(int total){
            if(total == 0){
                videoRatio = 0;
            }else{
                videoRatio = (double) videoShown / total;
            }
        }
    }

    /**
     * Every sponsor, disabled ones included, in the order the ads object's keys iterate; selection
     * takes the first sponsor that qualifies, so this order settles ties.
     */
    public List<Sponsor> sponsors;
    /**
     * Lets init match saved counts to sponsors by name.
     */
    public Map<String,Sponsor> sponsorsByName;
    public boolean enabled;
    public int playLimit;
    /**
     * Totals across all sponsors, restored in init and used as the denominators for each sponsor's
     * ratios.
     */
    public int splashCount;
    public int interstitialCount;
    public int videoCount;
    public int bannerCount;
    /**
     * Banner sponsor chosen in init; it stays null when no enabled sponsor qualifies.
     */
    public Sponsor selectedSponsor;

    /**
     * Writes the counts as version 1. Each item's data array holds the order splash, interstitial,
     * video, banner, which init reads back by index.
     */
    public void saveData(){
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("version",1);
            jobj.put("splash",splashCount);
            jobj.put("interstitial",interstitialCount);
            jobj.put("video",videoCount);
            jobj.put("banner",bannerCount);
            JSONArray items = new JSONArray();
            // Disabled sponsors are left out, so their counts are dropped from the file on this
            // save.
            for (Sponsor sponsor:
                    sponsors) {
                if(!sponsor.enabled){
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("name",sponsor.name);
                JSONArray values = new JSONArray();
                values.put(sponsor.splashShown);
                values.put(sponsor.interstitialShown);
                values.put(sponsor.videoShown);
                values.put(sponsor.bannerShown);
                item.put("data",values);
                items.put(item);
            }
            jobj.put("items",items);
            // MODE_PRIVATE replaces the file's contents, so each save holds only the current
            // counts.
            FileOutputStream fos = AdsManager.unityActivity.openFileOutput("adsData.txt", Context.MODE_PRIVATE);
            Log.d("AdsUnity","save data "+jobj.toString());
            byte[] rep = jobj.toString().getBytes();
            fos.write(rep);
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Top-level status must be "on" and an ads object must map each sponsor name to its own
     * config; limits sets playLimit. After all sponsors are read, each enabled sponsor's weights
     * are divided by the per-format totals of enabled sponsors. Any parse error, including an
     * empty string, gives a disabled config.
     */
    public static AdsConfig parse(String config){
        Log.d("AdsUnity","parse config "+config);
        AdsConfig adsConfig = new AdsConfig();
        adsConfig.enabled = false;
        adsConfig.playLimit = 0;
        try {

            JSONObject jobj = new JSONObject(config);
            //开关状态
            if(jobj.has("status")){
                adsConfig.enabled = jobj.getString("status").equals("on");
                if(jobj.has("limits")){
                    adsConfig.playLimit = jobj.getInt("limits");
                }
                if(!jobj.has("ads")){
                    adsConfig.enabled = false;
                }else
                {
                    JSONObject ads = jobj.getJSONObject("ads");
                    adsConfig.sponsors = new ArrayList<>();
                    adsConfig.sponsorsByName = new HashMap<>();
                    Iterator<String> keys = ads.keys();
                    double totalWeight,totalBannerWeight,totalInterstitialWeight,totalVideoWeight,totalSplashWeight;
                    totalWeight=totalBannerWeight=totalInterstitialWeight=totalVideoWeight=totalSplashWeight=0;
                    while(keys.hasNext()){
                        String key = keys.next();
                        Sponsor sponsor = new Sponsor();
                        // Added and indexed even when disabled, so init can still restore its
                        // saved counts by name.
                        adsConfig.sponsors.add(sponsor);
                        Sponsor.parseConfig(sponsor,key,ads.getString(key));
                        adsConfig.sponsorsByName.put(sponsor.name,sponsor);
                        if(!sponsor.enabled){
                            continue;
                        }
                        totalWeight+=sponsor.weight;
                        totalBannerWeight += sponsor.bannerWeight;
                        totalInterstitialWeight += sponsor.interstitialWeight;
                        totalVideoWeight += sponsor.videoWeight;
                        totalSplashWeight += sponsor.splashWeight;
                    }
                    // Second pass, because the totals are only known once every sponsor has been
                    // read.
                    for (Sponsor item:
                            adsConfig.sponsors) {
                        if(!item.enabled){
                            continue;
                        }
                        item.weight /= totalWeight;
                        item.bannerWeight /= totalBannerWeight;
                        item.interstitialWeight /= totalInterstitialWeight;
                        item.videoWeight /= totalVideoWeight;
                        item.splashWeight /= totalSplashWeight;
                    }
                }
            }

        } catch (Exception e) {
            adsConfig.enabled = false;
        }
        // ads stay off until the played count exceeds the configured limit
        if(adsConfig.enabled){
            // For example, with limits 3, played counts from 0 to 3 leave ads off and a count of 4
            // keeps them on.
            if(adsConfig.playLimit >= AdsManager.playedCount){
                adsConfig.enabled = false;
            }
        }
        return adsConfig;
    }

    public void init(){
        // A disabled config still sends SplashComplete, so the splash flow moves on without ads.
        if(!enabled){
            Log.d("AdsSetting","setting is invalid");
            AdsManager.adsHandler.sendAction("SplashComplete");
            return;
        }
        Log.d("AdsSetting","adsetting init.....");
        // Adapter setup, loading counts, selection, and the permission request or splash all run
        // inside this Runnable on the UI thread.
        AdsManager.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Sponsor sponsor:
                     sponsors) {
                    if(sponsor.enabled) {
                        // Only the names csj and gdt get an adapter; any other enabled name keeps
                        // a null adapter and is disabled just below.
                        switch (sponsor.name) {
                            case "csj":
                                sponsor.adapter = CsjAdManager.getInstance();
                                break;
                            case "gdt":
                                sponsor.adapter = AdManager.getInstance();
                                break;
                        }
                        if (sponsor.adapter == null || !sponsor.adapter.init(sponsor.configJson)) {
                            sponsor.enabled = false;
                        }
                    }
                }
                // Counts start at zero, so a missing or unreadable data file leaves every ratio at
                // 0.
                splashCount = 0;
                interstitialCount = 0;
                videoCount = 0;
                bannerCount = 0;
                try{
                    FileInputStream fis = AdsManager.unityActivity.openFileInput("adsData.txt");
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    fis.close();
                    JSONObject jobj = new JSONObject(new String(buffer));
                    Log.d("AdsSetting",new String(buffer));
                    // Only a version 1 file is applied.
                    if(jobj.getInt("version") == 1){
                        splashCount = jobj.getInt("splash");
                        bannerCount = jobj.getInt("banner");
                        interstitialCount = jobj.getInt("interstitial");
                        videoCount = jobj.getInt("video");
                        JSONArray data = jobj.getJSONArray("items");
                        for(int i = 0; i < data.length(); i++){
                            JSONObject item = data.getJSONObject(i);
                            String name = item.getString("name");
                            // A saved name absent from this config is skipped.
                            Sponsor sponsor = sponsorsByName.get(name);
                            if (sponsor == null) {
                                continue;
                            }
                            JSONArray jdata = item.getJSONArray("data");
                            sponsor.splashShown = jdata.getInt(0);
                            sponsor.interstitialShown = jdata.getInt(1);
                            sponsor.videoShown = jdata.getInt(2);
                            sponsor.bannerShown = jdata.getInt(3);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Ratios are computed for every sponsor, enabled or not, once the counts are
                // restored.
                for (Sponsor sponsor:
                        sponsors) {
                    sponsor.updateBannerRatio(bannerCount);
                    sponsor.splashRatio = splashCount == 0 ? 0 : (double) sponsor.splashShown / splashCount;
                    sponsor.updateInterstitialRatio(interstitialCount);
                    sponsor.updateVideoRatio(videoCount);
                }
                for (Sponsor sponsor:
                        sponsors) {
                    if(!sponsor.enabled){
                        continue;
                    }
                    // A sponsor qualifies while its share is below its weight, or equal to a
                    // positive weight. For example, with weights 0.75 and 0.25 and banner shares
                    // 0.8 and 0.2, the first is over its weight and the second under, so the
                    // second is selected.
                    if(sponsor.bannerRatio < sponsor.bannerWeight || sponsor.bannerWeight > 0 && sponsor.bannerRatio == sponsor.bannerWeight){
                        selectedSponsor = sponsor;
                        break;
                    }
                }
                // On API 23 and above with canTrace set, any missing permissions are requested
                // with this config as the callback, and the splash is not shown here. Otherwise
                // the splash is shown at once.
                if(AdsManager.canTrace&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION};
                    ArrayList<String> permList = new ArrayList<>();
                    for (int i = 0; i < perms.length; i++) {
                        if (AdsManager.unityActivity.checkSelfPermission(perms[i]) != PackageManager.PERMISSION_GRANTED) {
                            permList.add(perms[i]);
                        }
                    }
                    if(permList.size()>0) {
                        String[] permissions = new String[permList.size()];
                        permList.toArray(permissions);
                        AdsManager.requestPermissions(permissions,AdsConfig.this);
                    }else
                    {
                        showSplash();
                    }
                }else{
                    showSplash();
                }
            }
        });

    }

    /**
     * The first pass takes the first enabled sponsor that is behind its splash weight. The second
     * pass falls back to the first enabled sponsor with any positive splash weight. For example,
     * with weights 0.5 and 0.5 and shares 1.0 and 0, the first fails both tests and the second is
     * chosen. The ratios are not recomputed here; the next init derives them again from the saved
     * counts.
     */
    public final void showSplash() {
        Sponsor toShow = null;
        for (Sponsor sponsor:
                this.sponsors) {
            if(!sponsor.enabled){
                continue;
            }
            if(sponsor.splashRatio < sponsor.splashWeight || sponsor.splashWeight > 0 && sponsor.splashRatio == sponsor.splashWeight){
                toShow = sponsor;
                break;
            }
        }
        if(toShow == null){
            for (Sponsor sponsor:
                    this.sponsors) {
                if(!sponsor.enabled){
                    continue;
                }
                if(sponsor.splashWeight > 0){
                    toShow = sponsor;
                    break;
                }
            }
        }
        if(toShow != null){
            Log.d("AdsUnity",toShow.name +" try to show splash");
            toShow.adapter.showSplash();
            // The show is counted and saved as soon as the adapter is asked to show it.
            toShow.splashShown++;
            splashCount++;
            saveData();

        }else{
            // With no candidate, SplashComplete is sent so the caller does not wait for a splash.
            Log.d("AdsSetting","no valid sponsor");
            AdsManager.adsHandler.sendAction("SplashComplete");
        }
    }

}
