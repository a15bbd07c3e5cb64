package app.camera.config;

import android.content.Context;
import android.text.TextUtils;

import app.base.BaseApplication;
import app.model2.AppUtils;
import app.update.StatusObserver;
import app.update.UpdateManager;

import app.net.retry.k;
import app.net.retry.p;

import c.a.a.a.g0.r;

import e.m.a.Logger2;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Process-wide config holder. It registers as a status observer in start() so that later changes
 * to camera_translator.json trigger reload().
 */
public class TranslatorConfig extends StatusObserver {
    public static TranslatorConfig instance;
    public ConfigModel config;
    public ConfigCache cache;
    public HashMap<String, String> defaultHeaders = new HashMap<>();
    public HashMap<String, String> remoteHeaders = new HashMap<>();
    public boolean started;
    public boolean ready;
    public boolean refreshRequested;
    public String version = "147.0";
    public ConfigLoader loader;
    public static String configUrl = "https://config.service.example/v1/android/camera_translate/camera_translator_computer_vision.json";
    public boolean useRemote;
    public Context appContext;

    /**
     * With a local camera_translator.json the fetch runs with a null version, so the user agent
     * reads "camera_translator, v.null". Without the file it uses the version field, giving
     * "camera_translator, v.147.0".
     */
    public final void loadConfig(Context context) {
        JSONObject remoteConfig = UpdateManager.loadConfig(context, "camera_translator.json");
        if (remoteConfig != null) {
            config = new b.h.f.e_2().c(remoteConfig.toString(), ConfigModel.class);
            if (config == null) {
                throw null;
            }
            fetchConfig(context, null);
        } else {
            fetchConfig(context, version);
        }
    }

    /**
     * Without a parsed config this returns 100 * 1000 = 100000.
     */
    public int getConnectTimeout() {
        if (config != null) {
            throw null;
        } else {
            return 100 * 1000;
        }
    }

    /**
     * The first call starts the config through BaseApplication.instance. Remote headers win only
     * when useRemote is set and the map is non-empty; otherwise the defaults are returned.
     */
    public HashMap<String, String> getHeaders() {
        if (!started && BaseApplication.instance != null) {
            start(BaseApplication.instance);
        }
        return (useRemote && !remoteHeaders.isEmpty()) ? remoteHeaders : defaultHeaders;
    }

    public int getReadTimeout() {
        if (config != null) {
            throw null;
        } else {
            return 100 * 1000;
        }
    }

    /**
     * Keeps the application context so no Activity is retained. The JSON read here is the one that
     * fetchConfig's success callback stores under "key_main_api_key".
     */
    public void start(Context context) {
        started = true;
        appContext = context.getApplicationContext();
        UpdateManager.getInstance().addStatusObserver(this);
        useRemote = false;
        refreshRequested = false;

        // Load cache
        String cachedData = (String) b.h.c.a.a.a.a.a_2.H(appContext, "key_main_api_key", "");
        if (!TextUtils.isEmpty(cachedData)) {
            CachedResponse cachedResponse = new b.h.f.e_2().c(cachedData, CachedResponse.class);
            if (cachedResponse == null) {
                throw null;
            }
            cache = null;
            Logger2.b("read cache:null");
        }

        reload(appContext);
    }

    /**
     * Builds a new client on each call, so everything set here applies to this fetch only. The
     * version is used only in the user agent string.
     */
    public final void fetchConfig(final Context context, String version) {
        String format = String.format("camera_translator, v.%s", version);
        b.k.a.a.d_2 retryClient = new b.k.a.a.d_2();
        c.a.a.a.q0.c_2 httpParams = retryClient.a.t();
        AppUtils.requireNonNull(httpParams, "HTTP parameters");
        httpParams.setParameter("http.useragent", format);
        c.a.a.a.n0.g.a_2 httpClient = retryClient.a;
        p retryHandler = new p(3, 1500);
        synchronized (httpClient) {
            httpClient.k = retryHandler;
        }
        r credentials = new r("client", "XoMxQZyA8DQ=");
        retryClient.a.q().a(c.a.a.a.g0.h_2.h, credentials);
        c.a.a.a.n0.g.a_2 authClient = retryClient.a;
        synchronized (authClient) {
            // Remove every request interceptor of class k
            Iterator iterator = authClient.r().a.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getClass().equals(k.class)) {
                    iterator.remove();
                }
            }
            authClient.j = null;
        }

        retryClient.b(context, configUrl, null, new b.k.a.a.f_2() {
            @Override
            public void t(int statusCode, c.a.a.a.e_2[] headers, byte[] responseBody) {
                try {
                    b.h.f.e_2 jsonParser = new b.h.f.e_2();
                    String json = new String(responseBody);
                    CachedResponse cachedResponse = jsonParser.c(json, CachedResponse.class);
                    if (cachedResponse == null) {
                        throw null;
                    }
                    Logger2.b("AsyncHttpClient Receive : " + json.length());
                    b.h.c.a.a.a.a.a_2.r0(context, "key_main_api_key", json);
                } catch (Exception e) {
                }
            }

            @Override
            public void p(int statusCode, c.a.a.a.e_2[] headers, byte[] errorResponse, Throwable error) {
                Logger2.b("onFailure:" + error);
            }
        });
    }

    public final void reload(Context context) {
        // Both maps are emptied first so headers from an earlier load never survive a reload.
        this.defaultHeaders.clear();
        this.remoteHeaders.clear();
        JSONObject config = UpdateManager.loadConfig(context, "camera_translator.json");
        if (config != null) {
            this.config = new b.h.f.e_2().c(config.toString(), ConfigModel.class);
            if (this.config == null) {
                throw null;
            }
            this.loader = null;
            if (!TextUtils.isEmpty(null)) {
                Logger2.b("endPoint:" + null);
                configUrl = null;
            }
            if (this.config != null) {
                fetchConfig(context, (String) null);
                throw null;
            }
            throw null;
        } else {
            fetchConfig(context, this.version);
        }
        // Defaults are filled only when nothing populated the map during this load.
        if (this.defaultHeaders.isEmpty()) {
            this.defaultHeaders.put("X-Android-Package", "com.example.cameratranslator");
            this.defaultHeaders.put("X-Android-Cert", "6f3889c2981e9ab9e0c6f498830dbd2a204efb62");
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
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
