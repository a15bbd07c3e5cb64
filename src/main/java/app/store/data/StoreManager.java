/*
 * Loads the small store promotion config on a background thread and serves it through one shared
 * instance. loadConfig fetches the JSON through UpdateManager and builds a fresh StoreInfo while
 * holding lock. It caches any localized strings and then raises loaded. getInfo takes the same
 * lock, so a reader waits out a parse in progress and gets the finished object. Text lookups fall
 * back to the key itself when no localized string exists.
 */
package app.store.data;

import android.content.Context;
import android.text.TextUtils;

import app.localization.LocalizedConfig;
import app.vip.model.PrivilegeItem;

import app.log.AppLog;
import app.update.UpdateManager;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小型促销页面的相关配置。
 */
public class StoreManager extends LocalizedConfig {
    /**
     * Stays null until a load returns a config; each later successful load replaces it with a
     * newly built object.
     */
    public StoreInfo promoInfo;
    public String fileName = "small_store.json";
    /**
     * Set false when a load starts and true when its thread ends, even when no config was found,
     * so it marks completion rather than success.
     */
    public volatile boolean loaded;
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile StoreManager instance;
    /**
     * Guards promoInfo between the loader thread and getInfo.
     */
    public ReentrantLock lock = new ReentrantLock();

    public static StoreManager getInstance() {
        if (instance == null) {
            synchronized (StoreManager.class) {
                if (instance == null) {
                    instance = new StoreManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadConfig(Context context) {
        loaded = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result leaves promoInfo at its previous value, and only loaded changes.
                JSONObject obj = UpdateManager.loadConfigWithFallback(context, fileName);
                AppLog.log(obj + "");
                if (obj != null) {
                    // Held for the whole parse, so getInfo blocks until the new object is
                    // complete.
                    lock.lock();
                    promoInfo = new StoreInfo();
                    // Each key is optional: a missing key, or a value that getString rejects,
                    // leaves that field null and parsing continues.
                    if (obj.has("iap_title")) {
                        try {
                            promoInfo.title = obj.getString("iap_title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (obj.has("iap_title")) {
                        try {
                            promoInfo.title = obj.getString("iap_title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (obj.has("sku")) {
                        try {
                            promoInfo.sku = obj.getString("sku");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (obj.has("action_text1")) {
                        try {
                            promoInfo.actionText1 = obj.getString("action_text1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (obj.has("action_text2")) {
                        try {
                            promoInfo.actionText2 = obj.getString("action_text2");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each array entry becomes one PrivilegeItem. Entries that are not objects are
                    // skipped, and objects without text still add an item with null text. If the
                    // value is not an array, privileges stays null. Example: [{"text":"A"}, 5, {}]
                    // gives two items, with texts A and null.
                    if (obj.has("vip_privilege")) {
                        ArrayList<PrivilegeItem> vipPrivilege = new ArrayList<>();
                        try {
                            JSONArray array = obj.getJSONArray("vip_privilege");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jObj = null;
                                try {
                                    jObj = array.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (jObj != null) {
                                    PrivilegeItem item = new PrivilegeItem();
                                    if (jObj.has("text")) {
                                        try {
                                            item.text = jObj.getString("text");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    vipPrivilege.add(item);
                                }
                            }
                            promoInfo.privileges = vipPrivilege;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Hands the localized strings to the base class, where getLocalizedString
                    // looks them up later.
                    if (obj.has("localizable")) {
                        try {
                            JSONObject localizable = obj.getJSONObject("localizable");
                            cacheLocalizable(localizable);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    lock.unlock();
                }
                loaded = true;
            }
        }).start();
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the current object, or null before any load has found a config.
     */
    public StoreInfo getInfo() {
        try {
            lock.lock();
            return promoInfo;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the localized string for key, or key itself when the lookup gives null or empty
     * text. For example, a key with no entry comes back unchanged, so the caller still has text to
     * show.
     */
    public String getLocalizedText(String key) {
        String text = getLocalizedString(key);
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return key;
    }
}
