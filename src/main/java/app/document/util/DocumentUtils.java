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
import app.model2.AppUtils;
import app.model2.IntPair;
import app.model2.PhotoStyle;
import app.ocr.vision.OcrCallback;
import app.ocr.vision.OcrTask;
import app.task.DownloadRunnable;
import app.task.UploadEventRunnable;
import app.translate.ExtendedLocale;
import app.translate.LocaleHelper;
import app.translate.Translator;
import app.ui.support.SharedPrefsCompat;

import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.gson.Gson;
import com.mobile.translator.framework.model.FavorBean;
import com.mobile.translator.framework.model.RecentLanguageBean;
import com.mobile.translator.model.DocPageModel;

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

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.litepal.LitePal;

public class DocumentUtils {
    public static int counter;

    /**
     * 保存cloud vision使用时间到sp
     *
     * @param context
     */
    public static void saveCloudVisionTime(Context context) {
        long now = new DateTime().getMillis();
        SharedPreferences prefs = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LAST_USED_CLOUD_VISION", now);
        editor.apply();
    }

    /**
     * ocr limit到达时间保存到sp
     *
     * @param context
     */
    public static void saveOcrLimitTime(Context context) {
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
        long now = new DateTime().getMillis();
        SharedPreferences prefs = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LAST_REACH_TRANSLATED_CHAR_LIMIT", now);
        editor.apply();
    }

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
        if ("zh-chs".equals(language) || "zh_chs".equals(language)) {
            language = "zh";
        }
        String localString = Translator.instance.localeNames.get(language);
        int upFindCount = LitePal.where("type=?", type + "").count(RecentLanguageBean.class);
        int delCount = LitePal.deleteAll(RecentLanguageBean.class, "type=? and language=?", type + "", language);
        if (upFindCount >= 5 && delCount <= 0) {
            RecentLanguageBean recentLanguage = LitePal.where("type=?", type + "").findFirst(RecentLanguageBean.class);
            if (recentLanguage != null) {
                recentLanguage.delete();
            }
        }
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
        List<RecentLanguageBean> recentLanguageBeans = LitePal.where("type=?", type + "")
                .order("id desc")
                .find(RecentLanguageBean.class);
        if (recentLanguageBeans == null || recentLanguageBeans.size() == 0) {
            return null;
        }
        for (RecentLanguageBean bean : recentLanguageBeans) {
            ExtendedLocale language = new ExtendedLocale();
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
        if (!preferences.contains("LAST_REACH_OCR_LIMIT")) {
            return;
        }
        long now = new DateTime().getMillis();
        long lastReachedLimitTime = preferences.getLong("LAST_REACH_OCR_LIMIT", now);
        if (daysBetween(new DateTime(lastReachedLimitTime), new DateTime()) < 24) {
            return;
        }
        saveOcrLimitTime(context);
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
        long lastReachedLimitTime = preferences.getLong("LAST_REACH_TRANSLATED_CHAR_LIMIT", now);
        if (daysBetween(new DateTime(lastReachedLimitTime), new DateTime()) < 24) {
            return;
        }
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
        Log.e("updateCloudVisionUse", "boolean:" + preferences.contains("LAST_USED_CLOUD_VISION"));
        if (!preferences.contains("LAST_USED_CLOUD_VISION")) {
            return;
        }
        long now = new DateTime().getMillis();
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
        if (responses.getResponses() != null) {
            List<EntityAnnotation> response = responses.getResponses().get(0).getTextAnnotations();
            if (response != null) {
                return new String[]{response.get(0).getLocale(), response.get(0).getDescription()};
            }
        }
        return null;
    }

    /**
     * 用于Cloud Vision使用的时候发送图片
     */
    public static void startBitmapTask(String bitmap, Bitmap photo, OcrCallback callback, String apiKey, HashMap<String, String> paramMap) {
        OcrTask task = new OcrTask(callback, apiKey, paramMap, photo, bitmap);
        task.execute();
    }

    /**
     * 在新线程中执行下载
     *
     * @param token
     * @param url
     * @param apiKey
     */
    public static void startDownloadThread(String token, String url, String apiKey) {
        Thread thread = new Thread(new DownloadRunnable(token, url, apiKey));
        thread.start();
    }

    /**
     * 在新线程中执行上传
     *
     * @param token
     * @param path
     * @param url
     * @param apiKey
     */
    public static void startUploadThread(String token, String path, String url, String apiKey) {
        Thread thread = new Thread(new UploadEventRunnable(path, url, token, apiKey));
        thread.start();
    }

    public static boolean isCollected(String targetLanguage, String sourceText) {
        return isFavorite(targetLanguage, sourceText);
    }

    public static void addCollection(String sourceLanguage, String targetLanguage, String sourceText, String targetText) {
        startUploadThread(sourceLanguage, targetLanguage, sourceText, targetText);
    }

    public static void removeCollection(String targetLanguage, String sourceText, String targetText) {
        startDownloadThread(targetLanguage, sourceText, targetText);
    }


    /**
     * 存储文档资源的路径
     *
     * @return
     */
    public static File getDocResourceDir() {
        File tempDir = getTempDir(AppBootstrap.instance.application);
        String path = tempDir.getAbsolutePath() + File.separator + "doc_resource";
        File file = new File(path);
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
        DocPageModel lastDocPage = LitePal.findLast(DocPageModel.class);
        DocPageModel docPageModel = new DocPageModel();
        docPageModel.setCreateTime(System.currentTimeMillis());
        docPageModel.setFile(filePath);
        if (lastDocPage != null) {
            docPageModel.setPageId(lastDocPage.getPageId() + 1);
        } else {
            docPageModel.setPageId(1);
        }

        docPageModel.setRawFile(rawFilePath);
        docPageModel.setColorFilter(photoStyle.code);
        if (rotateDegree != 0) {
            docPageModel.setRotateDegree(rotateDegree);
        } else {
            docPageModel.setToDefault("rotateDegree");
        }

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

        docPageModel.save();
    }

    /**
     * 更新文档页
     */
    public static void updatePageModel(DocPageModel docPageModel, String newPath, PhotoStyle photoStyle, float rotateDegree, Point[] adjustPoints) {
        //删除原有文件，替换新的文件
        String file = docPageModel.getFile();
        File file2 = new File(file);
        if (file2.exists()) {
            file2.delete();
        }
        docPageModel.setFile(newPath);

        docPageModel.setColorFilter(photoStyle.code);
        if (rotateDegree != 0) {
            docPageModel.setRotateDegree(rotateDegree);
        } else {
            docPageModel.setToDefault("rotateDegree");
        }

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

        docPageModel.update(docPageModel.getId());
    }

    /**
     * 清除文档功能所有的缓存文件
     */
    public static void clearDocumentCache() {
        LitePal.deleteAll(DocPageModel.class);
        File tempDir = getTempDir(AppBootstrap.instance.application);
        String path = tempDir.getAbsolutePath() + File.separator + "document_page";
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    file1.delete();
                }
            }
        }

        String path2 = tempDir.getAbsolutePath() + File.separator + "document_raw";
        File file2 = new File(path2);
        if (file2.exists()) {
            File[] files = file2.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    file1.delete();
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
        return file.getAbsolutePath();
    }

    /**
     * 语音播放速度，未设置时为50
     *
     * @return
     */
    public static int getSpeechSpeed() {
        int speechSpeed = AppUtils.preferences.getInt("key_speech_speed", -1);
        if (speechSpeed < 0) {
            speechSpeed = 50;
        }
        return speechSpeed;
    }

    public static void deleteRecursively(File file) {
        File[] childFiles = file.listFiles();
        if (childFiles != null) {
            for (File childFile : childFiles) {
                if (childFile.isDirectory() || childFile.exists()) {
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
        return resolveTypeArgument(type, Iterable.class, 0);
    }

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
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File earCacheDir = context.getExternalCacheDir();
            if (earCacheDir == null) {
                earCacheDir = context.getCacheDir();
            }
            String tempPathName = earCacheDir.getAbsolutePath();
            String tempPathName2 = tempPathName + File.separator + "temp";
            tempFile = new File(tempPathName2);
        } else {
            String tempPathName = context.getCacheDir().getAbsolutePath();
            String tempPathName2 = tempPathName + File.separator + "temp";
            tempFile = new File(tempPathName2);
        }
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        return tempFile;
    }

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
        return (Class<?>) parameterizedType.getRawType();
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static void putFileServiceValue(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences("file_service", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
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
        return null;
    }


    /**
     * Returns the {@code ParameterizedType} whose raw type is {@code supertype}, walking the
     * superclasses of {@code type} and, for parameterized types, their generic interfaces.
     * Returns null if none is found.
     */
    public static ParameterizedType resolveParameterizedSupertype(Type type, Class<?> supertype) {
        if (type instanceof Class || type instanceof ParameterizedType) {
            outer:
            while (type != null && type != Object.class) {
                Class<?> resolvedRawType;
                if (type instanceof Class) {
                    resolvedRawType = (Class<?>) type;
                } else {
                    ParameterizedType parameterizedType = (ParameterizedType) type;
                    resolvedRawType = (Class<?>) parameterizedType.getRawType();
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

        Type aa = parameterizedType.getActualTypeArguments()[index];

        if (aa instanceof TypeVariable ) {
            Type resolvedAa = resolveTypeVariable(Arrays.asList(new Type[]{type}), (TypeVariable<?>) aa);
            if (resolvedAa != null) return resolvedAa;
        }

        return aa;
    }

    /**
     * return the resolvedType of typeVariable used by the list
     *
     */
    public static Type resolveTypeVariable(List<Type> contextType, TypeVariable<?> typeVariable) {
        GenericDeclaration aa = typeVariable.getGenericDeclaration();

        if (aa instanceof Class) {
            Class<?> declaringGeneric = (Class<?>) aa;
            int size = contextType.size();
            ParameterizedType parameterizedType = null;

            while (parameterizedType == null && --size >= 0) {
                Type currentTestingType = contextType.get(size);
                parameterizedType = resolveParameterizedSupertype(currentTestingType, declaringGeneric);
            }
            if (parameterizedType != null) {
                TypeVariable<?>[] typeParameters = aa.getTypeParameters();
                int idx = 0;
                while (idx < typeParameters.length && !typeParameters[idx].equals(typeVariable)) {
                    idx++;
                }

                Type vv = parameterizedType.getActualTypeArguments()[idx];
                if (vv instanceof TypeVariable) {
                    Type cc = resolveTypeVariable(contextType, (TypeVariable<?>) vv);
                    if (cc != null) return cc;
                }

                return vv;
            }
        }

        return null;
    }


    /**
     * return the compontent type of array
     *
     * @return
     */
    public static Type getComponentType2(Type type) {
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
        if (type instanceof TypeVariable) {
            TypeVariable<?> typeVariable = (TypeVariable<?>)type;
            type = resolveTypeVariable(contextType, typeVariable);
        }

        if (type instanceof GenericArrayType) {
            Type resolveComponentType = getComponentType2(type);
            Class<?> componentClass = resolveRawClass(contextType, resolveComponentType);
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

        checkArgumentFormatted(type == null, "wildcard type is not supported: %s", type);
        return Object.class;
    }

    /**
     * return true if array type
     */
    public static boolean isArrayType(Type type) {
        return type instanceof GenericArrayType || ( type instanceof Class && ((Class<?>)type).isArray());
    }

    /**
     *
     * @param a
     * @param b
     * @return
     */
    public static boolean isAssignableEitherWay (Class<?> a, Class<?> b) {
        return b.isAssignableFrom(a) || a.isAssignableFrom(b);
    }

    public static Object toTypedArray(Collection<?> collection, Class<?> arrayElementType) {
        if (arrayElementType.isPrimitive()) {
            Object result = Array.newInstance(arrayElementType, collection.size());
            int index = 0;
            for (Object element :collection) {
                Array.set(result, index, element);
                index++;
            }
            return result;
        } else {
            Object[] array = (Object[])Array.newInstance(arrayElementType, collection.size());
            return collection.toArray(array);
        }

    }

    /**
     * 按%s占位符宽松地格式化消息，多余参数以方括号附在末尾
     */
    public static String formatMessage(String template, Object... args) {
        template = String.valueOf(template); // null -> "null"

        if (args == null) {
            args = new Object[] {"(Object[])null"};
        } else {
            for (int i = 0; i < args.length; i++) {
                Object o = args[i];
                try {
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
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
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
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPathFile); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPathFile);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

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
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badPositionMessage(index, size, "index"));
        }
        return index;
    }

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
        if (index >= 0 && index <= string.length() - 2 && isHighSurrogate(string.charAt(index))) {
            char low = string.charAt(index + 1);
            if (low >= '\uDC00' && low <= '\uDFFF') {
                valid = true;
            }
        }
        return valid;
    }

    public static boolean isHighSurrogate(char charAt) {
        return charAt >= '\uD800' && charAt <= '\uDBFF';
    }

    /**
     * 由index处的代理对计算码点，调用方需保证是合法代理对
     */
    public static int codePointAt(String seq, int index) {
        int high = (seq.charAt(index) - 55296) * 1024;
        return seq.charAt(index + 1) + high - 56320 + 65536;
    }

    public static int codePointAtArray(char[] seq, int index) {
        return (seq[index] - 55296) * 1024 + seq[index + 1] - 56320 + 65536;
    }

    public static boolean validSurrogatePairAtArray(char[] seq, int index) {
        boolean valid = false;
        if (index >= 0 && index <= seq.length - 2 && isHighSurrogate(seq[index])) {
            char low = seq[index + 1];
            if (low >= '\uDC00' && low <= '\uDFFF') {
                valid = true;
            }
        }
        return valid;
    }

    public static String toLowerCaseAscii(String string) {
        int length = string.length();
        for (int i = 0; i < length; i++) {
            char first = string.charAt(i);
            if (first >= 'A' && first <= 'Z') {
                char[] chars = string.toCharArray();
                for (; i < length; i++) {
                    char c = chars[i];
                    if (c >= 'A' && c <= 'Z') {
                        chars[i] = (char) (c ^ 0x20);
                    }
                }
                return String.valueOf(chars);
            }
        }
        return string;
    }

    public static boolean copyFileSafely(File src, File dest) {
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

    public static <T> T newInstanceOf(Class<T> aType) {
        try {
            return aType.newInstance();
        } catch (IllegalAccessException e) {
            throw newInstanceError(e, aType);
        } catch (InstantiationException e) {
            throw newInstanceError(e, aType);
        }
    }

    public static IllegalArgumentException newInstanceError(Exception e, Class<?> aClass) {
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

        return new IllegalArgumentException(builder.toString(), e);
    }

    public static <T> T requireNonNullWithMessage(T aReference, String messageIfNull) {
        if (aReference == null) {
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

    public static <T> T requireNonNullOrWarn(T aReference, String varName) {
        if (aReference == null) {
            throw new IllegalArgumentException(varName+" should not be null!");
        }
        return aReference;
    }

    public static <T> T requireNonNullObject(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

}
