/*
 * Keeps per-language string tables from a JSON config and resolves strings against the device
 * locale. Subclasses supply the file name and loadConfig; StoreConfig's loadConfig fills cache
 * through cacheLocalizable. init must run first: it registers with UpdateManager and does the
 * first load. After that, onStatusChanged reloads whenever the updater reports a matching file.
 */
package app.localization;

import android.content.Context;
import android.text.TextUtils;

import app.update.StatusObserver;
import app.update.UpdateManager;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LocalizedConfig extends StatusObserver {
    public boolean initialized;
    /**
     * Maps a language tag (such as "en", "zh-CN" or "Base") to that language's string table. A
     * loader thread writes it while readers look strings up.
     */
    public ConcurrentHashMap<String, JSONObject> cache = new ConcurrentHashMap<>();

    public Context context;

    @Override
    public void onStatusChanged(String file) {
        // Matches when getFileName() contains the reported name.
        if (initialized && getFileName().contains(file)) {
            loadConfig(context);
        }
    }

    public abstract void	loadConfig(Context context);
    public abstract String	getFileName();

    public String getLocalizedString(String name) {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Chinese resolves to zh-CN or zh-TW; other tables fall back to "Base"
        if ("zh".equals(language)) {
            if (TextUtils.isEmpty(country)) {
                country = "CN";
            }
            // Examples: zh with no country gives zh-CN, and zh-TW stays as it is. zh-HK becomes
            // zh-HK and is then forced to zh-TW. Other locales use the bare code, such as "en".
            language += "-" + country;
            if (!"CN".equals(country) && !"TW".equals(country)) {
                language = "zh-TW";
            }
        }
        JSONObject object = cache.get(language);
        // Base is tried only when no table exists for the language. A language table that lacks
        // the key returns null without trying Base.
        if (object == null) {
            object = cache.get("Base");
            if (object != null) {
                if (object.has(name)) {
                    try {
                        return object.getString(name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (object.has(name)) {
                try {
                    return object.getString(name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void init(Context context) {
        // The application context is stored even on repeat calls, so an Activity context is not
        // held.
        this.context = context.getApplicationContext();
        if (initialized) {
            return;
        }
        initialized = true;

        UpdateManager.getInstance().addStatusObserver(this);
        loadConfig(this.context);
    }

    public void cacheLocalizable(JSONObject localizable) {
        // Each top-level key is a language tag. Values that are not objects are skipped, and a
        // table with the same tag is replaced. Tags absent from this JSON keep their old tables.
        Iterator<String> it = localizable.keys();
        while (it.hasNext()) {
            String language = it.next();
            try {
                Object any = localizable.get(language);
                if (any instanceof JSONObject) {
                    JSONObject object = (JSONObject) any;
                    cache.put(language, object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
