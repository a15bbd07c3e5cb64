/*
 * Fetches a promotion description from the URL in sPromotionUrl, parses it into promotionInfo, and
 * opens store pages for a promoted app. fetch sets loading and starts a request with this object
 * as the callback. onSuccess clears loading and parses the body, while onFailure clears loading
 * and only logs. sPromotionUrl must be set before fetch, or no request is sent. Both store openers
 * first try an intent aimed at a store app's package and fall back to a web page when starting it
 * throws.
 */
package app.review.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.log.AppLog;

import app.network.http.callback.ResponseCallback;
import lib.net.http.request.RequestClient;
import lib.net.http.request.RequestParams;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件推广
 *
 */
public class PromotionManager extends ResponseCallback {
    public String tag = PromotionManager.class.getSimpleName();
    public static PromotionManager sInstance;

    public static String sPromotionUrl;

    public String lastAppIdKey = "key_last_promotion_appid";
    public String lastShowTimeKey = "key_last_promotion_show_time";

    public boolean loading = false;

    public Dialog dialog;

    public PromotionInfo promotionInfo;

    public int retryCount = 0;

    public PromotionManager() {

    }

    /**
     * Creates the shared instance on the first call. The second null check inside the class lock
     * stops a thread that waited on the lock from building another instance.
     */
    public static PromotionManager getInstance() {
        if (sInstance == null) {
            synchronized (PromotionManager.class) {
                if (sInstance == null) {
                    sInstance = new PromotionManager();
                }
            }
        }
        return sInstance;
    }

    public void fetch() {
        // Null or empty sPromotionUrl sends no request and leaves loading unchanged.
        if (TextUtils.isEmpty(sPromotionUrl)) {
            return;
        }

        // Set before the request starts so callers reading loading see it as in flight; each
        // callback resets it.
        loading = true;
        RequestClient client = new RequestClient(
                new RequestParams(sPromotionUrl, null, null,null, 0));
        client.execute(this);
    }

    /**
     * Tries the store app's details scheme for packageName. If startActivity throws, for example
     * because no activity handles that intent, it opens a web page keyed only by channelCode.
     */
    public static void openMarket(PromotionManager manager, Activity activity, String packageName,
                    String channelCode) {
        String uri;

        try {
            // for huawei
            uri = "appmarket://details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.huawei.appmarket");
            intent.setData(Uri.parse(uri));
            activity.startActivity(intent);
        } catch (Exception e) {
             // The web fallback ignores packageName, so channel 123 gives a path ending in C123.
             uri = "http://app.hicloud.com/app/C" + channelCode;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                 .parse(uri)));
        }
    }

    /**
     * Same pattern as openMarket but keyed by the whole appId: the market scheme restricted to the
     * Play Store app, then the Play web page if that throws.
     */
    static void openGoogleMarket(PromotionManager manager, Activity activity, String appId) {
        String uri;

        try {
            uri = "market://details?id=" + appId;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.android.vending");
            intent.setData(Uri.parse(uri));
            activity.startActivity(intent);
        } catch (Exception e) {
            uri = "https://play.google.com/store/apps/details?id="
                + appId;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse(uri)));
        }
    }

    @Override
    public void onSuccess(Object object, final int flag) {
        String result = (String) object;
        // Cleared before parsing, so a malformed body still ends the in-flight state.
        loading = false;
        try {
            AppLog.d(tag + "  " + result);
            JSONObject jsonObject = new JSONObject(result);
            // Each success replaces the previous info. Keys absent from the JSON leave strings
            // null and ints 0.
            promotionInfo = new PromotionInfo();
            if (jsonObject.has("appId")) {
                promotionInfo.appId = jsonObject.getString("appId");
            }
            if (jsonObject.has("title")) {
                promotionInfo.title = jsonObject.getString("title");
            }
            if (jsonObject.has("message")) {
                promotionInfo.message = jsonObject.getString("message");
            }
            // try to parse promotionInfo.activeCount to int
            if (jsonObject.has("activeCount")) {
                try {
                    // The value may arrive as text or as a number, and getString turns either into
                    // text for parseInt. If parseInt fails, getInt is tried. A JSONException from
                    // getInt escapes this inner catch and discards the whole result.
                    promotionInfo.activeCount = Integer.parseInt(jsonObject.getString("activeCount"));
                } catch (Exception e) {
                    promotionInfo.activeCount = jsonObject.getInt("activeCount");
                }
            }
            if (jsonObject.has("go")) {
                promotionInfo.goUrl = jsonObject.getString("go");
            }

            // try to parse promotionInfo.resetTime to int
            if (jsonObject.has("resetTime")) {
                try {
                    // Same two-step parse as activeCount, with the same all-or-nothing failure.
                    promotionInfo.resetTime = Integer.parseInt(jsonObject.getString("resetTime"));
                } catch (Exception e) {
                    promotionInfo.resetTime = jsonObject.getInt("resetTime");
                }
            }

            if (jsonObject.has("cancel")) {
                promotionInfo.cancelUrl = jsonObject.getString("cancel");
            }
        } catch (JSONException e) {
            AppLog.error(tag + "  " + e);
            // Any JSON error drops the partly filled object, so callers see null instead of
            // half-set fields.
            promotionInfo = null;
        }
    }

    @Override
    public void onFailure(Call call, Exception e, final int flag) {
        // A failed request keeps whatever promotionInfo an earlier success left.
        loading = false;
        AppLog.error(tag + "  " + e);
    }
}
