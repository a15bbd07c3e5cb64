/*
 * Keeps process-wide camera translator settings: request headers, timeouts and the config download
 * URL. getInstance lazily creates one shared object, and start must run before anything else.
 * getHeaders calls start itself on first use. start keeps the application context, registers with
 * UpdateManager and reads the stored response. It then calls reload, which clears both header maps
 * and parses camera_translator.json into config. reload then calls fetchConfig and restores the
 * default header pair. fetchConfig downloads configUrl asynchronously and stores the raw JSON for
 * the next start. onStatusChanged reruns reload when UpdateManager reports that file changed.
 */
package app.camera.config;

import android.content.Context;
import android.text.TextUtils;

import app.base.BaseApplication;
import app.util.AppUtils;
import app.update.StatusObserver;
import app.update.UpdateManager;

import app.document.util.DocumentUtils;
import app.log.AppLog;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.auth.AuthScope;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class TranslatorConfig extends StatusObserver {
    /**
     * Shared object created by getInstance.
     */
    public static TranslatorConfig instance;
    public ConfigModel config;
    public ConfigCache cache;
    /**
     * Refilled with a fixed pair at the end of every reload; getHeaders returns remoteHeaders
     * instead only while useRemote is true and that map is non-empty.
     */
    public HashMap<String, String> defaultHeaders = new HashMap<>();
    public HashMap<String, String> remoteHeaders = new HashMap<>();
    /**
     * Set by start; getHeaders checks it so that start runs lazily only until it has run once.
     */
    public boolean started;
    public boolean ready;
    /**
     * Cleared by start; OcrTask sets it after repeated OCR failures before calling loadConfig.
     */
    public boolean refreshRequested;
    public boolean enabled;
    public boolean ttsKey;
    /**
     * Used in the user agent when the config file could not be loaded.
     */
    public String version = "147.0";
    public ConfigLoader loader;
    /**
     * The JVM property translator.config.url, read when the class loads, overrides the default
     * download address.
     */
    public static String configUrl = System.getProperty("translator.config.url", "https://config.service.example/v1/android/camera_translate/camera_translator_computer_vision.json");
    public boolean useRemote;
    /**
     * Application context kept by start; onStatusChanged and OcrTask skip reloading while it is
     * null.
     */
    public Context appContext;

    /**
     * Same parse-and-fetch as reload, but the header maps are left untouched. When the file loads,
     * the user agent gets a null version ("camera_translator, v.null").
     */
    public final void loadConfig(Context context) {
        JSONObject remoteConfig = UpdateManager.loadConfigWithFallback(context, "camera_translator.json");
        if (remoteConfig != null) {
            config = new Gson().fromJson(remoteConfig.toString(), ConfigModel.class);
            if (config == null) {
                throw null;
            }
            fetchConfig(context, null);
        } else {
            fetchConfig(context, version);
        }
    }

    /**
     * With no config model loaded this returns 100,000 ms (100 s).
     */
    public int getConnectTimeout() {
        if (config != null) {
            throw null;
        } else {
            return 100 * 1000;
        }
    }

    /**
     * Starts the config on first use if the application object exists; if BaseApplication.instance
     * is null, the maps are returned as they are (possibly empty) and start is tried again next
     * call.
     */
    public HashMap<String, String> getHeaders() {
        if (!started && BaseApplication.instance != null) {
            start(BaseApplication.instance);
        }
        return (useRemote && !remoteHeaders.isEmpty()) ? remoteHeaders : defaultHeaders;
    }

    /**
     * Same rule as getConnectTimeout: 100,000 ms while config is null.
     */
    public int getReadTimeout() {
        if (config != null) {
            throw null;
        } else {
            return 100 * 1000;
        }
    }

    public void start(Context context) {
        started = true;
        // Only the application context is kept, so an Activity passed here is not held.
        appContext = context.getApplicationContext();
        UpdateManager.getInstance().addStatusObserver(this);
        useRemote = false;
        refreshRequested = false;

        // Load cache
        String cachedData = (String) DocumentUtils.getFileServiceValue(appContext, "key_main_api_key", "");
        if (!TextUtils.isEmpty(cachedData)) {
            CachedResponse cachedResponse = new Gson().fromJson(cachedData, CachedResponse.class);
            if (cachedResponse == null) {
                throw null;
            }
            cache = null;
            AppLog.debug("read cache:null");
        }

        reload(appContext);
    }

    /**
     * Returns at once; the GET runs asynchronously and its result arrives in the handler. The
     * version goes into the user agent, e.g. "147.0" gives "camera_translator, v.147.0".
     */
    public final void fetchConfig(final Context context, String version) {
        String format = String.format("camera_translator, v.%s", version);
        AsyncHttpClient retryClient = new AsyncHttpClient();
        retryClient.setUserAgent(format);
        // Up to three retries, with the library's default pause between them.
        retryClient.setMaxRetriesAndTimeout(3, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
        // Basic auth for any host, answered on the server's challenge (not pre-emptive)
        retryClient.setBasicAuth("client", "XoMxQZyA8DQ=", AuthScope.ANY, false);

        retryClient.get(context, configUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Gson jsonParser = new Gson();
                    // Decodes with the platform default charset.
                    String json = new String(responseBody);
                    // Parsed only to check the body is JSON Gson accepts; a syntax error goes to
                    // the catch, and nothing is stored.
                    CachedResponse cachedResponse = jsonParser.fromJson(json, CachedResponse.class);
                    if (cachedResponse == null) {
                        throw null;
                    }
                    AppLog.debug("AsyncHttpClient Receive : " + json.length());
                    // start reads this raw JSON back on its next run.
                    DocumentUtils.putFileServiceValue(context, "key_main_api_key", json);
                } catch (Exception e) {
                    // Parse and storage errors are only logged, under the same text as network
                    // failures.
                    AppLog.debug("onFailure:" + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                AppLog.debug("onFailure:" + error);
            }
        });
    }

    /**
     * Called by start and onStatusChanged, so every change to the config file clears the headers
     * and starts another download.
     */
    public final void reload(Context context) {
        this.defaultHeaders.clear();
        this.remoteHeaders.clear();
        // This local shadows the field, hence this.config below.
        JSONObject config = UpdateManager.loadConfigWithFallback(context, "camera_translator.json");
        if (config != null) {
            this.config = new Gson().fromJson(config.toString(), ConfigModel.class);
            if (this.config == null) {
                throw null;
            }
            this.loader = null;
            if (!TextUtils.isEmpty(null)) {
                AppLog.debug("endPoint:" + null);
                configUrl = null;
            }
            if (this.config != null) {
                fetchConfig(context, (String) null);
            }
        } else {
            fetchConfig(context, this.version);
        }
        // The maps were cleared at the top, so each reload re-adds the same two headers here.
        if (this.defaultHeaders.isEmpty()) {
            this.defaultHeaders.put("X-Android-Package", "com.example.cameratranslator");
            this.defaultHeaders.put("X-Android-Cert", "6f3889c2981e9ab9e0c6f498830dbd2a204efb62");
        }
    }

    /**
     * Locks on the class only while instance is still null, then checks again inside the lock
     * before creating it.
     */
    public static TranslatorConfig getInstance() {
        if (instance == null) {
            synchronized (TranslatorConfig.class) {
                if (instance == null) {
                    instance = new TranslatorConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public void onStatusChanged(String fileName) {
        if ("camera_translator.json".equals(fileName) && appContext != null) {
            reload(appContext);
        }
    }
}
