/*
 * Singleton store-screen config. loadConfig reads app_store.json through
 * UpdateManager.loadConfigWithFallback on a new thread. It builds a VipInfo from the top-level
 * keys, caches the "localizable" tables through LocalizedConfig, and then notifies listener.
 * loaded is false from the start of each load until the thread finishes, whether or not JSON was
 * found. getLocalized resolves a key through those tables and falls back to the key itself.
 */
package app.vip.model;

import android.content.Context;
import android.text.TextUtils;

import app.config.ConfigListener;
import app.localization.LocalizedConfig;
import app.update.UpdateManager;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreConfig extends LocalizedConfig {
    /**
     * Volatile because the loader thread writes it while other threads read it.
     */
    public volatile boolean loaded;
    public String fileName = "app_store.json";

    /**
     * Held by the loader thread while info and the language tables are rebuilt.
     */
    public ReentrantLock lock = new ReentrantLock();

    public VipInfo info;

    /**
     * Gets fileName after every load attempt, including one that found no JSON. It is called on
     * the loader thread.
     */
    public ConfigListener listener;

    public static volatile StoreConfig instance;

    /**
     * Double-checked locking. The volatile field makes the constructed instance visible to other
     * threads.
     */
    public static StoreConfig getInstance() {
        if (instance == null) {
            synchronized (StoreConfig.class) {
                if (instance == null) {
                    instance = new StoreConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadConfig(final Context context) {
        // Cleared on the calling thread before the loader starts, so callers see false at once.
        loaded = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = UpdateManager.loadConfigWithFallback(context, fileName);
                // When no JSON is found, info and the cached tables keep what the previous load
                // left.
                if (json == null) {
                    if (listener != null) {
                        listener.onLoaded(fileName);
                    }
                } else {
                    lock.lock();

                    VipInfo info = new VipInfo();
                    // Every key is optional. A missing key, or one getString can't read, leaves
                    // that VipInfo field null.
                    if (json.has("iap_title")) {
                        try {
                            info.iapTitle = json.getString("iap_title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("sku")) {
                        try {
                            info.sku = json.getString("sku");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("action_text1")) {
                        try {
                            info.actionText1 = json.getString("action_text1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("action_text2")) {
                        try {
                            String actionText2 = json.getString("action_text2");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("plan_text1")) {
                        try {
                            info.planText1 = json.getString("plan_text1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("plan_text2")) {
                        try {
                            info.planText2 = json.getString("plan_text2");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("subs_info")) {
                        try {
                            info.subsInfo = json.getString("subs_info");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("vip_privilege")) {
                        ArrayList<PrivilegeItem> items = new ArrayList<>();
                        try {
                            // If vip_privilege can't be read as an array, privileges stays null.
                            // Example: [{"text":"a"}, 5, {}] gives two items, and the second has
                            // null text.
                            JSONArray array = json.getJSONArray("vip_privilege");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = null;
                                try {
                                    object = array.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (object != null) {
                                    PrivilegeItem item = new PrivilegeItem();
                                    if (object.has("text")) {
                                        try {
                                            item.text = object.getString("text");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    items.add(item);
                                }
                            }
                            info.privileges = items;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The new VipInfo replaces the old one in one assignment, only after all its
                    // fields are set.
                    StoreConfig.this.info = info;

                    if (json.has("localizable")) {
                        try {
                            JSONObject localizable = json.getJSONObject("localizable");
                            // Language tables are merged into cache, so tags missing from this
                            // file keep their older tables.
                            cacheLocalizable(localizable);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Released before the listener is called, so the listener runs without holding
                    // the lock.
                    lock.unlock();
                    if (listener != null) {
                        listener.onLoaded(fileName);
                    }
                }
                // Set in both branches, after any listener call.
                loaded = true;
            }
        }).start();
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public String getLocalized(String key) {
        String value = getLocalizedString(key);
        // Null or empty lookups return the key. Example: getLocalized("title") with no entry
        // yields "title".
        if (!TextUtils.isEmpty(value)) {
            return value;
        } else {
            return key;
        }
    }
}
