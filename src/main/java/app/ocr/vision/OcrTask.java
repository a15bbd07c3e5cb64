/*
 * Runs one Cloud Vision text detection on a bitmap off the main thread and shows the result on the
 * photo translation screen. onPreExecute shows the loading state. doInBackground builds a Vision
 * client whose initializer adds the task's key and header params, and sends the single
 * TEXT_DETECTION request made by VisionRequestList. DocumentUtils then turns the reply into a
 * [language tag, text] pair. onPostExecute treats null as failure: it may trigger a config reload
 * and shows an error dialog. Otherwise it fills the UI, saves the cropped image in mode 0, and
 * counts usage for ads and daily statistics. The callback must be a PhotoTranslationActivity,
 * since it is cast to PhotoBaseActivity and then to that class.
 */
package app.ocr.vision;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ScrollView;

import app.OcrFailureTracker;
import app.translator.core.common.StringRes2;
import app.ads.AdManager;
import app.base.BaseApplication;
import app.base.PhotoBaseActivity;
import app.camera.config.TranslatorConfig;
import app.translate.LocaleHelper;
import app.ui.listener.DialogDismissListener;
import app.ui.listener.PhotoFadeListener;
import app.ui.listener.PhotoFileSaveCallback;

import app.document.util.DocumentUtils;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;

import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.mobile.translator.AppContext;
import com.mobile.translator.framework.model.ActionStatisticsBean;
import com.mobile.translator.ui.PhotoTranslationActivity;
import com.snap.hi.translator.R;

import app.log.AppLog;

import top.zibin.luban.Luban;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.litepal.LitePal;

public final class OcrTask extends AsyncTask<Object, Void, String[]> {

    public final String apiKey;
    public final Bitmap bitmap;
    /**
     * Optional; VisionRequestList adds it as the only language hint unless it is empty.
     */
    public final String languageHint;
    public final OcrCallback callback;
    /**
     * A null map is allowed and adds no headers.
     */
    public final HashMap params;

    /**
     * apiKey becomes the key for ApiParamsInitializer, and params are added to the request as
     * headers.
     */
    public OcrTask(OcrCallback callback, String apiKey, HashMap<String, String> params, Bitmap bitmap, String languageHint) {
        this.callback = callback;
        this.apiKey = apiKey;
        this.params = params;
        this.bitmap = bitmap;
        this.languageHint = languageHint;
    }

    /**
     * The arguments are ignored. Returns null on a Google JSON error or I/O failure, which
     * onPostExecute treats as an OCR failure; other runtime exceptions are not caught here.
     */
    @Override
    public String[] doInBackground(Object... objArr) {
        String[] texts = null;
        try {
            HttpTransport transport;
            // The Apache transport is used only below API level 9.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                transport = new NetHttpTransport();
            } else {
                transport = new ApacheHttpTransport();
            }
            ApiParamsInitializer initializer = new ApiParamsInitializer(this, apiKey);

            // 构建客户端
            Vision.Builder builder = new Vision.Builder(transport, GsonFactory.getDefaultInstance(), null);
            // The vision.root.url property can point the client elsewhere; otherwise the library's
            // default endpoint is used.
            builder.setRootUrl(System.getProperty("vision.root.url", Vision.DEFAULT_ROOT_URL));
            builder.setVisionRequestInitializer(initializer);
            Vision vision = builder.build();

            Vision.Images.Annotate res = null;

            // 发起文字识别请求
            BatchAnnotateImagesRequest req = new BatchAnnotateImagesRequest();
            // Encodes the bitmap as JPEG here, on the background thread.
            req.setRequests(new VisionRequestList(this));

            Vision.Images images = vision.images();
            res = images.annotate(req);

            // The request body is sent uncompressed.
            res.setDisableGZipContent(true);

            BatchAnnotateImagesResponse batchResponse = res.execute();
            // onPostExecute reads index 0 as the language tag and index 1 as the recognized text.
            texts = DocumentUtils.extractTextAndLocale(batchResponse);
        } catch (GoogleJsonResponseException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        return texts;
    }

    /**
     * Runs on the main thread. A null callback skips everything, including statistics.
     */
    @Override
    public void onPostExecute(String[] texts) {
        if (callback != null) {
            PhotoBaseActivity photoBaseActivity = (PhotoBaseActivity) callback;
            if (texts == null) {
                // The whole failure path is skipped while the activity is finishing.
                if (!photoBaseActivity.isFinishing()) {
                    OcrFailureTracker tracker = OcrFailureTracker.getInstance();
                    // The counter grows with every failure and resets only when a reload fires.
                    // That happens for a failure under a minute after the previous one once the
                    // count is 2 or more. Example: failures at 0 s and 30 s give count 2 and a 30
                    // s gap, so the second reloads and resets the count to 0.
                    tracker.failureCount++;
                    if (System.currentTimeMillis() - tracker.lastFailureTime < DateUtils.MINUTE_IN_MILLIS && tracker.failureCount >= 2) {
                        tracker.failureCount = 0;
                        TranslatorConfig config = TranslatorConfig.getInstance();
                        config.refreshRequested = true;
                        if (config.appContext != null) {
                            // Reparses the config and starts a new download, then refreshes the
                            // app helper; skipped if TranslatorConfig was never started.
                            config.loadConfig(config.appContext);
                            ((AppContext) BaseApplication.instance).appHelper.refresh();
                        }
                    }
                    // Set after the check, so the next failure measures its gap from this one.
                    tracker.lastFailureTime = System.currentTimeMillis();

                    PhotoTranslationActivity photoTranslationActivity = (PhotoTranslationActivity) photoBaseActivity;
                    AppContext.checkInterstitialAdState();
                    // Mode 1 fades the scroll view out over 300 ms and PhotoFadeListener handles
                    // the end. Mode 0 hides the recognition views at once. Other modes change
                    // nothing here.
                    if (photoTranslationActivity.mode == 1) {
                        ScrollView scrollView = photoTranslationActivity.scrollView;
                        PhotoFadeListener listener = new PhotoFadeListener(photoTranslationActivity);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(scrollView, "alpha", 1.0f, 0.0f);
                        animator.addListener(listener);
                        animator.setDuration(300);
                        animator.start();
                    }else if(photoTranslationActivity.mode ==0){
                        photoTranslationActivity.recognizeContainer.setVisibility(View.GONE);
                        photoTranslationActivity.scrollView.setVisibility(View.GONE);
                        photoTranslationActivity.recognizeProgress.setVisibility(View.GONE);
                    }
                    // The error dialog appears only when the activity has a root view; its OK
                    // button goes to DialogDismissListener.
                    if (photoTranslationActivity.rootView != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(photoTranslationActivity);
                        builder.setTitle(photoTranslationActivity.getResources().getString(R.string.toast_ocr_vision_error_title));
                        builder.setMessage(photoTranslationActivity.getResources().getString(R.string.toast_ocr_vision_error));
                        builder.setPositiveButton(android.R.string.ok, new DialogDismissListener(photoTranslationActivity));
                        builder.show();
                    }
                }
            } else if (!photoBaseActivity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !photoBaseActivity.isDestroyed())) {
                AppLog.debug("onVisionFetchSuccess:" + texts[0]);
                // An empty tag leaves locale null, which is shown as the auto-detect label.
                Locale locale = TextUtils.isEmpty(texts[0]) ? null : LocaleHelper.parseLocale(texts[0]);
                int i = photoBaseActivity.pendingAction;
                // pendingAction 1 labels the source language and starts translation. Under an
                // English default locale, French gives "French:". Only the
                // Locale.TRADITIONAL_CHINESE object itself adds the country, as in
                // "Chinese(Taiwan):".
                if (i == 1) {
                    String capitalizeCurrentLocale = locale == null ? photoBaseActivity.getString(StringRes2.auto_detect) + ":" : 
                        (locale == Locale.TRADITIONAL_CHINESE ? 
                            capitalizeCurrentLocaleString(locale.getDisplayLanguage()) + "(" + locale.getDisplayCountry() + "):" : 
                            capitalizeCurrentLocaleString(locale.getDisplayLanguage()) + ":");
                    ((PhotoTranslationActivity) photoBaseActivity).sourceTextView.setText(capitalizeCurrentLocale);
                    photoBaseActivity.tagView.setTag(texts[0]);
                    photoBaseActivity.translateText(texts[0], texts[1]);
                }
                // Counted on every success, whatever the mode.
                photoBaseActivity.limitChecker.recordOcrUsage();
                String text = texts[1];
                PhotoTranslationActivity photoTranslationActivity = (PhotoTranslationActivity) photoBaseActivity;
                // Mode 1 puts the text in the editable source field with the cursor at the end.
                // Any other mode fills the recognition view and also saves a copy of the cropped
                // image.
                if (photoTranslationActivity.mode == 1) {
                    photoTranslationActivity.sourceEditText.setText(text);
                    photoTranslationActivity.sourceEditText.setSelection(text.length());
                    photoTranslationActivity.sourceLoadingBar.setVisibility(View.GONE);
                    photoTranslationActivity.sourceLayout.setVisibility(View.VISIBLE);
                    photoTranslationActivity.resultContainer.setVisibility(View.VISIBLE);
                    photoTranslationActivity.sourceCopyButton.setVisibility(View.VISIBLE);
                } else {
                    photoTranslationActivity.addButton.setVisibility(View.VISIBLE);
                    photoTranslationActivity.recognizedText.setText(text);
                    photoTranslationActivity.recognizedText.setSelection(text.length());
                    photoTranslationActivity.recognizeProgress.setVisibility(View.GONE);
                    photoTranslationActivity.recognizeCopyButton.setVisibility(View.VISIBLE);
                    Context applicationContext = BaseApplication.instance.getApplicationContext();
                    String pictureDirPath;
                    StringBuilder sb;
                    // Uses the external cache when storage is mounted and that directory exists,
                    // otherwise the internal cache, each with a "picture" subfolder.
                    if (Environment.getExternalStorageState().equals("mounted")) {
                        File externalCacheDir = applicationContext.getExternalCacheDir();
                        if (externalCacheDir != null) {
                            sb = new StringBuilder();
                            sb.append(externalCacheDir.getAbsolutePath());
                            sb.append(File.separator);
                            sb.append("picture");
                            pictureDirPath = sb.toString();
                        } else {
                            sb = new StringBuilder();
                            sb.append(applicationContext.getCacheDir().getAbsolutePath());
                            sb.append(File.separator);
                            sb.append("picture");
                            pictureDirPath = sb.toString();
                        }
                    } else {
                        sb = new StringBuilder();
                        sb.append(applicationContext.getCacheDir().getAbsolutePath());
                        sb.append(File.separator);
                        sb.append("picture");
                        pictureDirPath = sb.toString();
                    }
                    File pictureDir = new File(pictureDirPath);
                    if (!pictureDir.exists()) {
                        pictureDir.mkdirs();
                    }
                    // From here recognizedPicturePath holds the picture directory path.
                    PhotoTranslationActivity.recognizedPicturePath = pictureDir.getAbsolutePath();
                    Bitmap croppedImage = photoTranslationActivity.cropImageView.getCroppedImage();
                    long currentTimeMillis = System.currentTimeMillis();
                    // The file is named after the current time in milliseconds, as
                    // <folder>/<millis>.jpg.
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(PhotoTranslationActivity.recognizedPicturePath);
                    sb2.append(File.separator);
                    sb2.append(currentTimeMillis);
                    sb2.append(".jpg");
                    File file2 = new File(sb2.toString());
                    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file2))) {
                        // On an IOException the stack trace is printed and the partial file is
                        // removed, so nothing is queued below.
                        croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                        bufferedOutputStream.flush();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        file2.delete();
                    }
                    Context applicationContext2 = BaseApplication.instance.getApplicationContext();
                    // Luban leaves files under 100 KB uncompressed (ignoreBy is in KB), writes
                    // into the same folder, and reports to PhotoFileSaveCallback, which also holds
                    // the original file.
                    if (file2.exists()) {
                        Luban.with(applicationContext2).load(file2).ignoreBy(100)
                                .setTargetDir(PhotoTranslationActivity.recognizedPicturePath)
                                .setCompressListener(new PhotoFileSaveCallback(photoTranslationActivity, file2)).launch();
                    }
                    /* Luban's Builder.launch() written out inline; kept out of the build, the call above does this:
                    g_2.a_2 compressBuilder = new g_2.a_2(applicationContext2);
                    compressBuilder.e.add(new i.a.a.f_2(compressBuilder, file2));
                    compressBuilder.c = 100;
                    compressBuilder.b = PhotoTranslationActivity.recognizedPicturePath;
                    compressBuilder.d = new PhotoFileSaveCallback(photoTranslationActivity, file2);
                    g_2 compressor = new g_2(compressBuilder, null);
                    Context context = compressBuilder.a;
                    List<i.a.a.d_2> list = compressor.f;
                    if (list == null || (list.size() == 0 && compressor.d != null)) {
                        i.a.a.h_2 listener2 = compressor.d;
                        new NullPointerException("image file cannot be null");
                        PhotoFileSaveCallback photoFileSaveCallback = (PhotoFileSaveCallback) listener2;
                        if (photoFileSaveCallback == null) {
                            throw null;
                        }
                    }
                    // Each queued item runs on AsyncTask.SERIAL_EXECUTOR in submission order and
                    // is removed, leaving the list empty.
                    Iterator<i.a.a.d_2> iterator = compressor.f.iterator();
                    while (iterator.hasNext()) {
                        i.a.a.d_2 next = iterator.next();
                        AsyncTask.SERIAL_EXECUTOR.execute(new i.a.a.e_2(compressor, context, next));
                        iterator.remove();
                    }
                    */
                }
                // Premium users skip ads. adShownCount is read before the increment below, so the
                // interstitial is tried when the count is 0, 3, 6 and so on. If the OCR-success ad
                // does not show, the translate ad is tried instead.
                if (!BaseApplication.instance.isPremium()) {
                    if (AppContext.adShownCount % 3 == 0 && !AdManager.getInstance().showInterstitial("KEY_AD_INTERSTITIAL_OCR_SUCCEED")) {
                        AdManager.getInstance().showInterstitial("KEY_AD_INTERSTITIAL_TRANSLATE_MAX");
                    }
                }
                // Incremented for premium users too.
                AppContext.adShownCount++;
                long currentTimeMillis2 = System.currentTimeMillis();
                // Keeps a daily OCR count in one LitePal row. The first success creates it with 1.
                // A success on a later day resets the stats and restarts at 1. A success on the
                // same day adds one, e.g. 4 becomes 5.
                ActionStatisticsBean findFirst = LitePal.findFirst(ActionStatisticsBean.class);
                if (findFirst == null) {
                    ActionStatisticsBean liteStat = new ActionStatisticsBean();
                    liteStat.setLastPostTime(currentTimeMillis2);
                    liteStat.setOcrUsedTimes(1);
                    liteStat.save();
                } else {
                    if (!DateUtils.isToday(findFirst.getLastPostTime())) {
                        findFirst.getOcrUsedTimes();
                        BaseApplication.resetStats();
                        findFirst.setLastPostTime(currentTimeMillis2);
                        findFirst.setOcrUsedTimes(1);
                    } else {
                        findFirst.setOcrUsedTimes(findFirst.getOcrUsedTimes() + 1);
                    }
                    findFirst.update(findFirst.getId());
                }
            }
        }
    }

    // Capitalizes the first letter when the current locale is es_ES
    private String capitalizeCurrentLocaleString(String str) {
        // Needs a non-empty string, since substring(0, 1) throws on empty input; e.g. "inglés"
        // becomes "Inglés".
        return TextUtils.equals(LocaleHelper.instance.currentLocale.toString(), "es_ES") ?
                str.substring(0, 1).toUpperCase() + str.substring(1) : str;
    }

    /**
     * Skipped when the callback is null or the activity is finishing. Fades the scroll view in
     * over 300 ms and shows the source card with its progress bar. It hides the text, result and
     * copy views until onPostExecute. In mode 0 the title replaces the language selector.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            PhotoBaseActivity photoBaseActivity = (PhotoBaseActivity) callback;
            if (!photoBaseActivity.isFinishing()) {
                PhotoTranslationActivity photoTranslationActivity = (PhotoTranslationActivity) photoBaseActivity;
                ScrollView scrollView = photoTranslationActivity.scrollView;
                scrollView.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(scrollView, "alpha", 0.0f, 1.0f);
                animator.setDuration(300);
                animator.start();

                photoTranslationActivity.sourceCard.setVisibility(View.VISIBLE);
                photoTranslationActivity.sourceLoadingBar.setVisibility(View.VISIBLE);
                photoTranslationActivity.sourceLayout.setVisibility(View.GONE);
                photoTranslationActivity.resultContainer.setVisibility(View.GONE);
                photoTranslationActivity.sourceCopyButton.setVisibility(View.GONE);
                photoTranslationActivity.setResultVisible(false);
                if (photoTranslationActivity.mode == 0) {
                    photoTranslationActivity.titleView.setVisibility(View.VISIBLE);
                    photoTranslationActivity.languageSelect.setVisibility(View.GONE);
                }
            }
        }
    }
}
