/*
 * Collects static helpers for the app. The APP_SETTINGS preferences track daily quotas for OCR,
 * Cloud Vision and translated characters: a save*Time method stamps when a limit was hit or a
 * feature was used, and the matching reset*CountIfDue method later compares that stamp with the
 * current time and zeroes the counter once 24 whole hours have passed. LitePal tables hold the
 * recent-language history, favourites and scanned document pages, whose image files live under
 * directories derived from getTempDir, so AppBootstrap.instance.application must be set before
 * those run. The reflection helpers work as a chain: resolveTypeArgument finds a parameterized
 * supertype through resolveParameterizedSupertype, then follows type variables through
 * resolveTypeVariable. The check methods build their failure messages with formatMessage.
 */
package app.document.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.bootstrap.AppBootstrap;
import app.camera.config.TranslatorConfig;
import app.util.AppUtils;
import app.model.IntPair;
import app.model.PhotoStyle;
import app.ocr.vision.OcrCallback;
import app.ocr.vision.OcrTask;
import app.task.AddFavoriteRunnable;
import app.task.RemoveFavoriteRunnable;
import app.translate.ExtendedLocale;
import app.translate.LocaleHelper;
import app.translate.Translator;
import app.ui.support.SharedPrefsCompat;

/* Library internals (google-http-client, iText) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
import b.h.c.a.e.u;
import b.i.b.m;
import b.i.b.q;
import b.i.b.s;
import b.i.b.t;
import b.i.b.w;
import b.i.b.v0.c0;
import b.i.b.v0.c3;
import b.i.b.v0.f3;
import b.i.b.v0.i0;
import b.i.b.v0.j1;
import b.i.b.v0.n3.d_2;
import b.i.b.v0.n3.f_2;
import b.i.b.v0.n3.g_2;
import b.i.b.v0.n3.h_2;
import b.i.b.v0.n3.i_2;
import b.i.b.v0.q1;
import b.i.b.v0.s1;
import b.i.b.v0.t0;
import b.i.b.v0.v;
import b.i.b.v0.v1;
import b.i.b.v0.w2;
*/

import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.gson.Gson;
import com.mobile.translator.framework.model.FavorBean;
import com.mobile.translator.framework.model.RecentLanguageBean;
import com.mobile.translator.model.DocPageModel;

/* Library internals (Joda-Time) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
import g.b.a.b_2;
import g.b.a.e_2;
import g.b.a.j;
import g.b.a.t.p;
*/

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

/* Library internals (Kotlin stdlib) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
import kotlin.KotlinVersion;
*/

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.litepal.LitePal;

/**
 * All members shown are static, so callers use the class directly without creating an instance.
 */
public class DocumentUtils {
    public static int counter;

    /**
     * 保存cloud vision使用时间到sp
     *
     * @param context
     */
    public static void saveCloudVisionTime(Context context) {
        // Stores epoch milliseconds taken from a Joda DateTime; resetCloudVisionCountIfDue reads
        // this value back to decide whether a day has passed.
        long now = new DateTime().getMillis();
        SharedPreferences prefs = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LAST_USED_CLOUD_VISION", now);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this call already sees the new time.
        editor.apply();
    }

    /**
     * ocr limit到达时间保存到sp
     *
     * @param context
     */
    public static void saveOcrLimitTime(Context context) {
        // Records when the OCR limit was reached; resetOcrCountIfDue measures its 24-hour wait
        // from this value.
        long now = new DateTime().getMillis();
        SharedPreferences prefs = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LAST_REACH_OCR_LIMIT", now);
        editor.apply();
    }

    /**
     * 保存翻译字符到达限制的时间
     *
     * @param context
     */
    public static void saveTranslatedCharLimitTime(Context context) {
        // Records when the translated-character limit was reached; resetTranslatedCharCountIfDue
        // measures its wait from this value.
        long now = new DateTime().getMillis();
        SharedPreferences prefs = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LAST_REACH_TRANSLATED_CHAR_LIMIT", now);
        editor.apply();
    }

    /**
     * Returns whole hours, not days, between start and end, and the result is negative when end
     * comes before start. The reset methods compare it with 24, so a stamp taken at 08:00 allows a
     * reset from 08:00 the next day but not at 07:59.
     */
    public static int daysBetween(DateTime start, DateTime end) {
        return Hours.hoursBetween(start, end).getHours();
    }

    /**
     * 保存最近使用翻译的语言
     *
     * @param type
     * @param language
     */
    public static void saveRecentLanguage(int type, String language) {
        Log.e("222", language);
        // Both spellings of simplified Chinese collapse to "zh" before the label lookup and the
        // database work, so they share one history row.
        if ("zh-chs".equals(language) || "zh_chs".equals(language)) {
            language = "zh";
        }
        // The label is looked up before any row changes and is stored with the new row as it is
        // returned.
        String localString = Translator.instance.localeNames.get(language);
        // Counted before the delete below, so an existing row for this same language is still
        // included in the count.
        int upFindCount = LitePal.where("type=?", type + "").count(RecentLanguageBean.class);
        // Removing any earlier row for this type and language moves that language to the newest
        // position instead of storing a duplicate.
        int delCount = LitePal.deleteAll(RecentLanguageBean.class, "type=? and language=?", type + "", language);
        // Evicts one row only when the history already held five or more entries and this language
        // was not among them. Example: five stored plus a new language deletes one and saves one,
        // leaving five. A repeated language deletes its own row instead and skips eviction.
        if (upFindCount >= 5 && delCount <= 0) {
            // No order is given, so which row counts as first depends on the database's default
            // row order for this query.
            RecentLanguageBean recentLanguage = LitePal.where("type=?", type + "").findFirst(RecentLanguageBean.class);
            if (recentLanguage != null) {
                recentLanguage.delete();
            }
        }
        // Saved last, so the new row gets the highest id and loadRecentLanguages, which sorts by
        // id descending, lists it first.
        RecentLanguageBean recentLanguage = new RecentLanguageBean();
        recentLanguage.setLocalString(localString);
        recentLanguage.setType(type);
        recentLanguage.setLanguage(language);
        recentLanguage.save();
    }

    /**
     * 查询最近翻译语言
     *
     * @param type
     * @return
     */
    public static List<ExtendedLocale> loadRecentLanguages(int type) {
        List<ExtendedLocale> locales = new ArrayList<>();
        // Ordered by id descending so the most recently saved language comes first in the returned
        // list.
        List<RecentLanguageBean> recentLanguageBeans = LitePal.where("type=?", type + "")
                .order("id desc")
                .find(RecentLanguageBean.class);
        // Returns null rather than an empty list when nothing is stored for this type, so callers
        // must check for null.
        if (recentLanguageBeans == null || recentLanguageBeans.size() == 0) {
            return null;
        }
        for (RecentLanguageBean bean : recentLanguageBeans) {
            ExtendedLocale language = new ExtendedLocale();
            // A row with an empty or null language marks the automatic-detection choice: auto is
            // set and locale and label stay unset.
            if (TextUtils.isEmpty(bean.getLanguage())) {
                language.auto = true;
            } else {
                language.locale = LocaleHelper.parseLocale(bean.getLanguage());
                language.label = bean.getLocalString();
            }
            locales.add(language);
        }
        return locales;
    }

    /**
     * 重置ocr limit
     *
     * @param context
     */
    public static void resetOcrCountIfDue(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        // With no stamp the limit has never been reached, so there is no counter to reset.
        if (!preferences.contains("LAST_REACH_OCR_LIMIT")) {
            return;
        }
        long now = new DateTime().getMillis();
        // The default value is never used because contains() was checked above.
        long lastReachedLimitTime = preferences.getLong("LAST_REACH_OCR_LIMIT", now);
        // Fewer than 24 whole hours since the stamp leaves the counter untouched. Example: with a
        // stamp at 10:00, a call at 09:59 the next day gives 23 and returns, while a call at 10:00
        // gives 24 and resets.
        if (daysBetween(new DateTime(lastReachedLimitTime), new DateTime()) < 24) {
            return;
        }
        // Restamps with the current time before zeroing, so the next reset waits another full 24
        // hours from now rather than from the old stamp.
        saveOcrLimitTime(context);
        // Reopens the same APP_SETTINGS file; the zeroed count is applied separately from the new
        // stamp written just above.
        SharedPreferences prefs = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("OCR_COUNT", 0);
        editor.apply();
    }

    /**
     * 重置翻译字符最大限制
     *
     * @param context
     */
    public static void resetTranslatedCharCountIfDue(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        if (!preferences.contains("LAST_REACH_TRANSLATED_CHAR_LIMIT")) {
            return;
        }
        long now = new DateTime().getMillis();
        // Same 24-hour rule as the OCR reset, measured from the time the character limit was last
        // reached.
        long lastReachedLimitTime = preferences.getLong("LAST_REACH_TRANSLATED_CHAR_LIMIT", now);
        if (daysBetween(new DateTime(lastReachedLimitTime), new DateTime()) < 24) {
            return;
        }
        // Restamping here means the following reset can only happen 24 hours after this one.
        saveTranslatedCharLimitTime(context);
        SharedPreferences prefs = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("TRANSLATED_CHAR_COUNT", 0);
        editor.apply();
    }

    /**
     * 重置cloud vision
     *
     * @param context
     */
    public static void resetCloudVisionCountIfDue(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        // Logs whether a usage stamp exists before the same check decides whether to return early.
        Log.e("updateCloudVisionUse", "boolean:" + preferences.contains("LAST_USED_CLOUD_VISION"));
        if (!preferences.contains("LAST_USED_CLOUD_VISION")) {
            return;
        }
        long now = new DateTime().getMillis();
        // Unlike the other two resets, this stamp marks the last Cloud Vision use, so the counter
        // clears 24 hours after the stamp that saveCloudVisionTime last wrote.
        long lastReachedLimitTime = preferences.getLong("LAST_USED_CLOUD_VISION", now);
        if (daysBetween(new DateTime(lastReachedLimitTime), new DateTime()) < 24) {
            return;
        }
        saveCloudVisionTime(context);
        SharedPreferences prefs = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CLOUD_VISION_USED_COUNT", 0);
        editor.apply();
    }

    /**
     * 判断cloud vision是否达到限制
     *
     * @param context
     * @return
     */
    public static boolean isCloudVisionLimitReached(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        // A missing counter reads as 0, so a fresh install is under the limit. Counts 0, 1 and 2
        // pass and 3 or more block; only resetCloudVisionCountIfDue puts the counter back to 0.
        int currentUseCount = prefs.getInt("CLOUD_VISION_USED_COUNT", 0);
        // A loaded config (ConfigModel) carries no limit of its own, so the free limit is 3 either way.
        return currentUseCount >= 3;
    }

    /**
     * 判断收藏表是否存在指定目标语言和原文的收藏，有则返回true
     *
     * @param targetLanguage
     * @param sourceContent
     * @return
     */
    public static boolean isFavorite(String targetLanguage, String sourceContent) {
        // Matches only on target language and source text; the translated text is not compared, so
        // one favourite with any translation makes this true.
        FavorBean favorite = LitePal.where(" targetLanguage=? and sourceText=?", targetLanguage, sourceContent).findFirst(FavorBean.class);
        return favorite != null;
    }

    /**
     * 根据Json数据获取文本和语言类型
     *
     * @param responses Cloud Vision Json数据
     * @return 语言类型和识别到的文本，如果返回null 表示没有识别到文本
     */
    public static String[] extractTextAndLocale(BatchAnnotateImagesResponse responses) {
        responses.getResponses();
        // Only the first image's response and its first text annotation are read; in Cloud Vision
        // text detection that first annotation carries the detected locale and the whole
        // recognized text.
        if (responses.getResponses() != null) {
            List<EntityAnnotation> response = responses.getResponses().get(0).getTextAnnotations();
            if (response != null) {
                // Element 0 is the locale and element 1 the text; null comes back when there are
                // no responses or the first response has no text annotations.
                return new String[]{response.get(0).getLocale(), response.get(0).getDescription()};
            }
        }
        return null;
    }

    /**
     * 用于Cloud Vision使用的时候发送图片
     */
    public static void startOcrTask(String languageHint, Bitmap bitmap, OcrCallback callback, String apiKey, HashMap<String, String> paramMap) {
        // Builds an OcrTask from the callback, API key, extra parameters, image and language hint
        // and starts it at once; results come through the callback, not a return value.
        OcrTask task = new OcrTask(callback, apiKey, paramMap, bitmap, languageHint);
        task.execute();
    }

    /**
     * Removes the favourite on a new thread
     *
     * @param targetLanguage
     * @param sourceText
     * @param targetText
     */
    public static void startRemoveFavoriteThread(String targetLanguage, String sourceText, String targetText) {
        // Each call starts a new thread and returns immediately, so the removal may finish later
        // and an isFavorite check made right after can still find the row.
        Thread thread = new Thread(new RemoveFavoriteRunnable(targetLanguage, sourceText, targetText));
        thread.start();
    }

    /**
     * Adds the favourite on a new thread
     *
     * @param sourceLanguage
     * @param targetLanguage
     * @param sourceText
     * @param targetText
     */
    public static void startAddFavoriteThread(String sourceLanguage, String targetLanguage, String sourceText, String targetText) {
        // AddFavoriteRunnable takes its arguments in the order target language, source text,
        // source language, target text, which differs from this method's parameter order.
        Thread thread = new Thread(new AddFavoriteRunnable(targetLanguage, sourceText, sourceLanguage, targetText));
        thread.start();
    }

    /**
     * Same lookup as isFavorite under another name.
     */
    public static boolean isCollected(String targetLanguage, String sourceText) {
        return isFavorite(targetLanguage, sourceText);
    }

    /**
     * Same as startAddFavoriteThread and, like it, returns before the row is written.
     */
    public static void addCollection(String sourceLanguage, String targetLanguage, String sourceText, String targetText) {
        startAddFavoriteThread(sourceLanguage, targetLanguage, sourceText, targetText);
    }

    /**
     * Same as startRemoveFavoriteThread; the removal runs on its own thread.
     */
    public static void removeCollection(String targetLanguage, String sourceText, String targetText) {
        startRemoveFavoriteThread(targetLanguage, sourceText, targetText);
    }


/* Library internals (Firebase) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    public static b.h.e.g.d_2<?> buildTaskInfo(String token, String taskId) {
        b.h.e.m.a_2 info = new b.h.e.m.a_2(token, taskId);
        b.h.e.g.d_2.b_2 builder = b.h.e.g.d_2.a(b.h.e.m.e_2.class);
        builder.d = 1;
        builder.c(new b.h.e.g.c_2(info));
        return builder.b();
    }
*/

    /**
     * Base64解码，失败时改用URL安全字母表
     */
/* Library internals (Guava BaseEncoding) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    public static byte[] decodeBase64(String value) {
        if (value == null) {
            return null;
        }
        try {
            return b.h.d.c.a_2.a.a(value);
        } catch (IllegalArgumentException e) {
            if (!(e.getCause() instanceof b.h.d.c.a_2.d_2)) {
                throw e;
            }
            return b.h.d.c.a_2.b_4.a(value.trim());
        }
    }
*/

    /**
     * 使用URL安全字母表进行不带填充的Base64编码
     */
/* Library internals (Guava BaseEncoding) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    public static String encodeBase64UrlSafe(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        b.h.d.c.a_2.e_2 urlEncoding = (b.h.d.c.a_2.e_2) b.h.d.c.a_2.b_4;
        b.h.d.c.a_2 encoding = urlEncoding;
        if (urlEncoding.d != null) {
            encoding = urlEncoding.f(urlEncoding.c, null);
        }
        if (encoding == null) {
            throw new NullPointerException();
        }
        int length = bytes.length;
        checkPositionIndexes(0, length, bytes.length);
        b.h.d.c.a_2.a_3 alphabet = ((b.h.d.c.a_2.e_2) encoding).c;
        int capacity = b.h.d.d.a_2.a(length, alphabet.f, RoundingMode.CEILING) * alphabet.e;
        StringBuilder builder = new StringBuilder(capacity);
        try {
            encoding.c(builder, bytes, 0, length);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return builder.toString();
    }
*/

    /**
     * 将名称排序后写成分层的名称树，每层最多64项
     */
/* Library internals (iText) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    public static t0 writeNameTree(HashMap<String, ? extends v1> items, c3 writer) throws IOException {
        if (items.isEmpty()) {
            return null;
        }
        String[] names = items.keySet().toArray(new String[items.size()]);
        Arrays.sort(names);
        if (names.length <= 64) {
            t0 dic = new t0();
            i0 ar = new i0();
            for (int k = 0; k < names.length; k++) {
                ar.d.add(new w2(names[k], null));
                ar.S(items.get(names[k]));
            }
            dic.Y(q1.r3, ar);
            return dic;
        }
        int top = (names.length + 64 - 1) / 64;
        j1[] kids = new j1[top];
        for (int k = 0; k < top; k++) {
            int offset = k * 64;
            int end = Math.min(offset + 64, names.length);
            t0 dic = new t0();
            i0 limits = new i0();
            limits.d.add(new w2(names[offset], null));
            limits.d.add(new w2(names[end - 1], null));
            dic.Y(q1.U2, limits);
            i0 arr = new i0();
            for (; offset < end; offset++) {
                arr.d.add(new w2(names[offset], null));
                arr.S(items.get(names[offset]));
            }
            dic.Y(q1.r3, arr);
            kids[k] = writer.q(dic).a();
        }
        int leafSize = 64;
        while (top > 64) {
            leafSize *= 64;
            int nextTop = (names.length + leafSize - 1) / leafSize;
            for (int k = 0; k < nextTop; k++) {
                int offset = k * 64;
                int end = Math.min(offset + 64, top);
                t0 dic = new t0();
                i0 limits = new i0();
                limits.d.add(new w2(names[k * leafSize], null));
                limits.d.add(new w2(names[Math.min((k + 1) * leafSize, names.length) - 1], null));
                dic.Y(q1.U2, limits);
                i0 arr = new i0();
                for (; offset < end; offset++) {
                    arr.S(kids[offset]);
                }
                dic.Y(q1.H2, arr);
                kids[k] = writer.q(dic).a();
            }
            top = nextTop;
        }
        i0 arr = new i0();
        for (int k = 0; k < top; k++) {
            arr.S(kids[k]);
        }
        t0 dic = new t0();
        dic.Y(q1.H2, arr);
        return dic;
    }
*/

/* Library internals (iText) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    public static long[] readLongArrayTag(f_2 dir, int ifdType) {
        long jArr3[];
        h_2 entry = dir.a(ifdType);
        if (entry == null) {
            return null;
        }
        if (entry.b == 4) {
            jArr3 = (long[]) entry.c;
        } else {
            char ch3[] = (char[]) entry.c;
            long j3[] = new long[ch3.length];
            for (int k = 0; k < ch3.length; k++) {
                j3[k] = ch3[k];
            }
            jArr3 = j3;
        }
        return jArr3;
    }
*/

/* Library internals (iText) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    public static int toDpi(h_2 entry, int resolutionUnit) {
        double d;
        if (entry == null) {
            return 0;
        }
        long n[];
        if (entry.b == 4) {
            n = (long[]) entry.c;
        } else {
            n = ((long[][]) entry.c)[0];
        }
        float res = (float) n[0] / n[1];
        if (resolutionUnit == 1 || resolutionUnit == 2) {
            d = res;
        } else if (resolutionUnit == 3) {
            d = res * 2.54;
        } else {
            return 0;
        }
        return (int) (d + 0.5);
    }
*/

/* Library internals (iText) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    private static byte[] readStrip(f3 source, long offset, long size) throws IOException {
        long length = source.b();
        if (offset < 0 || size < 0 || offset > length || size > length - offset || size > Integer.MAX_VALUE) {
            throw new IOException("invalid strip offset " + offset + " or size " + size);
        }
        byte[] data = new byte[(int) size];
        source.g(offset);
        source.readFully(data);
        return data;
    }
*/

    /**
     * 读取TIFF中指定页的传真编码图像，其他压缩方式交给decodeTiffImage
     */
/* Library internals (iText) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    public static q decodeTiffPage(f3 budgetCheck, boolean tolerant, int page, boolean direct) {
        if (page < 1)
            throw new IllegalArgumentException(b.i.b.r0.a_2.b("the.page.number.must.be.gt.eq.1"));
        try {
            f_2 dir = new f_2(budgetCheck, page - 1);
            if (dir.c(322)) {
                // tiles
                throw new IllegalArgumentException(b.i.b.r0.a_2.b("tiles.are.not.supported"));
            }
            int compression = (int) dir.b(259);
            if (compression != 2 && compression != 3 && compression != 4 && compression != 32771) {
                return decodeTiffImage(dir, budgetCheck);
            }
            float rotation = 0.0F;
            if (dir.c(274)) {
                int rot = (int) dir.b(274);
                if (rot == 3 || rot == 4) {
                    rotation = 3.1415927F;
                } else if (rot == 5 || rot == 8) {
                    rotation = 1.5707964F;
                } else if (rot == 6 || rot == 7) {
                    rotation = -1.5707964F;
                }
            }
            int h = (int) dir.b(257);
            int w = (int) dir.b(256);

            int resolutionUnit = 2;
            if (dir.c(296)) {
                resolutionUnit = (int) dir.b(296);
            }
            int dpiX = toDpi(dir.a(282), resolutionUnit);
            int dpiY = toDpi(dir.a(283), resolutionUnit);
            float xyRatio = 0.0F;
            if (resolutionUnit == 1) {
                if (dpiY != 0)
                    xyRatio = (float) dpiX / dpiY;
                dpiX = 0;
                dpiY = 0;
            }
            int rowsStrip = h;
            if (dir.c(278))
                rowsStrip = (int) dir.b(278);
            if (rowsStrip <= 0 || rowsStrip > h)
                rowsStrip = h;
            long[] offset = readLongArrayTag(dir, 273);
            long[] size = readLongArrayTag(dir, 279);

            // size can be null and is invalid by the TIFF spec, so try to fix it
            if ((size == null || (size.length == 1 && (size[0] == 0 || size[0] + offset[0] > budgetCheck.b()))) &&
                    h == rowsStrip)
                size = new long[]{budgetCheck.b() - (int) offset[0]};

            long tiffT4Options = 0;
            long tiffT6Options = 0;
            int tiffFillOrder = 1; // default
            h_2 fillOrder = dir.a(266);
            if (fillOrder != null) {
                tiffFillOrder = fillOrder.a(0);
            }
            int typeCcittFax = 0;
            int filterCcittFax = 0;
            if (dir.c(262) && dir.b(262) == 1) { // if  white is zero
                typeCcittFax = 1;
            }
            if (compression == 2 || compression == 32771) {
                typeCcittFax |= 0xa;
                filterCcittFax = 257;
            } else if (compression == 3) {
                typeCcittFax |= 0xc;
                filterCcittFax = 257;
                h_2 k = dir.a(292);
                if (k != null) {
                    tiffT4Options = k.b(0);
                    if ((tiffT4Options & 1L) != 0) {
                        filterCcittFax = 258;
                    }
                    if ((tiffT4Options & 4L) != 0) {
                        typeCcittFax |= 2;
                    }
                }
            } else if (compression == 4) {
                h_2 k4 = dir.a(293);
                if (k4 != null)
                    tiffT6Options = k4.b(0);
                filterCcittFax = 256;
            }
            q imagePage;
            if (direct && rowsStrip == h) {
                byte[] im = readStrip(budgetCheck, offset[0], size[0]);
                imagePage = q.C(w, h, false,
                        filterCcittFax, typeCcittFax, im);
                imagePage.e0 = true;
            } else {
                b.i.b.v0.n3.b_2 outBuf = new b.i.b.v0.n3.b_2(w);
                int rowsLeft = h;
                for (int k = 0; k < offset.length; ++k) {
                    byte[] im = readStrip(budgetCheck, offset[k], size[k]);
                    int rowsThisStrip = Math.min(rowsStrip, rowsLeft);
                    g_2 decoder = new g_2(tiffFillOrder, w, rowsThisStrip);
                    decoder.m = tolerant;
                    byte[] outBuf2 = new byte[((w + 7) / 8) * rowsThisStrip];
                    if (compression == 3) {
                        try {
                            decoder.a(outBuf2, im, 0, rowsThisStrip, tiffT4Options);
                        } catch (RuntimeException e) {
                            // Let's flip the fillbits and try again...
                            tiffT4Options ^= 4L;
                            try {
                                decoder.a(outBuf2, im, 0, rowsThisStrip, tiffT4Options);
                            } catch (RuntimeException e2) {
                                if (!tolerant) {
                                    throw e;
                                }
                                if (rowsStrip == 1) {
                                    throw e;
                                }
                                // let's copy the image, no progress at all
                                byte[] whole = readStrip(budgetCheck, offset[0], size[0]);
                                q rawPage = q.C(w, h, false,
                                        filterCcittFax, typeCcittFax, whole);
                                rawPage.e0 = true;
                                rawPage.Z = dpiX;
                                rawPage.a0 = dpiY;
                                rawPage.b0 = xyRatio;
                                rawPage.W = 5;
                                if (rotation != 0)
                                    rawPage.Q(rotation);
                                return rawPage;
                            }
                        }
                        outBuf.c(outBuf2, 0, outBuf.a * rowsThisStrip);
                    } else if (compression == 4) {
                        try {
                            decoder.d(outBuf2, im, 0, rowsThisStrip, tiffT6Options);
                        } catch (b.i.b.s0.b_2 e) {
                            if (!tolerant) {
                                throw e;
                            }
                        }
                        outBuf.c(outBuf2, 0, outBuf.a * rowsThisStrip);
                    } else if (compression == 2 || compression == 32771) {
                        decoder.c = im;
                        int bytesPerRow = (decoder.d + 7) / 8;
                        decoder.a = 0;
                        decoder.b_4 = 0;
                        int rowOffset = 0;
                        for (int i = 0; i < rowsThisStrip; i++) {
                            decoder.c(outBuf2, rowOffset, 0);
                            rowOffset += bytesPerRow;
                        }
                        outBuf.c(outBuf2, 0, outBuf.a * rowsThisStrip);
                    }
                    rowsLeft -= rowsStrip;
                }
                imagePage = q.C(w, h, false,
                        256, typeCcittFax & 1, outBuf.a());
            }
            imagePage.Z = dpiX;
            imagePage.a0 = dpiY;
            imagePage.b0 = xyRatio;
            if (dir.c(34675)) {
                try {
                    v tags = v.a((byte[]) dir.a(34675).c);
                    // leaving it alone in case of error
                    if (tags.b_4 == 1)
                        imagePage.f0 = tags;
                } catch (RuntimeException re) {
                }
            }
            imagePage.W = 5;
            if (rotation != 0)
                imagePage.Q(rotation);
            return imagePage;
        } catch (Exception e) {
            throw new m(e);
        }
    }
*/

    /**
     * 解码非传真编码的TIFF目录图像
     */
/* Library internals (iText) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    public static q decodeTiffImage(f_2 dir, f3 budgetCheck) {
        try {
            int compression = (int) dir.b(259);
            if (compression != 1 && compression != 32773 && compression != 32946 && compression != 5
                    && compression != 6 && compression != 7 && compression != 8) {
                throw new IllegalArgumentException(b.i.b.r0.a_2.a("the.compression.1.is.not.supported", compression));
            }
            int photometric = (int) dir.b(262);
            if (photometric != 0 && photometric != 1 && photometric != 2 && photometric != 3 && photometric != 5
                    && compression != 6 && compression != 7) {
                throw new IllegalArgumentException(b.i.b.r0.a_2.a("the.photometric.1.is.not.supported", photometric));
            }
            float rotation = 0.0F;
            if (dir.c(274)) {
                int rot = (int) dir.b(274);
                if (rot == 3 || rot == 4) {
                    rotation = 3.1415927F;
                } else if (rot == 5 || rot == 8) {
                    rotation = 1.5707964F;
                } else if (rot == 6 || rot == 7) {
                    rotation = -1.5707964F;
                }
            }
            if (dir.c(284) && dir.b(284) == 2L)
                throw new IllegalArgumentException(b.i.b.r0.a_2.b("planar.images.are.not.supported"));
            int extraSamples = dir.c(338) ? 1 : 0;    // one extra sample (soft mask)
            int samplesPerPixel = 1;
            // Samples per Pixel - default is 1.
            if (dir.c(277))
                samplesPerPixel = (int) dir.b(277);
            int bitsPerSample = 1;
            if (dir.c(258))
                bitsPerSample = (int) dir.b(258);
            if (bitsPerSample != 1 && bitsPerSample != 2 && bitsPerSample != 4 && bitsPerSample != 8) {
                throw new IllegalArgumentException(b.i.b.r0.a_2.a("bits.per.sample.1.is.not.supported", bitsPerSample));
            }
            int h = (int) dir.b(257);
            int w = (int) dir.b(256);
            int resolutionUnit = 2;
            if (dir.c(296))
                resolutionUnit = (int) dir.b(296);
            int dpiX = toDpi(dir.a(282), resolutionUnit);
            int dpiY = toDpi(dir.a(283), resolutionUnit);
            int fillOrder = 1;
            h_2 fillOrderField = dir.a(266);
            if (fillOrderField != null) {
                fillOrder = fillOrderField.a(0);
            }
            boolean reverse = (fillOrder == 2);
            int rowsStrip = h;    //default is infinity
            if (dir.c(278))
                rowsStrip = (int) dir.b(278);
            if (rowsStrip <= 0 || rowsStrip > h)
                rowsStrip = h;
            long[] offset = readLongArrayTag(dir, 273);
            long[] size = readLongArrayTag(dir, 279);
            if ((size == null || (size.length == 1 && (size[0] == 0 || size[0] + offset[0] > budgetCheck.b())))
                    && h == rowsStrip) {
                size = new long[]{budgetCheck.b() - (int) offset[0]};
            }
            int predictor = 1;
            h_2 pred;
            if ((compression == 5 || compression == 32946 || compression == 8) && (pred = dir.a(317)) != null) {
                predictor = pred.a(0);
                if (predictor != 1 && predictor != 2) {
                    // Corrupt data
                    throw new RuntimeException(b.i.b.r0.a_2.b("illegal.value.for.predictor.in.tiff.file"));
                }
                if (predictor == 2 && bitsPerSample != 8)
                    throw new RuntimeException(b.i.b.r0.a_2.a("1.bit.samples.are.not.supported.for.horizontal.differencing.predictor", bitsPerSample));
            }
            i_2 predictorDecoder = null;
            if (compression == 5) {
                predictorDecoder = new i_2(w, predictor, samplesPerPixel);
            }
            ByteArrayOutputStream mstream = null;
            DeflaterOutputStream mzip = null;
            if (extraSamples > 0) {
                mstream = new ByteArrayOutputStream();
                mzip = new DeflaterOutputStream(mstream);
            }
            ByteArrayOutputStream stream = null;
            DeflaterOutputStream zip = null;
            b.i.b.v0.n3.b_2 g4 = null;
            if (bitsPerSample == 1 && samplesPerPixel == 1 && photometric != 3) {
                g4 = new b.i.b.v0.n3.b_2(w);
            } else {
                stream = new ByteArrayOutputStream();
                if (compression != 6 && compression != 7)
                    zip = new DeflaterOutputStream(stream);
            }
            q img;
            if (compression == 6) {
                // tag 513 has a pointer to the SOI marker of the JPEG stream
                if (!dir.c(513)) {
                    throw new IOException(b.i.b.r0.a_2.b("missing.tag.s.for.ojpeg.compression"));
                }
                int offsetStrip = (int) dir.b(513);
                int sizeStrip = (int) budgetCheck.b() - offsetStrip;
                if (dir.c(514))
                    sizeStrip = (int) dir.b(514) + (int) size[0];
                sizeStrip = Math.min(sizeStrip, (int) budgetCheck.b() - offsetStrip);
                byte[] jpeg = new byte[sizeStrip];
                budgetCheck.g((int) budgetCheck.a() + offsetStrip);
                budgetCheck.readFully(jpeg);
                img = new w(jpeg);
            } else if (compression == 7) {
                if (size.length > 1)
                    throw new IOException(b.i.b.r0.a_2.a("compression.jpeg.is.only.supported.with.a.single.strip.this.image.has.1.strips", size.length));
                byte[] jpeg = readStrip(budgetCheck, offset[0], size[0]);
                int jpegLength = jpeg.length;
                h_2 jpegtables = dir.a(347);
                if (jpegtables != null) {
                    // merge the shared tables into the stream, dropping their SOI/EOI markers
                    byte[] jpegt = (byte[]) jpegtables.c;
                    int len = jpegt.length;
                    int todel = 0;
                    if (jpegt[0] == (byte) 0xff && jpegt[1] == (byte) 0xd8) {
                        todel = 2;
                        len -= 2;
                    }
                    if (jpegt[jpegt.length - 2] == (byte) 0xff && jpegt[jpegt.length - 1] == (byte) 0xd9)
                        len -= 2;
                    byte[] tables = new byte[len];
                    System.arraycopy(jpegt, todel, tables, 0, len);
                    byte[] jpegwt = new byte[jpegLength + len];
                    System.arraycopy(jpeg, 0, jpegwt, 0, 2);
                    System.arraycopy(tables, 0, jpegwt, 2, len);
                    System.arraycopy(jpeg, 2, jpegwt, len + 2, jpegLength - 2);
                    jpeg = jpegwt;
                }
                img = new w(jpeg);
                if (photometric == 2) {
                    img.d0 = 0;
                }
            } else {
                int rowsLeft = h;
                for (int k = 0; k < offset.length; ++k) {
                    byte[] im = readStrip(budgetCheck, offset[k], size[k]);
                    int height = Math.min(rowsStrip, rowsLeft);
                    byte[] outBuf2 = null;
                    if (compression != 1) {
                        outBuf2 = new byte[((w * bitsPerSample * samplesPerPixel + 7) / 8) * height];
                    }
                    if (reverse) {
                        g_2.j(im);
                    }
                    switch (compression) {
                        case 1:
                            outBuf2 = im;
                            break;
                        case 32773: {
                            int i = 0;
                            int j = 0;
                            try {
                                while (i < outBuf2.length) {
                                    byte n = im[j++];
                                    if (n >= 0 && n <= 127) {
                                        // copy n+1 bytes directly
                                        for (int count = 0; count < n + 1; ++count) {
                                            outBuf2[i++] = im[j++];
                                        }
                                    } else if (n <= -1 && n >= -127) {
                                        // copy the next byte -n+1 times
                                        byte copy = im[j++];
                                        for (int count = 0; count < -n + 1; ++count) {
                                            outBuf2[i++] = copy;
                                        }
                                    } else {
                                        // n == -128 skips one more byte
                                        j++;
                                    }
                                }
                            } catch (Exception e) {
                                // truncated data ends the run-length decoding
                            }
                            break;
                        }
                        case 5:
                            predictorDecoder.a(im, outBuf2, height);
                            break;
                        case 8:
                        case 32946:
                            Inflater inflater = new Inflater();
                            inflater.setInput(im);
                            try {
                                inflater.inflate(outBuf2);
                            } catch (DataFormatException e) {
                                throw new m(e);
                            }
                            if (predictor == 2) {
                                for (int j = 0; j < height; ++j) {
                                    int count = (j * w + 1) * samplesPerPixel;
                                    for (int i = samplesPerPixel; i < w * samplesPerPixel; ++i) {
                                        outBuf2[count] += outBuf2[count - samplesPerPixel];
                                        ++count;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    if (bitsPerSample == 1 && samplesPerPixel == 1 && photometric != 3) {
                        g4.b(outBuf2, height);
                    } else if (extraSamples > 0) {
                        if (bitsPerSample != 8)
                            throw new IllegalArgumentException(b.i.b.r0.a_2.b("extra.samples.are.not.supported"));
                        // split the last sample of each pixel into the soft mask
                        int maskSize = height * w;
                        byte mask[] = new byte[maskSize];
                        int total = maskSize * samplesPerPixel;
                        int ptr = 0;
                        int optr = 0;
                        int mptr = 0;
                        while (ptr < total) {
                            for (int k2 = 0; k2 < samplesPerPixel - 1; ++k2) {
                                outBuf2[optr] = outBuf2[ptr + k2];
                                optr++;
                            }
                            ptr += samplesPerPixel;
                            mask[mptr] = outBuf2[ptr - 1];
                            mptr++;
                        }
                        zip.write(outBuf2, 0, optr);
                        mzip.write(mask, 0, mptr);
                    } else {
                        zip.write(outBuf2);
                    }
                    rowsLeft -= rowsStrip;
                }
                if (bitsPerSample == 1 && samplesPerPixel == 1 && photometric != 3) {
                    img = q.C(w, h, false, 256,
                            photometric == 1 ? 1 : 0, g4.a());
                } else {
                    zip.close();
                    img = new t(w, h, samplesPerPixel - extraSamples, bitsPerSample, stream.toByteArray());
                    img.Y = true;
                }
            }
            img.Z = dpiX;
            img.a0 = dpiY;
            if (compression != 6 && compression != 7) {
                if (dir.c(34675)) {
                    try {
                        v tags = v.a((byte[]) dir.a(34675).c);
                        if (samplesPerPixel - extraSamples == tags.b_4)
                            img.f0 = tags;
                    } catch (RuntimeException re) {
                    }
                }
                if (dir.c(320)) {
                    // build an indexed color space from the 16-bit color map
                    char[] rgb = (char[]) dir.a(320).c;
                    int length = rgb.length;
                    byte[] palette = new byte[length];
                    int gColor = rgb.length / 3;
                    int bColor = gColor * 2;
                    for (int k = 0; k < gColor; k++) {
                        int index = k * 3;
                        palette[index] = (byte) (rgb[k] >>> 8);
                        palette[index + 1] = (byte) (rgb[k + gColor] >>> 8);
                        palette[index + 2] = (byte) (rgb[k + bColor] >>> 8);
                    }
                    // some producers store 8-bit values; fall back to the low bytes then
                    boolean colormapBroken = true;
                    for (int k = 0; k < length; k++) {
                        if (palette[k] != 0) {
                            colormapBroken = false;
                            break;
                        }
                    }
                    if (colormapBroken) {
                        for (int k = 0; k < gColor; k++) {
                            int index = k * 3;
                            palette[index] = (byte) rgb[k];
                            palette[index + 1] = (byte) rgb[k + gColor];
                            palette[index + 2] = (byte) rgb[k + bColor];
                        }
                    }
                    i0 indexed = new i0();
                    indexed.S(q1.t2);
                    indexed.S(q1.L0);
                    indexed.d.add(new s1(gColor - 1));
                    indexed.d.add(new w2(palette));
                    t0 additional = new t0();
                    additional.Y(q1.i0, indexed);
                    img.g0 = additional;
                }
                img.W = 5;
            }
            if (photometric == 0) {
                img.e0 = true;
            }
            if (rotation != 0)
                img.Q(rotation);
            if (extraSamples > 0) {
                mzip.close();
                q mimg = q.B(w, h, 1, bitsPerSample, mstream.toByteArray());
                mimg.I();
                mimg.Y = true;
                img.P(mimg);
            }
            return img;
        } catch (Exception e) {
            throw new m(e);
        }
    }
*/

/* Library internals (iText) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    public static q readPdfPage(f3 budgetCheck, int page) {
        if (page < 1)
            throw new IllegalArgumentException(b.i.b.r0.a_2.b("the.page.number.must.be.gt.eq.1"));
        try {
            d_2 reader = new d_2(budgetCheck);
            reader.b();
            d_2.a_2 pdfPage = reader.b_4.get(page);
            return new s(pdfPage.b, pdfPage.c,
                    pdfPage.a(true), reader.a(true));
        } catch (Exception e) {
            throw new m(e);
        }

    }
*/

    /**
     * 存储文档资源的路径
     *
     * @return
     */
    public static File getDocResourceDir() {
        // getTempDir creates the temp directory if needed; AppBootstrap.instance must already hold
        // the application, or this line throws NullPointerException.
        File tempDir = getTempDir(AppBootstrap.instance.application);
        String path = tempDir.getAbsolutePath() + File.separator + "doc_resource";
        File file = new File(path);
        // The result of mkdirs is not checked, so the returned File may not exist if creation
        // failed.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 存储文档页图片的路径
     *
     * @return
     */
    public static File getDocumentPageDir() {
        // Processed page images go under temp/document_page, the same directory clearDocumentCache
        // later empties.
        File tempDir = getTempDir(AppBootstrap.instance.application);
        String path = tempDir.getAbsolutePath() + File.separator + "document_page";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 存储文档原图的路径
     *
     * @return
     */
    public static File getDocumentRawDir() {
        // Raw page images go under temp/document_raw, also emptied by clearDocumentCache.
        File tempDir = getTempDir(AppBootstrap.instance.application);
        String path = tempDir.getAbsolutePath() + File.separator + "document_raw";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 文档页存储
     *
     * @param rawFilePath
     * @param filePath
     * @param photoStyle
     * @param rotateDegree
     * @param adjustPoints
     */
    public static void saveDocPage(String rawFilePath, String filePath, PhotoStyle photoStyle, float rotateDegree, Point[] adjustPoints) {
        // findLast returns the row with the highest id, so the new page id is that row's page id
        // plus one, and with no rows it starts at 1. The page id follows the last saved row, not
        // the largest page id in the table.
        DocPageModel lastDocPage = LitePal.findLast(DocPageModel.class);
        DocPageModel docPageModel = new DocPageModel();
        // Creation time is wall-clock milliseconds from System.currentTimeMillis.
        docPageModel.setCreateTime(System.currentTimeMillis());
        docPageModel.setFile(filePath);
        if (lastDocPage != null) {
            docPageModel.setPageId(lastDocPage.getPageId() + 1);
        } else {
            docPageModel.setPageId(1);
        }

        docPageModel.setRawFile(rawFilePath);
        // Stores the style's numeric code rather than the PhotoStyle value itself.
        docPageModel.setColorFilter(photoStyle.code);
        // A zero rotation is written through setToDefault so the column explicitly receives its
        // default value.
        if (rotateDegree != 0) {
            docPageModel.setRotateDegree(rotateDegree);
        } else {
            docPageModel.setToDefault("rotateDegree");
        }

        // Crop corners are stored only when exactly four points are given, each as Gson JSON of an
        // IntPair; a corner at (12, 40) becomes the JSON of IntPair(12, 40). Null or any other
        // count clears all four columns.
        if (adjustPoints != null && adjustPoints.length == 4) {
            Gson jsonParser = new Gson();
            docPageModel.setPoint1(jsonParser.toJson(new IntPair(adjustPoints[0].x, adjustPoints[0].y)));
            docPageModel.setPoint2(jsonParser.toJson(new IntPair(adjustPoints[1].x, adjustPoints[1].y)));
            docPageModel.setPoint3(jsonParser.toJson(new IntPair(adjustPoints[2].x, adjustPoints[2].y)));
            docPageModel.setPoint4(jsonParser.toJson(new IntPair(adjustPoints[3].x, adjustPoints[3].y)));
        } else {
            docPageModel.setToDefault("point1");
            docPageModel.setToDefault("point2");
            docPageModel.setToDefault("point3");
            docPageModel.setToDefault("point4");
        }

        // Inserts a new row; the raw and processed images are referenced by path only and are not
        // copied.
        docPageModel.save();
    }

    /**
     * 更新文档页
     */
    public static void updatePageModel(DocPageModel docPageModel, String newPath, PhotoStyle photoStyle, float rotateDegree, Point[] adjustPoints) {
        //删除原有文件，替换新的文件
        String oldPath = docPageModel.getFile();
        // Deletes the previous processed image before the row is pointed at newPath; the raw file
        // referenced by the row is left in place.
        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            oldFile.delete();
        }
        docPageModel.setFile(newPath);

        docPageModel.setColorFilter(photoStyle.code);
        // LitePal's update skips fields that hold Java default values unless they are named in
        // setToDefault, so without these calls a rotation reset to 0 or cleared corner points
        // would keep their old stored values.
        if (rotateDegree != 0) {
            docPageModel.setRotateDegree(rotateDegree);
        } else {
            docPageModel.setToDefault("rotateDegree");
        }

        // Same four-point rule as saveDocPage: exactly four corners are serialized, anything else
        // clears all four columns.
        if (adjustPoints != null && adjustPoints.length == 4) {
            Gson jsonParser = new Gson();
            docPageModel.setPoint1(jsonParser.toJson(new IntPair(adjustPoints[0].x, adjustPoints[0].y)));
            docPageModel.setPoint2(jsonParser.toJson(new IntPair(adjustPoints[1].x, adjustPoints[1].y)));
            docPageModel.setPoint3(jsonParser.toJson(new IntPair(adjustPoints[2].x, adjustPoints[2].y)));
            docPageModel.setPoint4(jsonParser.toJson(new IntPair(adjustPoints[3].x, adjustPoints[3].y)));
        } else {
            docPageModel.setToDefault("point1");
            docPageModel.setToDefault("point2");
            docPageModel.setToDefault("point3");
            docPageModel.setToDefault("point4");
        }

        // Writes the changed fields back to the row whose id this model carries.
        docPageModel.update(docPageModel.getId());
    }

    /**
     * 清除文档功能所有的缓存文件
     */
    public static void clearDocumentCache() {
        // Removes every page row first, then the image files those rows referenced; the
        // doc_resource, pdf and doc_zip directories are not touched.
        LitePal.deleteAll(DocPageModel.class);
        File tempDir = getTempDir(AppBootstrap.instance.application);
        String pagePath = tempDir.getAbsolutePath() + File.separator + "document_page";
        File pageDir = new File(pagePath);
        if (pageDir.exists()) {
            // listFiles returns null on an I/O error, hence the check. Only direct children are
            // deleted, and a non-empty subdirectory survives because File.delete cannot remove it.
            File[] files = pageDir.listFiles();
            if (files != null) {
                for (File child : files) {
                    child.delete();
                }
            }
        }

        // Same temp base as getDocumentRawDir, rebuilt here without creating the directory if it
        // is absent.
        String rawPath = tempDir.getAbsolutePath() + File.separator + "document_raw";
        File rawDir = new File(rawPath);
        if (rawDir.exists()) {
            File[] files = rawDir.listFiles();
            if (files != null) {
                for (File child : files) {
                    child.delete();
                }
            }
        }
    }

    /**
     * 存储文档功能保存pdf文件的路径
     *
     * @return
     */
    public static File getPdfDir() {
        // Exported PDFs live under temp/pdf, which clearDocumentCache does not empty.
        File tempDir = getTempDir(AppBootstrap.instance.application);
        String path = tempDir.getAbsolutePath() + File.separator + "pdf";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 存储文档功能保存zip文件的路径
     *
     * @return
     */
    public static File getDocZipDir() {
        // Zip exports live under temp/doc_zip, which clearDocumentCache also leaves alone.
        File tempDir = getTempDir(AppBootstrap.instance.application);
        String path = tempDir.getAbsolutePath() + File.separator + "doc_zip";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 缓存tts声音文件
     *
     * @return
     */
    public static File getTtsCacheFile(Context context, String content) {
        // The file is only named, not created. Its name is <millis>_<content>.mp3, so the content
        // string becomes part of the file name exactly as given.
        File ttsCacheDir = getTtsCacheDir(context);
        String filePath = ttsCacheDir + File.separator + System.currentTimeMillis() + "_" + content + ".mp3";
        return new File(filePath);
    }

    /**
     * 获取保存tts缓存音频目录
     *
     * @return
     */
    public static File getTtsCacheDir(Context context) {
        String path;
        // The external cache is used only when external storage is mounted and getExternalCacheDir
        // returns non-null; otherwise the internal cache holds cache_tts.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                path = cacheDir.getAbsolutePath() + File.separator + "cache_tts";
            } else {
                path = context.getCacheDir().getAbsolutePath() + File.separator + "cache_tts";
            }
        } else {
            path = context.getCacheDir().getAbsolutePath() + File.separator + "cache_tts";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取下载目录city_download的路径
     *
     * @return
     */
    public static String getCityDownloadDir(Context context) {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Uses the app-specific external Downloads directory when storage is mounted and
            // available, otherwise internal files storage, then appends city_download.
            File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (downloadDir != null) {
                path = downloadDir.getAbsolutePath() + File.separator + "city_download";
            } else {
                path = context.getFilesDir().getAbsolutePath() + File.separator + "city_download";
            }
        } else {
            path = context.getFilesDir().getAbsolutePath() + File.separator + "city_download";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Returns the absolute path string rather than the File, after an attempt to create the
        // directory.
        return file.getAbsolutePath();
    }

    /**
     * 语音播放速度，未设置时为50
     *
     * @return
     */
    public static int getSpeechSpeed() {
        // -1 serves as the missing-value marker: any negative or absent value yields 50, while a
        // stored 0 is kept. AppUtils.preferences must be initialised before this call.
        int speechSpeed = AppUtils.preferences.getInt("key_speech_speed", -1);
        if (speechSpeed < 0) {
            speechSpeed = 50;
        }
        return speechSpeed;
    }

    public static void deleteRecursively(File file) {
        // Empties the tree under file but leaves file itself; for a plain file or an unreadable
        // directory listFiles returns null and nothing happens.
        File[] childFiles = file.listFiles();
        if (childFiles != null) {
            for (File childFile : childFiles) {
                if (childFile.isDirectory() || childFile.exists()) {
                    // Recurses first so a directory is already empty when its own delete is
                    // attempted; File.delete reports failure by returning false, which is not
                    // checked.
                    deleteRecursively(childFile);
                    try {
                        childFile.delete();
                    } catch (Exception e) {
                    }
                }
            }

        }
    }



    /**
     * return reflective type for the element type of the given iterable
     */
    public static Type getIterableElementType(Type type) {
        // Example: for a class declared as extending ArrayList<String>, the walk reaches
        // Iterable<E> through List and Collection, and the type variable is then traced back
        // through the class hierarchy to String.class. Returns null when no Iterable supertype is
        // found.
        return resolveTypeArgument(type, Iterable.class, 0);
    }

    /**
     * Returns a new array one row longer with row at the end; the existing row arrays are shared,
     * not copied. A 2-row table gives a 3-row result whose index 2 is row, and a null table gives
     * a one-row table.
     */
    public static Object[][] appendRow(final Object[][] table, final Object[] row) {
        if (table == null) {
            return new Object[][]{row};
        } else {
            Object[][] result = new Object[table.length + 1][];
            System.arraycopy(table, 0, result, 0, table.length);
            result[table.length] = row;
            return result;
        }
    }


    /**
     * 根据上下文获取存储目录
     *
     * @param context 上下文对象
     * @return
     */
    public static File getTempDir(Context context) {
        File tempFile;
        // Prefers the external cache when storage is mounted and falls back to the internal cache
        // if that returns null; either way the result is <cache>/temp.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
            String tempPathName = cacheDir.getAbsolutePath();
            String tempPathName2 = tempPathName + File.separator + "temp";
            tempFile = new File(tempPathName2);
        } else {
            String tempPathName = context.getCacheDir().getAbsolutePath();
            String tempPathName2 = tempPathName + File.separator + "temp";
            tempFile = new File(tempPathName2);
        }
        // Creating the directory here lets every document directory helper build on an existing
        // base path.
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        return tempFile;
    }

    /**
     * Throws AssertionError whether or not JVM assertions are enabled.
     */
    public static void assertTrue(boolean isTrue, String message) {
        if (!isTrue) {
            throw new AssertionError(message);
        }
    }

    /**
     * Returns the raw type of a parameterized type. For example, {@link ArrayList} is the raw type of
     * {@code ArrayList<Foo>}.
     */
    public static Class<?> getRawClass(ParameterizedType parameterizedType) {
        // getRawType is declared as Type; for types obtained through reflection the raw type is a
        // Class, which this cast relies on.
        return (Class<?>) parameterizedType.getRawType();
    }

/* Library internals (Kotlin stdlib) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    @Nullable
    public static String getKotlinVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError ignore) {
            return null;
        }
    }
*/

    public static boolean equalsNullSafe(Object a, Object b) {
        // Identity is checked first, which also covers two nulls; otherwise a must be non-null and
        // its equals decides.
        return a == b || (a != null && a.equals(b));
    }

    public static void putFileServiceValue(Context context, String key, Object value) {
        // Uses a separate file_service preferences file, independent of APP_SETTINGS.
        SharedPreferences sp = context.getSharedPreferences("file_service", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Null is stored as an empty string and unsupported types such as Double as their toString
        // text, so reading those keys back needs a String default.
        if (value == null)
            editor.putString(key, "");
        else if (value instanceof String)
            editor.putString(key, (String) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else
            editor.putString(key, value.toString());

        SharedPrefsCompat.applyPrefs(editor);
    }

    /**
     * get the fileService parameter for the named value
     * @param context
     * @param key
     * @return
     */
    public static Object getFileServiceValue(Context context, String key, Object def) {
        // The type of def selects the getter, so it must match the stored type: a String stored
        // under a key that is read with an Integer default makes SharedPreferences throw
        // ClassCastException.
        SharedPreferences sp = context.getSharedPreferences("file_service", Context.MODE_PRIVATE);
        if (def instanceof String) {
            return sp.getString(key, (String) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer)def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean)def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float)def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long)def);
        }
        // A null def or a def of another type returns null without reading the key.
        return null;
    }


    /**
     * Returns the {@code ParameterizedType} whose raw type is {@code supertype}, walking the
     * superclasses of {@code type} and, for parameterized types, their generic interfaces.
     * Returns null if none is found.
     */
    public static ParameterizedType resolveParameterizedSupertype(Type type, Class<?> supertype) {
        // Walks from type toward Object; any other kind of Type returns null at once. Interfaces
        // are examined only when the current step is a ParameterizedType, and a plain Class step
        // moves straight to its generic superclass. When an interface assignable to supertype is
        // found, the labelled continue restarts from it, so ArrayList<E> leads to List<E>, then
        // Collection<E>, then Iterable<E>.
        if (type instanceof Class || type instanceof ParameterizedType) {
            outer:
            while (type != null && type != Object.class) {
                Class<?> resolvedRawType;
                if (type instanceof Class) {
                    resolvedRawType = (Class<?>) type;
                } else {
                    ParameterizedType parameterizedType = (ParameterizedType) type;
                    resolvedRawType = (Class<?>) parameterizedType.getRawType();
                    // Returns the first parameterized step whose raw type is exactly supertype,
                    // with its actual type arguments as written at that level.
                    if (resolvedRawType == supertype) return parameterizedType;
                    if (supertype.isInterface()) {
                        for (Type candidateInterface : resolvedRawType.getGenericInterfaces()) {
                            Class<?> rawInterface = candidateInterface instanceof Class
                                    ? (Class<?>) candidateInterface
                                    : getRawClass((ParameterizedType) candidateInterface);
                            if (supertype.isAssignableFrom(rawInterface)) {
                                type = candidateInterface;
                                continue outer;
                            }
                        }
                    }
                }
                // getGenericSuperclass returns null for interfaces and for Object's parent, which
                // ends the loop and returns null.
                type = resolvedRawType.getGenericSuperclass();
            }
        }
        return null;
    }

    /**
     * return reflective type for the typeVariable compontent of the given class or type
     */

    public static Type resolveTypeArgument(Type type, Class<?> genericSuperclass, int index) {
        ParameterizedType parameterizedType = resolveParameterizedSupertype(type, genericSuperclass);
        if (parameterizedType == null) return null;

        // index must be below the supertype's parameter count, or this throws
        // ArrayIndexOutOfBoundsException.
        Type typeArgument = parameterizedType.getActualTypeArguments()[index];

        // A type variable, such as the E in Iterable<E> reached from a subclass, is traced back
        // through the original type; if that fails, the variable itself is returned.
        if (typeArgument instanceof TypeVariable ) {
            Type resolved = resolveTypeVariable(Arrays.asList(new Type[]{type}), (TypeVariable<?>) typeArgument);
            if (resolved != null) return resolved;
        }

        return typeArgument;
    }

    /**
     * return the resolvedType of typeVariable used by the list
     *
     */
    public static Type resolveTypeVariable(List<Type> contextType, TypeVariable<?> typeVariable) {
        // Only class-declared variables are resolved; a variable declared by a method or
        // constructor gives null.
        GenericDeclaration genericDeclaration = typeVariable.getGenericDeclaration();

        if (genericDeclaration instanceof Class) {
            Class<?> declaringGeneric = (Class<?>) genericDeclaration;
            int size = contextType.size();
            ParameterizedType parameterizedType = null;

            // Searches contextType from last to first, so later entries take precedence over
            // earlier ones.
            while (parameterizedType == null && --size >= 0) {
                Type currentTestingType = contextType.get(size);
                parameterizedType = resolveParameterizedSupertype(currentTestingType, declaringGeneric);
            }
            if (parameterizedType != null) {
                TypeVariable<?>[] typeParameters = genericDeclaration.getTypeParameters();
                int idx = 0;
                // Finds the variable's position among its class's type parameters; V of Map<K, V>
                // sits at index 1, so the second actual argument is taken.
                while (idx < typeParameters.length && !typeParameters[idx].equals(typeVariable)) {
                    idx++;
                }

                Type typeArgument = parameterizedType.getActualTypeArguments()[idx];
                // If the argument is itself a subclass's type variable, resolution continues with
                // it; when that fails, the variable is returned as it is.
                if (typeArgument instanceof TypeVariable) {
                    Type resolved = resolveTypeVariable(contextType, (TypeVariable<?>) typeArgument);
                    if (resolved != null) return resolved;
                }

                return typeArgument;
            }
        }

        return null;
    }


    /**
     * return the compontent type of array
     *
     * @return
     */
    public static Type getComponentType(Type type) {
        // A non-array Class gives null here, and any other Type kind fails the cast with
        // ClassCastException.
        if (type instanceof GenericArrayType) {
            return ((GenericArrayType)type).getGenericComponentType();
        } else {
            return ((Class<?>) type).getComponentType();
        }
    }

    /**
     * resolve wildCard compontent typpe of type
     * @param wildcardType
     * @return
     */
    public static Type resolveWildcardBound(WildcardType wildcardType) {
        // A lower bound wins, so ? super X gives X; otherwise the first upper bound, which is
        // Object for a bare ?.
        Type[] lowerBounds = wildcardType.getLowerBounds();
        if (lowerBounds.length != 0) {
            return lowerBounds[0];
        }
        return wildcardType.getUpperBounds()[0];

    }

    /**
     * 解析类型对应的原始类
     *
     * @param contextType
     * @param type
     * @return
     */
    public static Class<?> resolveRawClass(List<Type> contextType, Type type) {
        // A variable that cannot be resolved becomes null here and falls through to the final
        // check.
        if (type instanceof TypeVariable) {
            TypeVariable<?> typeVariable = (TypeVariable<?>)type;
            type = resolveTypeVariable(contextType, typeVariable);
        }

        // Builds the array class from the resolved component: List<String>[] resolves List<String>
        // to List.class, then a zero-length List[] supplies List[].class.
        if (type instanceof GenericArrayType) {
            Type componentType = getComponentType(type);
            Class<?> componentClass = resolveRawClass(contextType, componentType);
            Object result = Array.newInstance(componentClass, 0);
            return result.getClass();
        }

        if (type instanceof Class) {
            return (Class<?>)type;
        }

        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType)type;
            return getRawClass(parameterizedType);
        }

        // The check passes only for null, so an unresolved variable yields Object.class, while a
        // WildcardType throws IllegalArgumentException with the type in the message.
        checkArgumentFormatted(type == null, "wildcard type is not supported: %s", type);
        return Object.class;
    }

    /**
     * return true if array type
     */
    public static boolean isArrayType(Type type) {
        // Covers both reflective array forms: a GenericArrayType such as T[] and a Class whose
        // isArray is true, such as int[].class.
        return type instanceof GenericArrayType || ( type instanceof Class && ((Class<?>)type).isArray());
    }

    /**
     *
     * @param a
     * @param b
     * @return
     */
    public static boolean isAssignableEitherWay (Class<?> a, Class<?> b) {
        // True when either class is a supertype of the other; Number and Integer give true, String
        // and Integer give false.
        return b.isAssignableFrom(a) || a.isAssignableFrom(b);
    }

    public static Object toTypedArray(Collection<?> collection, Class<?> arrayElementType) {
        // Primitive element types need Array.set, which unboxes each element, and a null or
        // wrongly typed element throws IllegalArgumentException. For int and a collection [1, 2],
        // the result is an int[] holding 1 and 2.
        if (arrayElementType.isPrimitive()) {
            Object result = Array.newInstance(arrayElementType, collection.size());
            int index = 0;
            for (Object element :collection) {
                Array.set(result, index, element);
                index++;
            }
            return result;
        } else {
            // Reference types go through toArray into an exactly sized array of the element type;
            // an element that is not assignable to it throws ArrayStoreException.
            Object[] array = (Object[])Array.newInstance(arrayElementType, collection.size());
            return collection.toArray(array);
        }

    }

    /**
     * 按%s占位符宽松地格式化消息，多余参数以方括号附在末尾
     */
    public static String formatMessage(String template, Object... args) {
        template = String.valueOf(template); // null -> "null"

        // A null varargs array is treated as one argument whose text is "(Object[])null".
        if (args == null) {
            args = new Object[] {"(Object[])null"};
        } else {
            for (int i = 0; i < args.length; i++) {
                Object o = args[i];
                try {
                    // Each argument is replaced in place by its String.valueOf text, so an array
                    // passed explicitly as args is modified. A toString that throws becomes a
                    // placeholder naming the class, identity hash and exception type, and is
                    // logged at WARNING.
                    o = String.valueOf(o);
                } catch (Exception ex) {
                    String objectToString = o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
                    Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for " + objectToString, ex);
                    o = "<" + objectToString + " threw " + ex.getClass().getName() + ">";
                }
                args[i] = o;
            }
        }

        // start substituting the arguments into the '%s' placeholders
        StringBuilder builder = new StringBuilder(template.length() + 16 * args.length);
        int templateStart = 0;
        int i = 0;
        // Each pass copies template text up to the next %s and then the next argument. For example
        // "%s (%s) must not be negative" with "index" and -1 gives "index (-1) must not be
        // negative".
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        // Appends the rest of the template after the last filled placeholder, including any %s
        // left without an argument.
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            // Leftover arguments are listed in brackets, so template "a %s" with 1, 2, 3 gives "a
            // 1 [2, 3]".
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }

    public static void skipFully(InputStream inputStream, int skipCount) throws IOException{
        // Stops quietly when skip returns 0 or less, as at end of stream, so fewer than skipCount
        // bytes may be skipped with no exception.
        int toSkip = skipCount;
        while (toSkip > 0) {
            long currentSkipped = inputStream.skip(toSkip);
            if (currentSkipped <= 0) {
                break;
            }
            toSkip -= currentSkipped;
        }
    }

    /**
     * 检查文件并复制到指定目录
     *
     * @param oldPathFile
     * @param newPathFile
     */
    public static void copyFile(String oldPathFile, String newPathFile) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPathFile);
            // A missing source returns without creating the destination; any I/O failure is
            // printed and swallowed, which can leave a partly written destination.
            if (oldfile.exists()) { //文件存在时
                // Try-with-resources closes both streams even when a read or write throws.
                try (InputStream inStream = new FileInputStream(oldPathFile); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPathFile)) {
                    // Copies in chunks of up to 1444 bytes, writing exactly the count each read
                    // returned.
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Bare check with no message; the overload below adds one.
     */
    public static void checkArgument(boolean b) {
        if (!b) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ensures the truth of an expression, with an error message.
     *
     * @param b            the expression to check for truth
     * @param errorMessage the message to use if the check fails
     * @throws IllegalArgumentException if {@code b} is false
     */
    public static void checkArgument(boolean b, Object errorMessage) {
        if (!b) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Ensures the truth of an expression, formatting the single char argument into the message.
     *
     * @throws IllegalArgumentException if {@code b} is false
     */
    public static void checkArgumentChar(boolean b, String errorMessageTemplate, char arg) {
        if (!b) {
            // The char is boxed so formatMessage can put it into the %s placeholder.
            throw new IllegalArgumentException(formatMessage(errorMessageTemplate, Character.valueOf(arg)));
        }
    }

    /**
     * Ensures the truth of an expression involving the state of the calling instance, but not
     * involving any parameters to the calling method.
     *
     * @param expression a boolean expression
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkState(boolean expression) {
        // Throws IllegalArgumentException, the same type the argument checks use.
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ensures the truth of an expression involving one or more parameters to the calling method.
     *
     * @param b            a boolean expression
     * @param errorMessage the message template, with {@code %s} placeholders for the arguments
     * @throws IllegalArgumentException if {@code b} is false
     */
    public static void checkArgumentFormatted(boolean b, String errorMessage, Object... errorMessageArgs) {
        if (!b) {
            // The message is formatted only on failure, so a passing check costs no more than the
            // varargs array.
            throw new IllegalArgumentException(formatMessage(errorMessage, errorMessageArgs));
        }
    }

    /**
     * Ensures that {@code index} specifies a valid <i>element</i> in an array, list or string of size
     * {@code size}. An element index may range from zero, inclusive, to {@code size}, exclusive.
     *
     * @param index a user-supplied index identifying an element of an array, list or string
     * @param size  the size of that array, list or string
     * @return the value of {@code index}
     * @throws IndexOutOfBoundsException if {@code index} is negative or is not less than {@code size}
     * @throws IllegalArgumentException  if {@code size} is negative
     */
    public static int checkElementIndex(int index, int size) {
        // The index is tested first: index -1 with size -5 reports the negative index, while index
        // 0 with size -1 throws IllegalArgumentException for the size. Index 5 with size 3 gives
        // "index (5) must be less than size (3)".
        if (index < 0 || index >= size) {
            String errorMessage;
            if (index < 0) {
                errorMessage = formatMessage("%s (%s) must not be negative", "index", index);

            } else if (size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            } else { // index >= size
                errorMessage = formatMessage("%s (%s) must be less than size (%s)",
                        "index", index, size);

            }
            throw new IndexOutOfBoundsException(errorMessage);
        }
        return index;

    }

    /**
     * Ensures that {@code index} specifies a valid <i>position</i> in an array, list or string of
     * size {@code size}. A position index may range from zero to {@code size}, inclusive.
     *
     * @param index a user-supplied index identifying a position in an array, list or string
     * @param size  the size of that array, list or string
     * @return the value of {@code index}
     * @throws IndexOutOfBoundsException if {@code index} is negative or is greater than {@code size}
     * @throws IllegalArgumentException  if {@code size} is negative
     */
    public static int checkPositionIndex(int index, int size) {
        // Unlike checkElementIndex, an index equal to size passes, such as 3 with size 3, since it
        // marks the position after the last element.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badPositionMessage(index, size, "index"));
        }
        return index;
    }

    /**
     * Returns a message rather than throwing, except for a negative size, which throws
     * IllegalArgumentException here.
     */
    public static String badPositionMessage(int index, int size, String desc) {
        if (index < 0) {
            return formatMessage("%s (%s) must not be negative",
                    desc, index);
        } else if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        } else { // index > size
            return formatMessage("%s (%s) must not be greater than size (%s)",
                    desc, index, size);

        }
    }

    /**
     * Ensures that {@code start} and {@code end} specify valid <i>positions</i> in an array, list or
     * string of size {@code size}, and are in order. A position index may range from zero to {@code
     * size}, inclusive.
     *
     * @param start a user-supplied index identifying a starting position in an array, list or string
     * @param end   a user-supplied index identifying a ending position in an array, list or string
     * @param size  the size of that array, list or string
     * @throws IndexOutOfBoundsException if either index is negative or is greater than {@code size},
     *                                   or if {@code end} is less than {@code start}
     * @throws IllegalArgumentException  if {@code size} is negative
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        // Fails when start is negative, end comes before start, or end exceeds size, and the
        // message names the first offending index. Start 2, end 1, size 5 gives "end index (1)
        // must not be less than start index (2)".
        if (start < 0 || end < start || end > size) {
            String messageDesc;
            if (start < 0 || start > size) {
                messageDesc = badPositionMessage(start, size, "start index");
            } else if (end < 0 || end > size) {
                messageDesc = badPositionMessage(end, size, "end index");
            } else {
                messageDesc = formatMessage("end index (%s) must not be less than start index (%s)", end, start);
            }
            throw new IndexOutOfBoundsException(messageDesc);
        }
    }

    /**
     * Returns {@code true} if a high surrogate at {@code index} is followed by a low surrogate.
     */
    public static boolean validSurrogatePairAt(String string, int index) {
        boolean valid = false;
        // The upper bound on index ensures index + 1 exists; the pair is valid only when a high
        // surrogate (D800 to DBFF) is followed by a low one (DC00 to DFFF).
        if (index >= 0 && index <= string.length() - 2 && isHighSurrogate(string.charAt(index))) {
            char low = string.charAt(index + 1);
            if (low >= '\uDC00' && low <= '\uDFFF') {
                valid = true;
            }
        }
        return valid;
    }

    public static boolean isHighSurrogate(char charAt) {
        // Range test for the high half of a UTF-16 surrogate pair, D800 to DBFF inclusive.
        return charAt >= '\uD800' && charAt <= '\uDBFF';
    }

    /**
     * 由index处的代理对计算码点，调用方需保证是合法代理对
     */
    public static int codePointAt(String seq, int index) {
        // Combines the pair as (high - D800) * 1024 + (low - DC00) + 0x10000. D83D and DE00 give
        // 61 * 1024 + 512 + 65536 = 128512, which is U+1F600. Nothing is validated here.
        int high = (seq.charAt(index) - Character.MIN_HIGH_SURROGATE) * 1024;
        return seq.charAt(index + 1) + high - Character.MIN_LOW_SURROGATE + Character.MIN_SUPPLEMENTARY_CODE_POINT;
    }

    public static int codePointAtArray(char[] seq, int index) {
        // Same arithmetic as codePointAt for a char array; the caller must ensure index and index
        // + 1 form a valid pair.
        return (seq[index] - Character.MIN_HIGH_SURROGATE) * 1024 + seq[index + 1] - Character.MIN_LOW_SURROGATE + Character.MIN_SUPPLEMENTARY_CODE_POINT;
    }

    public static boolean validSurrogatePairAtArray(char[] seq, int index) {
        boolean valid = false;
        // Array version of validSurrogatePairAt, with the same bounds and ranges.
        if (index >= 0 && index <= seq.length - 2 && isHighSurrogate(seq[index])) {
            char low = seq[index + 1];
            if (low >= '\uDC00' && low <= '\uDFFF') {
                valid = true;
            }
        }
        return valid;
    }

    public static String toLowerCaseAscii(String string) {
        // Returns the same instance when no ASCII capital is found; copying starts only at the
        // first capital, and the inner loop continues from that index.
        int length = string.length();
        for (int i = 0; i < length; i++) {
            char first = string.charAt(i);
            if (first >= 'A' && first <= 'Z') {
                char[] chars = string.toCharArray();
                for (; i < length; i++) {
                    char c = chars[i];
                    if (c >= 'A' && c <= 'Z') {
                        // Flipping bit 0x20 maps 'A' (0x41) to 'a' (0x61); characters outside A to
                        // Z, including non-ASCII letters, are left unchanged.
                        chars[i] = (char) (c ^ 0x20);
                    }
                }
                return String.valueOf(chars);
            }
        }
        return string;
    }

    /**
     * 百分比转码
     */
/* Library internals (iText) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    public static String percentDecode(String value) {
        StringBuffer str = new StringBuffer();
        char[] ch = value.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if ((ch[i] == '%') && ((i + 2) < ch.length)) {
                int d1, d2;
                d1 = c0.b(ch[i + 1]);
                d2 = c0.b(ch[i + 2]);
                if (d1 >= 0 && d2 >= 0) {
                    str.append((char) (d1 * 16 + d2));
                    i += 2;
                    continue;
                }
            }
            str.append(ch[i]);
        }
        return str.toString();
    }
*/

    public static boolean copyFileSafely(File src, File dest) {
        // Returns true only after every byte is written and flushed; any exception returns false
        // and may leave a partly written dest. Both streams are closed in finally whatever the
        // outcome.
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(src);
            fo = new FileOutputStream(dest);

            byte[] bytes = new byte[1024];
            int count;

            while ((count = fi.read(bytes)) != -1) {
                fo.write(bytes, 0, count);
            }

            fo.flush();

            return true;
        } catch (Exception e) {
        } finally {

            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException ignored) {
                }
            }
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException ignored) {
                }
            }
        }

        return false;
    }

/* Library internals (google-http-client Types) that no job calls: kept out of the build, their library classes stand only under obfuscated names here.
    public static <T> Iterable<T> asIterable(final Object sourceList) {
        if (sourceList instanceof Iterable<?>) {
            return (Iterable<T>) sourceList;
        }

        Class<?> clz = sourceList.getClass();

        checkArgumentFormatted(clz.isArray(), "not an array or Iterable: %s", clz);

        final Class<?> componentType = clz.getComponentType();

        if (!componentType.isPrimitive()) {
            List<T> asList = Arrays.asList((T[]) sourceList);
            return asList;
        }

        return new u(sourceList);
    }
*/

    public static <T> T newInstanceOf(Class<T> aType) {
        try {
            // Class.newInstance needs an accessible no-argument constructor; access and
            // instantiation failures are rewrapped by newInstanceError with the reasons it can
            // detect.
            return aType.newInstance();
        } catch (IllegalAccessException e) {
            throw newInstanceError(e, aType);
        } catch (InstantiationException e) {
            throw newInstanceError(e, aType);
        }
    }

    public static IllegalArgumentException newInstanceError(Exception e, Class<?> aClass) {
        // Lists every reason detected, joined by "and". A public non-static inner class gives
        // "unable to create new instance of class X because it is not static and because it has no
        // accessible default constructor". Arrays, primitives and Void each get one fixed reason.
        StringBuilder builder = new StringBuilder();
        builder.append("unable to create new instance of class ");
        builder.append(aClass.getName());

        ArrayList<String> paramList = new ArrayList<String>();

        if (aClass.isArray()) {
            paramList.add("because it is an array");
        } else if (aClass.isPrimitive()) {
            paramList.add("because it is primitive");
        } else if (aClass == Void.class) {
            paramList.add("because it is void");
        } else {
            if (Modifier.isInterface(aClass.getModifiers())) {
                paramList.add("because it is an interface");
            } else if (Modifier.isAbstract(aClass.getModifiers())) {
                paramList.add("because it is abstract");
            }

            if (aClass.getEnclosingClass() != null && !Modifier.isStatic(aClass.getModifiers())) {
                paramList.add("because it is not static");
            }

            // Public classes are further checked for a public no-argument constructor; non-public
            // ones only get the hedged "possibly" reason.
            if (!Modifier.isPublic(aClass.getModifiers())) {
                paramList.add("possibly because it is not public");
            } else {
                try {
                    aClass.getConstructor();
                } catch (NoSuchMethodException ne) {
                    paramList.add("because it has no accessible default constructor");
                }
            }
        }

        boolean sep = false;
        for (String param : paramList) {
            if (sep) builder.append(" and");
            else sep = true;
            builder.append(" ").append(param);
        }

        // Keeps the original exception as the cause, so the stack trace shows both.
        return new IllegalArgumentException(builder.toString(), e);
    }

    public static <T> T requireNonNullWithMessage(T aReference, String messageIfNull) {
        if (aReference == null) {
            // Throws NullPointerException carrying messageIfNull; a non-null reference is returned
            // so the check can be used inline.
            throw new NullPointerException(messageIfNull);
        }

        return aReference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T requireNonNullPlain(T reference) {
        if (reference == null) {
            // Same as checkNotNull below: a null reference throws NullPointerException with no
            // message.
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T requireNonNullArgument(T aReference, String varName) {
        if (aReference == null) {
            // Unlike the other null checks, this throws IllegalArgumentException with the text
            // "<varName> should not be null!".
            throw new IllegalArgumentException(varName+" should not be null!");
        }
        return aReference;
    }

    public static <T> T requireNonNullObject(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null errorMessage into the text "null", so the exception
            // always carries a message.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

}
