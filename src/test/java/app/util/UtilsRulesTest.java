/*
 * Pins the rules in AppUtils and DocumentUtils that the daily limits, history, favourites,
 * document pages and config cache depend on. Time-based rules run against joda time fixed at
 * offsets from T0, and tearDown puts the system clock back. History and favourite writes finish in
 * the background, so waitFor polls the LitePal database until the expected rows appear. The
 * remaining tests cover the zip export, the encoded config cache with its version comparison, and
 * histogram clipping on a synthetic gray ramp.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import androidx.test.core.app.ApplicationProvider;

import app.camera.config.ConfigModel;
import app.camera.config.TranslatorConfig;
import app.document.util.DocumentUtils;
import app.imaging.core.model.HistogramBounds;
import app.model.PhotoStyle;

import com.mobile.translator.bean.HistoryBean;
import com.mobile.translator.model.DocPageModel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules of the two hub classes that the limit, history, favourite, document and config jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    private static final long HOUR = 3_600_000L;
    /**
     * A fixed instant in epoch milliseconds; tests pin the clock to whole-hour offsets from it.
     */
    private static final long T0 = 1_700_000_000_000L;

    private Context app;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        settings = app.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Restores joda time to the system clock and drops any config set on the singleton, so
        // neither leaks into later tests.
        DateTimeUtils.setCurrentMillisSystem();
        TranslatorConfig.getInstance().config = null;
    }

    /**
     * Polls every 20 ms for up to 5 seconds, for saves that run off the test thread; the assert
     * fails the test once the deadline passes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void dailyCountsResetOnlyOnceADayHasPassed() {
        // no limit reached yet: nothing to reset
        settings.edit().putInt("OCR_COUNT", 4).commit();
        DocumentUtils.resetOcrCountIfDue(app);
        assertEquals(4, settings.getInt("OCR_COUNT", -1));

        settings.edit().putLong("LAST_REACH_OCR_LIMIT", T0).putInt("OCR_COUNT", 5)
                .putLong("LAST_USED_CLOUD_VISION", T0).putInt("CLOUD_VISION_USED_COUNT", 3).commit();
        // At 23 h 59 min after the limit was reached the day has not passed, so neither count
        // resets and three cloud vision uses still reach the limit.
        DateTimeUtils.setCurrentMillisFixed(T0 + 23 * HOUR + 59 * 60_000L);
        DocumentUtils.resetOcrCountIfDue(app);
        DocumentUtils.resetCloudVisionCountIfDue(app);
        assertEquals(5, settings.getInt("OCR_COUNT", -1));
        assertEquals(3, settings.getInt("CLOUD_VISION_USED_COUNT", -1));
        assertTrue(DocumentUtils.isCloudVisionLimitReached(app));

        // At exactly 24 hours both counts drop to 0.
        DateTimeUtils.setCurrentMillisFixed(T0 + 24 * HOUR);
        DocumentUtils.resetOcrCountIfDue(app);
        DocumentUtils.resetCloudVisionCountIfDue(app);
        assertEquals(0, settings.getInt("OCR_COUNT", -1));
        assertEquals(0, settings.getInt("CLOUD_VISION_USED_COUNT", -1));
        // the new period starts now
        assertEquals(T0 + 24 * HOUR, settings.getLong("LAST_REACH_OCR_LIMIT", 0));
        assertFalse(DocumentUtils.isCloudVisionLimitReached(app));
    }

    @Test
    public void cloudVisionLimitIsThreeWithOrWithoutALoadedConfig() {
        // The limit is 3 both with no config and with a default ConfigModel: 2 uses stay under it
        // and 3 reach it.
        settings.edit().putInt("CLOUD_VISION_USED_COUNT", 2).commit();
        assertFalse(DocumentUtils.isCloudVisionLimitReached(app));
        TranslatorConfig.getInstance().config = new ConfigModel();
        assertFalse(DocumentUtils.isCloudVisionLimitReached(app));
        settings.edit().putInt("CLOUD_VISION_USED_COUNT", 3).commit();
        assertTrue(DocumentUtils.isCloudVisionLimitReached(app));
    }

    @Test
    public void removeAdStaysForFiveDays() {
        SharedPreferences fileService = app.getSharedPreferences("file_service", Context.MODE_PRIVATE);
        DateTimeUtils.setCurrentMillisFixed(T0);
        // isRecentTimestamp reads the file_service preferences, and an absent key counts as not
        // recent.
        assertFalse("never set", AppUtils.isRecentTimestamp(app, "remove_ad_day"));
        // 119 hours ago is inside the window and 120 hours, five full days, is outside, so the
        // window is strictly under 120 hours.
        fileService.edit().putLong("remove_ad_day", T0 - 119 * HOUR).commit();
        assertTrue(AppUtils.isRecentTimestamp(app, "remove_ad_day"));
        fileService.edit().putLong("remove_ad_day", T0 - 120 * HOUR).commit();
        assertFalse(AppUtils.isRecentTimestamp(app, "remove_ad_day"));
    }

    @Test
    public void speechSpeedIsNormalUntilTheUserSetsOne() {
        // 50 is returned while nothing is stored, and 0 is kept as a real setting rather than
        // treated as unset.
        assertEquals(50, DocumentUtils.getSpeechSpeed());
        AppUtils.putPreference("key_speech_speed", 0);
        assertEquals(0, DocumentUtils.getSpeechSpeed());
        AppUtils.putPreference("key_speech_speed", 80);
        assertEquals(80, DocumentUtils.getSpeechSpeed());
    }

    @Test
    public void historyReplacesTheSameSourceAndTargetLanguage() throws Exception {
        AppUtils.saveTranslationHistory("hello", "hola", "xx", "xx", "xx", 1, "en", "es");
        // Each save is awaited before the next one, because the saves run in the background and
        // could otherwise race, which would hide the replace rule.
        waitFor(() -> LitePal.where("sourceText=?", "hello").count(HistoryBean.class) == 1);
        // Same source text and the same en-to-es pair replace the earlier row, so the count stays
        // 1 and the row now holds the new target text.
        AppUtils.saveTranslationHistory("hello", "buenas", "xx", "xx", "xx", 1, "en", "es");
        waitFor(() -> LitePal.where("sourceText=? and targetText=?", "hello", "buenas").count(HistoryBean.class) == 1);
        assertEquals(1, LitePal.where("sourceText=?", "hello").count(HistoryBean.class));
        // another target language is another entry
        AppUtils.saveTranslationHistory("hello", "bonjour", "xx", "xx", "xx", 1, "en", "fr");
        waitFor(() -> LitePal.where("sourceText=?", "hello").count(HistoryBean.class) == 2);

        // a recognised picture is kept once per image
        AppUtils.saveTranslationHistory("sign", "xx", "xx", "/p/1.jpg", "xx", 0, "en", "xx");
        waitFor(() -> LitePal.where("sourceText=?", "sign").count(HistoryBean.class) == 1);
        AppUtils.saveTranslationHistory("sign", "xx", "xx", "/p/1.jpg", "xx", 0, "en", "xx");
        AppUtils.saveTranslationHistory("sign", "xx", "xx", "/p/2.jpg", "xx", 0, "en", "xx");
        waitFor(() -> LitePal.where("sourceText=?", "sign").count(HistoryBean.class) == 2);
        // The wait only shows that two rows exist; the pause gives a late duplicate /p/1.jpg
        // insert time to appear before the final count.
        Thread.sleep(200);
        assertEquals(1, LitePal.where("sourceText=? and imgUrl=?", "sign", "/p/1.jpg").count(HistoryBean.class));
    }

    @Test
    public void favouriteTogglesOnAndOff() throws Exception {
        assertFalse(DocumentUtils.isCollected("es", "good night"));
        DocumentUtils.addCollection("en", "es", "good night", "buenas noches");
        waitFor(() -> DocumentUtils.isCollected("es", "good night"));
        // Favourites are keyed by target language and source text, so the same phrase is not found
        // under fr.
        assertFalse("other target language", DocumentUtils.isFavorite("fr", "good night"));
        DocumentUtils.removeCollection("es", "good night", "buenas noches");
        waitFor(() -> !DocumentUtils.isCollected("es", "good night"));
    }

    @Test
    public void documentPagesAreNumberedAndTheCacheIsCleared() throws Exception {
        File pageDir = DocumentUtils.getDocumentPageDir();
        File page = new File(pageDir, "page_1.jpg");
        Files.write(page.toPath(), new byte[]{1, 2, 3});
        Point[] corners = {new Point(1, 2), new Point(30, 2), new Point(30, 40), new Point(1, 40)};
        // The third corner, (30, 40), is stored in point3 as JSON, with first holding x and second
        // holding y; saving with null corners stores no points.
        DocumentUtils.saveDocPage("/raw/1.jpg", page.getPath(), PhotoStyle.GRAY_SCALE, 90f, corners);
        DocumentUtils.saveDocPage("/raw/2.jpg", page.getPath(), PhotoStyle.COLOR, 0f, null);

        DocPageModel first = LitePal.where("rawFile=?", "/raw/1.jpg").findFirst(DocPageModel.class);
        DocPageModel second = LitePal.where("rawFile=?", "/raw/2.jpg").findFirst(DocPageModel.class);
        // Page ids follow save order, each one above the previous.
        assertEquals(second.getPageId(), first.getPageId() + 1);
        assertEquals(PhotoStyle.GRAY_SCALE.code, first.getColorFilter());
        assertEquals(90f, first.getRotateDegree(), 0f);
        assertEquals(30, new JSONObject(first.getPoint3()).getInt("first"));
        assertEquals(40, new JSONObject(first.getPoint3()).getInt("second"));
        assertNull(second.getPoint1());

        // Clearing the cache removes both the page rows and the saved page files.
        DocumentUtils.clearDocumentCache();
        assertNull(LitePal.findFirst(DocPageModel.class));
        assertFalse(page.exists());
    }

    @Test
    public void zipExportNamesEntriesFromTheFolderItself() throws Exception {
        File docs = new File(app.getCacheDir(), "docs");
        new File(docs, "empty").mkdirs();
        Files.write(new File(docs, "page1.jpg").toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        File out = new File(app.getCacheDir(), "docs.zip");
        // Entry names start with the folder's own name, docs/, and an empty subfolder is kept as a
        // directory entry ending in a slash.
        AppUtils.zipFile(docs.getPath(), out.getPath());

        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(out)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                names.add(e.getName());
            }
        }
        assertTrue(names.toString(), names.contains("docs/page1.jpg"));
        assertTrue(names.toString(), names.contains("docs/empty/"));
    }

    @Test
    public void cachedConfigIsEncodedOnDiskAndReadBack() throws Exception {
        File cached = new File(app.getCacheDir(), "config.json");
        // writeBase64File stores the text encoded, so the word version never appears on disk;
        // readJsonFile decodes it back, while readJsonPath reads only plain JSON and gives null
        // here.
        AppUtils.writeBase64File("{\"version\":\"1.10\",\"files\":[1,2]}", cached.getPath());
        String onDisk = new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8);
        assertFalse(onDisk.contains("version"));
        assertEquals("1.10", AppUtils.readJsonFile(cached.getPath()).getString("version"));
        assertNull("not plain JSON", AppUtils.readJsonPath(cached.getPath()));
        // Content that does not decode to JSON also yields null rather than throwing.
        try (FileOutputStream broken = new FileOutputStream(cached)) {
            broken.write("not json".getBytes(StandardCharsets.UTF_8));
        }
        assertNull(AppUtils.readJsonFile(cached.getPath()));

        // the version rule the config update rests on
        assertTrue(AppUtils.isVersionGreater("1.10", "1.9", false));
        assertTrue(AppUtils.isVersionGreater("1.2.0", "1.2", false));
        assertFalse(AppUtils.isVersionGreater("1.2", "1.2", false));
        assertTrue(AppUtils.isVersionGreater("1.2", "1.2", true));
        assertFalse(AppUtils.isVersionGreater("", "1.2", true));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void histogramBoundsClipTwoPercentAtEachEnd() {
        // columns run from black to white: 100 pixels per gray level 0, 2, 5, ... 252, 255
        Bitmap ramp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            // Integer division: x of 0, 1 and 2 gives 0, 2 and 5, and x of 97, 98 and 99 gives
            // 249, 252 and 255.
            int g = x * 255 / 99;
            for (int y = 0; y < 100; y++) {
                ramp.setPixel(x, y, Color.rgb(g, g, g));
            }
        }
        HistogramBounds bounds = AppUtils.computeHistogramBounds(ramp);
        // 200 of 10000 pixels (two columns) are passed at each end
        assertEquals(3, bounds.lower);
        assertEquals(251, bounds.upper);
        assertFalse("the caller's bitmap stays usable", ramp.isRecycled());
    }
}
