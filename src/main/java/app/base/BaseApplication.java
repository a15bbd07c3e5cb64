/*
 * Sets up app-wide state at process start. onCreate stores the running instance in a static field,
 * configures logging from debugEnabled, and initializes the translator and locale helpers. It then
 * starts deleting the TTS cache on its own thread and initializes LitePal. Subclasses supply
 * isPremium, which LimitCheckerImpl reads through instance to pick its limits.
 */
package app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.document.util.DocumentUtils;
import app.logging.setup.LogInitializer;
import app.translate.LocaleHelper;
import app.translate.Translator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.device.DeviceId;

import org.litepal.LitePal;

/**
 * Application基类，集中处理全局初始化
 */

public abstract class BaseApplication extends Application {
    public static BaseApplication instance;
    /**
     * Read once in onCreate, so a subclass must set it before super.onCreate runs for verbose
     * logging to apply.
     */
    public boolean debugEnabled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        final boolean isVerbose = debugEnabled;
        LogInitializer.configure(isVerbose);
        Translator.init(this);
        LocaleHelper.init(this);
        // The deletion thread is not joined, so it may still be running when LitePal starts and
        // onCreate returns.
        clearTtsCache();
        LitePal.initialize(this);
    }


    public final void clearTtsCache() {


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File officeTTSCacheDir = DocumentUtils.getTtsCacheDir(BaseApplication.this);
                DocumentUtils.deleteRecursively(officeTTSCacheDir);
            }
        });

        thread.start();
    }


    public static void recordRequestType(Activity activity, String eventType) {

        Map<String, String> map = new HashMap<>();

        map.put("type", eventType);
        map.put("count", "1");
    }


    /**
     * LimitCheckerImpl.checkQuota calls this with an unpadded year-month-day key and the cloud
     * vision used count as logType.
     */
    public static void recordTranslationStat(Activity activity, String translationFrom, int logType) {

        Map<String, String> map = new HashMap<>();

        // The id DeviceId stored; none saved yet means DeviceId supplies one. With type 3 the
        // value is "<id>    :3".
        SharedPreferences sp = activity.getSharedPreferences("sp_device_id", Context.MODE_PRIVATE);
        String deviceId = sp.getString("key_device_id", null);
        map.put(translationFrom, (deviceId == null ? DeviceId.getInstance().getDeviceId(activity) : deviceId) + "    :" + logType);

    }


    public static void releaseResources() {


    }


    public static void resetStats() {


    }

    public abstract boolean isPremium();
}
