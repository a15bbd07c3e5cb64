/*
 * Launch screen that, once navigateToMain runs, resets a daily free-use counter, clears the
 * document cache, initialises the store config, then decides whether a promotion runs and opens
 * HomeActivity. The promotion choice reads the bundled settings.json (through UpdateManager's
 * fallback loader) into a ProjectConfigBean and matches its promo list against the device country.
 * That country comes from the locale, then from a cached lookup saved in preferences, and last
 * from a network request. Only in that last case is the decision left to IpCountryCallback rather
 * than made here.
 */
package com.mobile.translator.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.document.util.DocumentUtils;
import com.google.gson.Gson;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.bootstrap.AppBootstrap;
import com.mobile.translator.bean.ProjectConfigBean;
import app.promo.IpCountryCallback;
import app.promo.PromoManager;
import app.util.AppUtils;
import app.vip.model.StoreConfig;

import java.util.List;
import java.util.Locale;

import app.ads.BaseLauncherActivity;
import app.log.AppLog;
import app.update.UpdateManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends BaseLauncherActivity {
    @Override
    @SuppressLint("MissingPermission")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned analytics instance is not kept.
        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void navigateToMain(boolean existingConfig) {
        // Clear the vision free trial count
        if (!DateUtils.isToday(
                AppUtils.preferences.getLong("key_last_clear_time", 0))) {
            AppUtils.putPreference("key_last_clear_time", System.currentTimeMillis());
            AppUtils.putPreference("key_vision_free_used", 0);
        }

        DocumentUtils.clearDocumentCache();

        // Set store source
        StoreConfig.getInstance().init(AppBootstrap.instance.context);

        // check promo
        PromoManager promoManager = PromoManager.getInstance();
        JSONObject configContent = UpdateManager.loadConfigWithFallback(AppBootstrap.instance.context, "settings.json");
        ProjectConfigBean config = new Gson().fromJson(configContent.toString(), ProjectConfigBean.class);
        boolean hit = false;
        String tag = null;
        int days = 0;
        // Labelled block: break checkPromo skips both launch and endPromo, so no promo decision is
        // made synchronously on that path.
        checkPromo:
        {
            if (config.isPromoActive()) {
                // Locale.getCountry returns an empty string when the locale has no region, which
                // sends the code to the cached lookup below.
                String countryCode = Locale.getDefault().getCountry();

                if (TextUtils.isEmpty(countryCode)) {
                    String ipCookie = AppUtils.preferences.getString("key_ip_cookie", "");
                    if (!TextUtils.isEmpty(ipCookie)) {
                        Long expired = AppUtils.preferences.getLong("key_cookie_expired", 0);
                        // An expired cookie is wiped and countryCode stays empty, so the network
                        // lookup below runs.
                        if (System.currentTimeMillis() > expired.longValue()) {
                            AppUtils.putPreference("key_ip_cookie", "");
                        } else {
                            try {
                                countryCode = (new JSONObject(ipCookie)).optString("countryCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (TextUtils.isEmpty(countryCode)) {
                        // The lookup URL can be replaced through the ip.lookup.url system
                        // property. The request is enqueued asynchronously and IpCountryCallback
                        // gets the same PromoManager.
                        new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("ip.lookup.url", "http://ip-api.com/json")).get().build()).enqueue(new IpCountryCallback(promoManager));
                        break checkPromo;
                    }
                }

                List<ProjectConfigBean.Promo> list = config.getPromoList();
                if (list != null && list.size() > 0) {
                    // The loop never breaks, so the last entry whose country matches wins.
                    // Example: two entries for US with 3 and 7 days give 7.
                    for (ProjectConfigBean.Promo promo : list) {
                        AppLog.log("当前国家:" + countryCode);
                        if (countryCode.equals(promo.getCountry())) {
                            days = promo.getDays();
                            tag = promo.getTag();
                            hit = true;
                        }
                    }

                    // With no country match, the global tag is used only if it is non-empty;
                    // otherwise hit stays false and the promo is ended.
                    if (!hit && !TextUtils.isEmpty(config.getPromoTag())) {
                        days = config.getDays();
                        tag = config.getPromoTag();
                        hit = true;
                    }
                } else {
                    days = config.getDays();
                    tag = config.getPromoTag();
                    hit = true;
                }
            }

            if (hit) {
                promoManager.launch(tag, days);
            } else {
                promoManager.endPromo();
            }
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // finish() removes the launcher, so Back from HomeActivity does not return here.
        startActivity(new Intent(LauncherActivity.this, HomeActivity.class));
        finish();
    }
}
