/*
 * Reads the ad configuration file ad_list.json on a background thread and rebuilds adMap from its
 * adList. Then, on the Handler's thread, it hands each ready item to the preloader of its network.
 * loadAds runs when called directly or when onStatusChanged reports that file. The loading flag
 * ignores further calls until the Handler step runs or a missing config ends the run. context and
 * handler must be set before a load, and manager must be an AdManager because the dispatch casts
 * it.
 */
package app.ad.loader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;

import app.ad.item.AdItem;
import app.ad.listener.AdNetwork;
import app.ads.AdManager;
import app.log.AppLog;
import app.update.StatusObserver;
import app.update.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AdLoader extends StatusObserver{
    public boolean loading;
    /**
     * Taken from the config's canShowAd when present and otherwise kept; forced to false while
     * paused.
     */
    public boolean canShowAd;
    /**
     * Keyed by adList entry name; AdPreloader looks items up in an AdLoader's adMap.
     */
    public HashMap<String, AdItem> adMap = new HashMap<>();
    private static final String ConfigName = "ad_list.json";
    public Context context;
    public Handler handler;
    public boolean paused;
    /**
     * Items from the last parse that should be preloaded; emptied when the dispatch ends or a new
     * load starts.
     */
    public ArrayList<AdItem> readyAds = new ArrayList<>();
    public AdManagerRef manager;

    @Override
    public void onStatusChanged(String item) {
        if (ConfigName.equals(item)) {
            loadAds(context);
        }
    }

    public final void loadAds(final Context ctx) {
        // A call made while a load is running is dropped, not queued.
        if (!loading) {
            loading = true;

            readyAds.clear();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject config = UpdateManager.loadConfigWithFallback(ctx, ConfigName);
                    // With no config nothing is posted to the Handler, so no preloads happen.
                    if (config == null) {
                        canShowAd = false;
                        loading = false;
                        return;
                    }

                    try {
                        if (config.has("appAdId") && AdLoader.this.manager != null) {
                            MobileAds.initialize(ctx, config.getString("appAdId"));
                        }

                        // Read before adList because the loop below uses it to filter types 2 and
                        // 4.
                        if (config.has("canShowAd")) {
                            canShowAd = config.getBoolean("canShowAd");
                        }

                        // Emptied first so entries removed from the file disappear. If a parse
                        // exception occurs later, the entries added so far are kept and the
                        // Handler step still runs.
                        adMap.clear();
                        if (config.has("adList")) {
                            JSONObject itemsObj = (JSONObject) config.get("adList");
                            Iterator<String> keys = itemsObj.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONObject item = (JSONObject) itemsObj.get(key);
                                AdItem ad = AdItem.fromJson(item);
                                // The entry name overrides any adKey inside the item, so
                                // AdPreloader's loadingAds keys match adMap keys.
                                ad.adKey = key;
                                adMap.put(key, ad);

                                // Types 2 and 4 are queued only when ads may be shown and autoLoad
                                // is set, and type 3 is always queued; other types stay in adMap
                                // without a preload.
                                if (ad.adType == 2 || ad.adType == 4) {
                                    if (!canShowAd) {
                                        continue;
                                    }

                                    if (ad.autoLoad) {
                                        readyAds.add(ad);
                                    }
                                } else if (ad.adType == 3) {
                                    readyAds.add(ad);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error("AD: " + e.toString());
                    }

                    // A paused loader ends with canShowAd false, which makes the Handler step
                    // return before preloading.
                    if (AdLoader.this.paused) {
                        canShowAd = false;
                    }

                    AdLoader.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                            if (!canShowAd) {
                                return;
                            }
                            AppLog.debug("Ad startPrepare.");

                            int size = AdLoader.this.readyAds.size();
                            for (int i = 0; i < size; i++) {
                                AdItem ad = readyAds.get(i);
                                AdManagerRef ref = AdLoader.this.manager;
                                if (ref != null) {
                                    String adKey = ad.adKey;
                                    AdManager adManager = (AdManager) ref;
                                    // The item is looked up again in the AdManager's adConfig, and
                                    // that copy's adPlatform decides the network.
                                    AdLoader loader = adManager.adConfig;
                                    if (loader != null) {
                                        AdItem item = loader.adMap.get(adKey);
                                        if (item != null) {
                                            // Dispatch the preload to the network configured for this ad
                                            String platform = item.adPlatform;
                                            // An empty platform or "AdMob" goes to adMobManager,
                                            // "Facebook" goes to facebookManager.checkPreload, and
                                            // "MAX" only adds the key to preloadKeys; any other
                                            // label is skipped.
                                            if (!TextUtils.isEmpty(platform) && !platform.equals(AdNetwork.GOOGLE.label)) {
                                                if (platform.equals(AdNetwork.FACEBOOK.label)) {
                                                    adManager.facebookManager.checkPreload(adKey);
                                                } else if (platform.equals(AdNetwork.APPLOVIN.label)) {
                                                    adManager.preloadKeys.add(adKey);
                                                }
                                            } else {
                                                adManager.adMobManager.preloadAd(adKey);
                                            }
                                        }
                                    }
                                }
                            }
                            readyAds.clear();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Marker type for the manager; loadAds casts it to AdManager, so any other implementation
     * throws a ClassCastException there.
     */
    public interface AdManagerRef {
    }
}
