/*
 * Holds one ad entry parsed from a JSON object. fromJson copies only the keys that are present and
 * leaves each field's default otherwise. AdLoader builds one item per adList entry and overwrites
 * adKey with the entry's name. AdPreloader reads adId, adType and adPreloadCount to decide what to
 * create and how many ads to keep. Several JSON keys land in fields with different names.
 */
package app.ad.item;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItem {
    public String adId;
    public String adKey;
    public String adName;
    public String adPlatform;
    public String rewardUserId;

    /**
     * Filled from the JSON key adResetTime.
     */
    public int minIntervalMinutes;
    /**
     * Filled from the JSON key adActiveCount.
     */
    public int enterInterval;
    /**
     * Filled from the JSON key adMaxShowCount.
     */
    public int showCycle;
    /**
     * AdPreloader.loadAd creates a banner for 1, an interstitial for 2, a rewarded video for 3 and
     * a native express view for -4; AdLoader also queues type 4 for preloading.
     */
    public int adType;

    public boolean autoLoad;
    public String rewardAmount;
    /**
     * Stays 1 when the JSON omits adPreloadCount; above 1, AdPreloader keeps a list of up to this
     * many ads per key instead of a single one.
     */
    public int adPreloadCount = 1;

    public AdItem(){}

    public static AdItem fromJson(JSONObject json){
        // A null object yields null rather than an empty item.
        if (json == null) {
            return null;
        }

        AdItem ad = new AdItem();
        if (json.has("adKey")) {
            // A JSONException here is swallowed and the field keeps its default.
            try {
                ad.adKey = (String) json.get("adKey");
            } catch (JSONException ignored) {}
        }
        if (json.has("adId")) {
            try {
                ad.adId = (String) json.get("adId");
            } catch (JSONException ignored) {}
        }
        if (json.has("adName")) {
            try {
                ad.adName = (String) json.get("adName");
            } catch (JSONException ignored) {}
        }
        if (json.has("adType")) {
            try {
                // Accepts a JSON integer or a numeric string, so 2 and "2" both set adType to 2;
                // any other value type leaves it at 0.
                if (json.get("adType") instanceof Integer) {
                    ad.adType = json.optInt("adType");
                } else if (json.get("adType") instanceof String) {
                    ad.adType = Integer.parseInt(json.optString("adType"));
                }
            } catch (JSONException ignored) {}
        }
        if (json.has("autoLoad")) {
            try {
                ad.autoLoad = (boolean) json.get("autoLoad");
            } catch (JSONException ignored) {}
        }
        // The JSON name adActiveCount maps to enterInterval, with the same integer-or-string rule
        // as adType.
        if (json.has("adActiveCount")) {
            try {
                if (json.get("adActiveCount") instanceof Integer) {
                    ad.enterInterval = json.optInt("adActiveCount");
                } else if (json.get("adActiveCount") instanceof String) {
                    ad.enterInterval = Integer.parseInt(json.optString("adActiveCount"));
                }
            } catch (JSONException ignored) {}
        }
        if (json.has("adMaxShowCount")) {
            try {
                if (json.get("adMaxShowCount") instanceof Integer) {
                    ad.showCycle = json.optInt("adMaxShowCount");
                } else if (json.get("adMaxShowCount") instanceof String) {
                    ad.showCycle = Integer.parseInt(json.optString("adMaxShowCount"));
                }
            } catch (JSONException ignored) {}
        }
        if (json.has("adResetTime")) {
            try {
                if (json.get("adResetTime") instanceof Integer) {
                    ad.minIntervalMinutes = json.optInt("adResetTime");
                } else if (json.get("adResetTime") instanceof String) {
                    ad.minIntervalMinutes = Integer.parseInt(json.optString("adResetTime"));
                }
            } catch (JSONException ignored) {}
        }
        if (json.has("adPreloadCount")) {
            try {
                if (json.get("adPreloadCount") instanceof Integer) {
                    ad.adPreloadCount = json.optInt("adPreloadCount");
                } else if (json.get("adPreloadCount") instanceof String) {
                    ad.adPreloadCount = Integer.parseInt(json.optString("adPreloadCount"));
                }
            } catch (JSONException ignored) {}
        }
        if (json.has("adPlatform")) {
            ad.adPlatform = json.optString("adPlatform");
        }
        if (json.has("rewardUserId")) {
            ad.rewardUserId = json.optString("rewardUserId");
        }
        if (json.has("rewardAmount")) {
            ad.rewardAmount = json.optString("rewardAmount");
        }
        return ad;
    }

    @Override
    public String toString(){
        // Joins adKey, adId and adName with commas, and a null field prints as "null": key k with
        // no id and name n gives k,null,n.
        StringBuilder builder = new StringBuilder();
        builder.append(adKey).append(",")
                .append(adId).append(",")
                .append(adName);

        return builder.toString();
    }
}
