/*
 * Checks UpdateManager's remote-config cycle and the fallbacks used when it cannot reach a host.
 * Each test registers on the default EventBus, so DownloadEvents posted during an update are
 * collected in order, and count filters them by name and status. When a test needs a host, a
 * loopback HttpServer serves the version listing and files through serve. init fetches
 * lastVersion.json and downloads the listed files whose md5 differs, then notifies status
 * observers such as the ad loader. loadConfigWithFallback is checked to prefer a cached copy only
 * when its saved version is at least the app's, and otherwise to return the bundled asset.
 */
package app.update;

import static app.ads.AdTestSupport.adsReady;
import static app.ads.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.ad.loader.AdLoader;
import app.ads.AdManager;
import app.camera.config.TranslatorConfig;
import app.document.util.DocumentUtils;
import app.util.AppUtils;
import app.update.event.DownloadEvent;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** Remote config: the update manager's version check and download, and the fallbacks when no host answers. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * As the tests read them, status 1 is a finished download, 0 a file already up to date, and -1
     * a failed update.
     */
    private final List<DownloadEvent> events = new ArrayList<>();
    private HttpServer server;

    @Subscribe
    public void onEvent(DownloadEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Registering before any init means no event posted during an update is missed;
        // unregistering in tearDown stops this instance from collecting later tests' events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(String path, String body) {
        // Every request to the path gets the same body with status 200, and closing the response
        // stream ends the exchange.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private String assetMd5(String name) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (InputStream in = context.getAssets().open(name)) {
            md5.update(in.readAllBytes());
        }
        // The digest is read as a positive BigInteger and padded to 32 hex digits, because
        // BigInteger drops leading zeros; a digest starting with byte 0x0a would otherwise print
        // as 31 digits.
        return String.format("%032x", new java.math.BigInteger(1, md5.digest()));
    }

    /**
     * Matches the exact file name and status; the failure event has an empty name, as the
     * unreachable test shows.
     */
    private int count(String fileName, int status) {
        int n = 0;
        for (DownloadEvent e : events) {
            if (e.fileName.equals(fileName) && e.status == status) {
                n++;
            }
        }
        return n;
    }

    /**
     * lastVersion.json lists ad_list (md5 differs: downloaded, observers reload it) and settings (md5 of the asset: up to
     * date). The downloaded ad_list.json, saved with this app's version, then wins over the asset.
     */
    @Test
    public void newerConfigIsDownloadedAndReloaded() throws Exception {
        AdLoader loader = adsReady().adConfig;
        // Before the update, the loader's map comes from the bundled ad_list, which holds the
        // launch interstitial key.
        assertTrue(loader.adMap.containsKey("KEY_AD_INTERSTITIAL_LAUNCH"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Only version 1.0 is usable, and files-1.0 lists its entries. settings gives a relative
        // fileUrl together with the asset's own md5.
        serve("/lastVersion.json", "{\"usableVersions\":[\"1.0\"],\"files-1.0\":["
                + "{\"fileName\":\"ad_list\",\"fileUrl\":\"" + host + "ad_list.json\",\"md5\":\"00000000000000000000000000000000\"},"
                + "{\"fileName\":\"settings\",\"fileUrl\":\"settings.json\",\"md5\":\"" + assetMd5("settings.json") + "\"}]}");
        serve("/ad_list.json", "{\"canShowAd\":true,\"adList\":{\"KEY_AD_BANNER_HOME\":{\"adId\":\"b\",\"adType\":1}}}");
        server.start();

        UpdateManager updater = UpdateManager.getInstance();
        updater.init(context, host, "bundle", "uuid");
        // Registering the loader as an observer is what makes it reload ad_list once the download
        // finishes.
        updater.addStatusObserver(loader);
        // Waits for one finished ad_list.json download and for the loader to hold only the single
        // banner entry served, which shows the download replaced the asset's map.
        waitFor("download", () -> count("ad_list.json", 1) == 1 && loader.adMap.size() == 1 && !loader.loading);

        assertTrue(updater.ready);
        assertEquals(1, count("settings", 0));
        assertTrue(loader.adMap.containsKey("KEY_AD_BANNER_HOME"));
        // The saved version key is the file name plus -v, and it is what later lets the cached
        // copy win over the asset.
        assertEquals("1.0", AppUtils.getMainPreference(context, "ad_list.json-v", ""));
        assertFalse(UpdateManager.loadConfigWithFallback(context, "ad_list").getJSONObject("adList").has("KEY_AD_INTERSTITIAL_LAUNCH"));
    }

    /** No host answers: status -1, the assets stay in force. */
    @Test
    public void unreachableServerKeepsTheAssets() {
        UpdateManager updater = UpdateManager.getInstance();
        // Nothing is expected to listen on loopback port 1, which gives a single failure event
        // with an empty name.
        updater.init(context, "http://127.0.0.1:1/", "bundle", "uuid");
        waitFor("failure", () -> count("", -1) == 1);
        assertFalse(updater.ready);
        assertTrue(UpdateManager.loadConfigWithFallback(context, "settings.json").has("promo_data"));
    }

    /** A cached copy counts only with a saved version at least the app's; a "body" object is what is read. */
    @Test
    public void cachedCopyNeedsItsVersion() throws Exception {
        File cached = new File(UpdateManager.getConfigCacheDir(context, false, false), "settings.json");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("{\"body\":{\"promo_active\":false}}".getBytes(StandardCharsets.UTF_8));
        }
        // The cached file exists, but with no settings.json-v saved it is ignored and the asset,
        // which has promo_data, is returned.
        assertTrue("no version saved", UpdateManager.loadConfigWithFallback(context, "settings").has("promo_data"));
        AppUtils.saveMainPreference(context, "settings.json-v", "0.9");
        assertTrue("older than the app", UpdateManager.loadConfigWithFallback(context, "settings").has("promo_data"));
        AppUtils.saveMainPreference(context, "settings.json-v", "1.0");
        // With version 1.0 saved, the cached copy wins and its body object is returned unwrapped.
        JSONObject read = UpdateManager.loadConfigWithFallback(context, "settings");
        assertFalse(read.getBoolean("promo_active"));
        assertFalse(read.has("body"));
        // A name with neither a usable cached copy nor a bundled asset gives null rather than an
        // empty object.
        assertNull(UpdateManager.loadConfigWithFallback(context, "camera_translator.json"));
    }

    /** The camera-translator config host can't be reached: default headers and timeouts, nothing cached. */
    @Test
    public void translatorConfigDefaults() {
        TranslatorConfig config = TranslatorConfig.getInstance();
        // start against the unreachable config host leaves config null, so the defaults checked
        // below apply.
        config.start(context);
        assertEquals("com.example.cameratranslator", config.getHeaders().get("X-Android-Package"));
        assertNull(config.config);
        assertEquals(100000, config.getConnectTimeout());
        assertTrue(TranslatorConfig.configUrl.startsWith("http://127.0.0.1:1/"));
        // Nothing was fetched, so no main API key was stored in the file-service preferences.
        assertEquals("", DocumentUtils.getFileServiceValue(context, "key_main_api_key", ""));
    }

    /** A downloaded camera_translator.json (with its version) is read on reload, which goes on to the fetch and the defaults. */
    @Test
    public void translatorConfigReloadsALocalFile() throws Exception {
        File local = new File(UpdateManager.getConfigCacheDir(context, false, false), "camera_translator.json");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("{\"version\":\"1.0\"}".getBytes(StandardCharsets.UTF_8));
        }
        AppUtils.saveMainPreference(context, "camera_translator.json-v", "1.0");
        // A fresh instance instead of the singleton, so this reload leaves the shared
        // TranslatorConfig untouched.
        TranslatorConfig config = new TranslatorConfig();
        config.reload(context);
        assertNotNull(config.config);
        assertEquals("com.example.cameratranslator", config.defaultHeaders.get("X-Android-Package"));
    }
}
