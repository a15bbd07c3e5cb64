/*
 * Recognizes text in a cropped photo and translates it, or reopens a saved result, and can speak
 * either side aloud. onCreate binds the views of the concrete PhotoTranslationActivity, to which
 * several methods cast this, and picks a screen mode from the intent extras. recognizeImage either
 * re-translates edited source text or scales the crop and sends it to OCR, while translateText
 * sends text to Translator or GoogleTranslateClient. Results are shown through showTranslation or
 * showLocalResult, which store a TranslationRecord on resultView and hand off to the abstract
 * showResult. The OCR language preference is set aside in onCreate and restored in onDestroy, and
 * one MediaPlayer is shared by playAudio, stopPlayback and onDestroy.
 */
package app.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.config.TranslatorConfig;
import app.translator.core.common.LanguagePrefs;
import app.document.util.DocumentUtils;
import app.limit.LimitCallback;
import app.limit.LimitChecker;
import app.limit.LimitCheckerImpl;
import com.lib.googletranslator.GoogleTranslateClient;
import com.lib.googletranslator.TranslationCallback;
import app.model.TranslationRecord;
import app.util.AppUtils;
import app.ocr.vision.OcrCallback;
import com.mobile.translator.event.OcrLanguageRestoredEvent;
import app.util.StringUtils;
import app.translate.ExtendedLocale;
import app.translate.LocaleHelper;
import app.translate.Translator;
import app.ui.ProgressDialog;
import app.ui.adapter.PdfAdapter;
import app.ui.listener.KeyEnterListener;
import app.ui.listener.PdfItemClickListener;
import app.ui.listener.PdfItemLongClickListener;
import app.ui.listener.PhotoItemClickListener;
import app.ui.support.SoftKeyboardWatcher;

import com.mobile.translator.ui.PhotoTranslationActivity;
import com.mobile.translator.widget.LanguageSelectView;
import com.snap.hi.translator.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片识别
 */
public abstract class PhotoBaseActivity extends AppCompatActivity implements
    View.OnClickListener,
    OcrCallback,
    GoogleTranslateClient.Listener,
    Translator.TranslateCallback,
    LimitCallback {

   /**
     * 文字识别次数检测
     */
    public LimitChecker limitChecker;

    /**
     * 当前传入的语言
     */
    public String targetLanguage;

    /**
     * Read by playAudio, where 50 plays at normal speed. onCreate overwrites this default with
     * DocumentUtils.getSpeechSpeed().
     */
    public int speedPercent = 50;

    /**
     * Blocking dialog built in onRequestPermissionsResult before SaveImageTask runs; it is set
     * back to null if it cannot be built.
     */
    public ProgressDialog progressDialog;

    /**
     * 识别图片
     */
    public Uri photoUri;

    /**
     * 我的语言
     */
    public String sourceLanguage;

    /**
     * 文本对应的语音文件路径
     */
    public HashMap<String, String> resultCache = new HashMap<>();

    // 当前操作
    public int pendingAction;

    /**
     * 是否从收藏打开
     */
    public boolean isFavorite;

    /**
     * Created lazily by playAudio and reused across clips; stopPlayback and onDestroy release it
     * and set it to null, so the next playAudio builds a new one.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Cached status bar background view found by tintStatusBar; while the lookup fails it stays
     * null, so each later tint call tries again.
     */
    public View statusBarView;

    /**
     * Its tag is read by getResultTag and getSourceLanguage, and recognizeImage passes it to
     * translateText when re-translating; no tag is set on it in this class.
     */
    public View tagView;

    /**
     * Its tag holds the TranslationRecord of the last shown result, replaced by showTranslation
     * and showLocalResult.
     */
    public View resultView;

    public boolean savingToAlbum;

    /**
     * Text of the last shown translation, set by showTranslation and showLocalResult.
     */
    public String translatedText;

    /**
     * 获取文本的语音文件并播放
     *
     * @param isSource   播放完成时回传的标识
     * @param text       文本
     * @param targetCode 语言
     * @param file       语音保存文件
     */
    public void fetchAndPlaySpeech(final boolean isSource, final String text, final String targetCode, final File file) {

        // A dialog local to this call, separate from the progressDialog field, covers the speech
        // download and is dismissed in both callbacks.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        Translator.instance.speak(
            getApplicationContext(),
            text,
            targetCode,
            new Translator.SpeakCallback() {
                @Override
                public void onSpeakReady(File downloaded) {
                    progressDialog.dismiss();
                    // The clip is cached and played only when copying the download to file
                    // succeeds; otherwise nothing plays and resultCache is unchanged. The cache
                    // key is the text alone, so one entry serves that text whatever its language.
                    if (DocumentUtils.copyFileSafely(downloaded, file)) {
                        resultCache.put(text, file.getAbsolutePath());
                        playAudio(isSource, file);
                    }
                }

                @Override
                public void onSpeakFailed() {
                    progressDialog.dismiss();
                    // On failure the target file is deleted if one was given; nothing plays and no
                    // cache entry is made.
                    if (file != null) {
                        file.delete();
                    }
                }
            },
            "TRANSLATOR_API_KEY_PLACEHOLDER");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored OCR language is kept in sourceLanguage and the preference is cleared to
        // empty. onDestroy restores it only if the preference is still empty then, and
        // recognizeImage reads an empty preference as no language hint.
        sourceLanguage = LanguagePrefs.getOcrLanguage(getApplicationContext());
        LanguagePrefs.setOcrLanguage(getApplicationContext(), "");

        setContentView(R.layout.activity_pic);

        // 界面空闲后着色状态栏，并在布局变化时重新着色
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                applyStatusBarTint(PhotoBaseActivity.this);
                PhotoBaseActivity.this.getWindow().getDecorView().addOnLayoutChangeListener(
                    new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            applyStatusBarTint(PhotoBaseActivity.this);
                        }
                    });
                // Returning false removes the idle handler after its first run, so the layout
                // listener is added only once.
                return false;
            }
        });

        // Also tints at once; if the status bar view cannot be found yet, the idle handler and
        // layout listener try again later.
        tintStatusBar();

        tagView = new View(this);
        resultView = new View(this);


        // Built with this activity passed as both arguments; the limitChecker field is read later
        // by recognizeImage, translateText and both result methods.
        new LimitCheckerImpl(this, this);

        // All the view fields below live on PhotoTranslationActivity, so this class works only
        // when the running activity is that subclass; any other subclass fails this cast with a
        // ClassCastException.
        PhotoTranslationActivity activity = (PhotoTranslationActivity) this;
        activity.speedPercent = DocumentUtils.getSpeechSpeed();
        activity.setSupportActionBar(activity.toolbar = (Toolbar) activity.findViewById(R.id.tool_bar));
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        activity.targetLayout = activity.findViewById(R.id.target_rl);
        activity.rootView = activity.findViewById(R.id.pic_parent_view);
        (activity.languageSelect = (LanguageSelectView) activity.findViewById(R.id.language_select_view))
            .setCallback(activity);
        (activity.scrollView = (ScrollView) activity.findViewById(R.id.scroll_pic_result)).setVisibility(View.GONE);
        activity.sourceCard = (CardView) activity.findViewById(R.id.card_source);
        activity.sourceTextView = (TextView) activity.findViewById(R.id.tv_source_language);
        activity.sourceLayout = (LinearLayout) activity.findViewById(R.id.ll_source);
        activity.sourceEditText = (EditText) activity.findViewById(R.id.et_source);
        activity.sourceToolbar = (LinearLayout) activity.findViewById(R.id.ll_source_toolbar);
        activity.sourceCopyButton = (ImageView) activity.findViewById(R.id.btn_result_source_copy);
        activity.sourceSpeechIcon = (ImageView) activity.findViewById(R.id.btn_result_source_speech);
        activity.sourceCopyButton.setOnClickListener(activity);
        activity.sourceSpeechIcon.setOnClickListener(activity);
        (activity.sourceLoadingBar = (ProgressBar) activity.findViewById(R.id.pb_source)).setVisibility(View.GONE);
        activity.resultCard = (CardView) activity.findViewById(R.id.card_target);
        activity.languageLabel = (TextView) activity.findViewById(R.id.tv_target_language);
        activity.resultContainer = (LinearLayout) activity.findViewById(R.id.ll_target);
        activity.targetTextView = (TextView) activity.findViewById(R.id.et_target);
        activity.targetContainer = (LinearLayout) activity.findViewById(R.id.ll_target_toolbar);
        activity.targetCopyButton = (ImageView) activity.findViewById(R.id.btn_result_target_copy);
        activity.targetShareButton = (ImageView) activity.findViewById(R.id.btn_result_target_share);
        activity.targetSpeechIcon = (ImageView) activity.findViewById(R.id.btn_result_target_speech);
        (activity.favorButton = (ImageView) activity.findViewById(R.id.btn_result_target_favor)).setTag(1);
        activity.favorButton.setOnClickListener(activity);
        activity.targetCopyButton.setOnClickListener(activity);
        activity.targetShareButton.setOnClickListener(activity);
        activity.targetSpeechIcon.setOnClickListener(activity);
        (activity.resultLoadingBar = (ProgressBar) activity.findViewById(R.id.pb_target)).setVisibility(View.GONE);
        activity.sourceEditText.setOnKeyListener(new KeyEnterListener(activity));
        (activity.translateButton = (ImageView) activity.findViewById(R.id.btn_pic_translate)).setClickable(true);
        activity.translateButton.setOnClickListener(activity);
        (activity.cropImageView = (CropImageView) activity.findViewById(R.id.iv_crop))
            .setGuidelines(CropImageView.Guidelines.OFF);
        (activity.horizontalTranslateButton = (ImageView) activity.findViewById(R.id.btn_pic_translate_horizontal))
            .setOnClickListener(activity);
        activity.addButton = (ImageButton) activity.findViewById(R.id.toolbar_share);
        (activity.titleView = (TextView) activity.findViewById(R.id.toolbar_title)).setOnClickListener(activity);
        activity.addButton.setOnClickListener(activity);
        (activity.closeKeyboardContainer = (RelativeLayout) activity.findViewById(R.id.container_close_keyboard))
            .setVisibility(View.GONE);
        ((ImageView) activity.findViewById(R.id.icon_close_keyboard)).setOnClickListener(activity);
        ((TextView) activity.findViewById(R.id.btn_translate)).setOnClickListener(activity);
        new SoftKeyboardWatcher(activity).listener = activity;
        EventBus.getDefault().register(activity);
        activity.pdfAddButton = (ImageButton) activity.findViewById(R.id.pdf_add);
        activity.pdfContainer = (RelativeLayout) activity.findViewById(R.id.pdf_container);
        activity.pdfAddButton.setOnClickListener(activity);
        activity.pdfRecyclerView = (RecyclerView) activity.findViewById(R.id.pdf_rv);
        activity.selectCountView = (TextView) activity.findViewById(R.id.toolbar_pdf_select);
        activity.pdfBeans = new ArrayList<>();
        activity.selectedIndexes = new ArrayList<>();
        activity.pageJpegs = new ArrayList<>();
        // The adapter is given the pdfBeans list created just above as its data.
        activity.pdfAdapter = new PdfAdapter(R.layout.item_pdf, activity.pdfBeans);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        activity.pdfRecyclerView.setLayoutManager(manager);
        activity.pdfRecyclerView.setHasFixedSize(true);
        activity.pdfRecyclerView.setNestedScrollingEnabled(false);
        activity.pdfRecyclerView.setAdapter(activity.pdfAdapter);
        activity.cropList = new ArrayList<>();
        activity.pdfAdapter.setOnItemClickListener(new PdfItemClickListener(activity));
        activity.pdfAdapter.setOnItemLongClickListener(new PdfItemLongClickListener(activity));
        activity.pdfAdapter.setOnItemChildClickListener(new PhotoItemClickListener(activity));
        activity.recognizeContainer = (LinearLayout) activity.findViewById(R.id.vision_container);
        activity.recognizeCopyButton = (ImageButton) activity.findViewById(R.id.vision_copy);
        activity.recognizedImage = (ImageView) activity.findViewById(R.id.vision_img);
        activity.recognizedText = (EditText) activity.findViewById(R.id.vision_et);
        activity.recognizeProgress = (ProgressBar) activity.findViewById(R.id.vision_progress);
        activity.recognizeCopyButton.setOnClickListener(activity);
        activity.recognizedImage.setOnClickListener(activity);

        Intent intent = activity.getIntent();
        isFavorite = intent.getBooleanExtra("is_favor", false);
        // The favorites mode comes from the type extra, defaulting to 1. Mode 1 shows a saved
        // translation, mode 0 a saved recognized text with its image, and any other value only
        // sets mode.
        if (isFavorite) {
            activity.mode = intent.getIntExtra("type", 1);
            if (activity.mode == 1) {
                // 已保存的识别内容
                activity.translateButton.setVisibility(View.GONE);
                activity.cropImageView.setVisibility(View.GONE);
                activity.titleView.setVisibility(View.GONE);
                activity.addButton.setVisibility(View.GONE);
                activity.scrollView.setVisibility(View.VISIBLE);
                // 源语言
                String tempSourceLanguage = intent.getStringExtra("source_language");
                activity.savedSourceLanguage = tempSourceLanguage;
                // An empty or missing source language is shown with the auto_detect label.
                if (TextUtils.isEmpty(tempSourceLanguage)) {
                    activity.sourceTextView.setText(String.format("%s:", getString(R.string.auto_detect)));
                } else {
                    activity.sourceTextView.setText(String.format("%s:",
                        new Locale(activity.savedSourceLanguage).getDisplayLanguage()));
                }
                // 目标语言
                String tempTargetLocale = intent.getStringExtra("target_language");
                activity.savedTargetLanguage = tempTargetLocale;
                Locale locale = LocaleHelper.parseLocale(activity.savedTargetLanguage);
                // Only when parseLocale returns the Locale.TRADITIONAL_CHINESE constant itself is
                // the country added in parentheses; any other locale shows just the language.
                if (locale == Locale.TRADITIONAL_CHINESE) {
                    activity.languageLabel.setText(String.format("%s:", locale.getDisplayLanguage() + "(" + locale.getDisplayCountry
                        () + ")"));
                } else {
                    activity.languageLabel.setText(String.format("%s:", locale.getDisplayLanguage()));
                }
                // 原文
                activity.sourceTextCopy = intent.getStringExtra("source_text");
                activity.sourceEditText.setText(activity.sourceTextCopy);
                // 译文
                activity.targetTextCopy = intent.getStringExtra("target_text");
                activity.targetTextView.setText(activity.targetTextCopy);
                // The source_text extra must be present, since its length is read to put the
                // cursor at the end; it is trimmed for the favorite lookup below.
                activity.sourceEditText.setSelection(activity.sourceTextCopy.length());
                // 设置是否收藏
                boolean isCollected = DocumentUtils.isFavorite(activity.savedTargetLanguage, activity.sourceTextCopy.trim());
                activity.favorButton.setImageResource(isCollected ? R.drawable.icon_result_collected : R.drawable.icon_result_collect);
                activity.favorButton.setTag(isCollected ? 2 : 1);

                // 设置是否可以朗读
                String scr = activity.savedSourceLanguage;
                String tar = activity.savedTargetLanguage;
                String sourceTag;
                if (TextUtils.isEmpty(scr)) {
                    // An empty source is replaced with "xx" before parsing, so parseLocale gets no
                    // empty tag here. Each speech icon then shows play only if Translator supports
                    // speaking that parsed locale.
                    sourceTag = "xx";
                } else {
                    sourceTag = scr;
                }

                String scrLanguage = LocaleHelper.parseLocale(sourceTag).toString();
                String targetLanguage = LocaleHelper.parseLocale(tar).toString();
                activity.sourceSpeechIcon.setImageResource(Translator.instance.supportsSpeak(scrLanguage) ? R.drawable.icon_result_play :
                    R.drawable.icon_result_no_play);
                activity.targetSpeechIcon.setImageResource(Translator.instance.supportsSpeak(targetLanguage) ? R.drawable.icon_result_play :
                    R.drawable.icon_result_no_play);
                // The photo_path extra is stored in targetLanguageCode and copied to destLangCode
                // after the mode branches.
                activity.targetLanguageCode = intent.getStringExtra("photo_path");
                activity.loadAd("KEY_AD_BANNER_ANSWER");
            } else if (activity.mode == 0) {
                activity.addButton.setVisibility(View.VISIBLE);
                activity.languageSelect.setVisibility(View.GONE);
                activity.recognizeContainer.setVisibility(View.VISIBLE);
                // source_text must be present here too, since its length places the cursor; the
                // image is loaded from the img_url extra.
                activity.sourceTextCopy = intent.getStringExtra("source_text");
                String imageUrl = intent.getStringExtra("img_url");
                activity.recognizedText.setText(activity.sourceTextCopy);
                activity.recognizedText.setSelection(activity.sourceTextCopy.length());
                activity.recognizeProgress.setVisibility(View.GONE);
                AppUtils.loadImage(activity, activity.recognizedImage, imageUrl);
                activity.loadAd("KEY_AD_BANNER_TEXT_RECOGNIZER");

            }
        } else {
            // Outside favorites the image path comes from the CROP_IMAGE_EXTRA_SOURCE extra, is
            // wrapped as a file Uri and loaded asynchronously into the crop view; the mode comes
            // from EXTRA_INTENT_FROM, defaulting to 0.
            activity.targetLanguageCode = activity.getIntent().getStringExtra("CROP_IMAGE_EXTRA_SOURCE");
            photoUri = Uri.fromFile(new File(activity.targetLanguageCode));
            activity.cropImageView.setImageUriAsync(photoUri);
            activity.mode = intent.getIntExtra("EXTRA_INTENT_FROM", 0);
            // Mode 2 is the text recognition flow with its own title and no language picker; other
            // non-zero modes hide the title and add button and show the translate icon; mode 0
            // shows the picker with only its centered source part and the detect icon.
            if (activity.mode == 2) {
                activity.titleView.setText(activity.getResources().getString(R.string.camera_title_3));
                activity.languageSelect.setVisibility(View.GONE);
                activity.translateButton.setImageResource(R.drawable.icon_text_detect);
            } else if (activity.mode != 0) {
                activity.titleView.setVisibility(View.GONE);
                activity.addButton.setVisibility(View.GONE);
                activity.translateButton.setImageResource(R.drawable.icon_tranlate);
            } else {
                activity.titleView.setVisibility(View.GONE);
                activity.languageSelect.setVisibility(View.VISIBLE);
                LanguageSelectView languageSelectView = activity.languageSelect;
                // The picker's side parts are hidden only when the centered source part is not yet
                // visible, so a picker already in that state is left as it is.
                if (languageSelectView.sourceCenterLayout.getVisibility() != View.VISIBLE) {
                    languageSelectView.sourceLayout.setVisibility(View.INVISIBLE);
                    languageSelectView.swapButton.setVisibility(View.INVISIBLE);
                    languageSelectView.targetLayout.setVisibility(View.INVISIBLE);
                    languageSelectView.sourceCenterLayout.setVisibility(View.VISIBLE);
                }
                activity.translateButton.setImageResource(R.drawable.icon_text_detect);
            }
        }
        activity.destLangCode = activity.targetLanguageCode;
        // When photoUri is null outside favorites there is nothing to show, so the screen
        // finishes.
        if (photoUri == null && !isFavorite) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as the platform gives for an interrupted request, does nothing.
        if (grantResults.length == 0) {
            return;
        }
        // Only request code 10 with its first permission granted starts saving. The dialog cannot
        // be dismissed by back or an outside touch while SaveImageTask runs, and if it cannot be
        // built the save is skipped.
        if (requestCode == 10) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    progressDialog = new ProgressDialog(PhotoBaseActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                } catch (Exception e) {
                    progressDialog = null;
                    return;
                }
                new SaveImageTask(this).execute();
            }
        }
    }

    /**
     * Without network nothing happens and pendingAction keeps its old value; otherwise action is
     * stored before any work starts.
     */
    public void recognizeImage(final int action) {
        if (!limitChecker.isNetworkAvailable()) {
            return;
        }
        pendingAction = action;
        PhotoTranslationActivity activity = (PhotoTranslationActivity) this;
        Bitmap bitmap = null;
        // When the result panel is showing, the edited source text is translated again with the
        // result tag as its language and bitmap stays null, so the method ends before OCR;
        // otherwise the crop is taken for OCR.
        if (activity.scrollView.getVisibility() == View.VISIBLE) {
            CharSequence editable = activity.sourceEditText.getText();
            // 再次翻译
            String targetLanguage = (String) activity.getResultTag();
            if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                activity.translateText(targetLanguage, editable.toString());
            }
        } else {
            bitmap = activity.cropImageView.getCroppedImage();
        }

        // A null crop, or the re-translate path above, makes no OCR request.
        if (bitmap == null) {
            return;
        }

        // OCR runs only when checkQuota returns true; the value is logged either way.
        boolean isImageSizeOverflow = limitChecker.checkQuota();
        Log.e("onCloudVisionLimit", "isOcrAvailable:" + isImageSizeOverflow);
        if (isImageSizeOverflow) {

            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();

            // The longer side is scaled to 1200 pixels and the other keeps the aspect ratio,
            // truncated by the int cast: 3000x4000 gives 900x1200, 4000x3000 gives 1200x900, and
            // 600x800 is enlarged to 900x1200. A square image of any size becomes 1200x1200.
            int resizedWidth = 1200;
            int resizedHeight = 1200;
            if (originalHeight > originalWidth) {
                resizedHeight = 1200;
                resizedWidth = (int) ((float) resizedHeight * originalWidth / originalHeight);
            } else if (originalWidth > originalHeight) {
                resizedWidth = 1200;
                resizedHeight = (int) ((float) resizedWidth * originalHeight / originalWidth);
            }

            // With filter false the bitmap is scaled without filtering.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);

            // The hint comes from the preference cleared in onCreate, so it is empty unless
            // another screen set it meanwhile. Empty sends no hint, Traditional Chinese is sent as
            // zh-TW, and any other locale as its toString form.
            String ocrLanguage = LanguagePrefs.getOcrLanguage(getApplicationContext());
            String language;
            if (TextUtils.isEmpty(ocrLanguage)) {
                language = "";
            } else {
                Locale locale = LocaleHelper.parseLocale(ocrLanguage);
                if (locale == Locale.TRADITIONAL_CHINESE) {
                    language = "zh-TW";
                } else {
                    language = locale.toString();
                }
            }

            // The resized bitmap goes to the OCR task with this activity as its OcrCallback and
            // the headers from TranslatorConfig.
            DocumentUtils.startOcrTask(language, resizedBitmap, this,
                "GOOGLE_VISION_API_KEY_PLACEHOLDER", TranslatorConfig.getInstance().getHeaders());
        }
    }

    /**
     * The first argument is used as the source language of the request, empty meaning auto-detect;
     * the destination is the stored target language preference.
     */
    public void translateText(String targetLanguage, String string) {
        // When checkInput returns true the request stops before any view changes.
        if (limitChecker.checkInput(string)) {
            return;
        }
        // 检测能够与当前语言相同，直接显示文本内容
        String curLanguage = LanguagePrefs.getTargetLanguage(getApplicationContext());
        // If the source equals the stored target, no request is made and the text is shown as its
        // own translation; for example source en with target en shows the input unchanged.
        if (curLanguage.equals(targetLanguage)) {
            showLocalResult(curLanguage, string, curLanguage, string, false);
            return;
        }

        PhotoTranslationActivity activity = (PhotoTranslationActivity) this;
        // The result panel switches to its loading state and the favorite state resets to not
        // collected, since the new translation has not been collected.
        activity.setResultVisible(true);
        activity.resultLoadingBar.setVisibility(View.VISIBLE);
        activity.resultContainer.setVisibility(View.GONE);
        activity.targetContainer.setVisibility(View.GONE);
        activity.favorButton.setTag(1);
        activity.favorButton.setImageResource(R.drawable.icon_result_collect);
        // The picker's target side is marked disabled for this request.
        activity.languageSelect.targetDisabled = true;

        ExtendedLocale exSource = new ExtendedLocale();
        if (TextUtils.isEmpty(targetLanguage)) {
            exSource.auto = true;
        } else {
            exSource.auto = false;
            exSource.locale = LocaleHelper.parseLocale(targetLanguage);
        }
        ExtendedLocale exTarget = new ExtendedLocale();
        exTarget.auto = false;
        exTarget.locale = LocaleHelper.parseLocale(curLanguage);
        LocaleHelper localeHelper = LocaleHelper.instance;
        // Uses Translator when the source is auto and the target is in microsoftLanguages, or when
        // both are in that list. Every other pair goes to the GoogleTranslateClient.
        boolean isMicrosoftLanguage =
            (exSource.auto && localeHelper.microsoftLanguages.contains(exTarget.getTag()))
                || (localeHelper.microsoftLanguages.contains(exSource.getTag())
                && localeHelper.microsoftLanguages.contains(exTarget.getTag()));
        if (isMicrosoftLanguage) {
            Translator.instance.translate(this, string, exSource, exTarget, this, "TRANSLATOR_API_KEY_PLACEHOLDER");
        } else {
            String sourceTag = exSource.getTag();
            String targetTag = exTarget.getTag();
            HashMap<String, String> headers = TranslatorConfig.getInstance().getHeaders();
            // GoogleTranslateClient.instance is created once with double-checked locking, using
            // the headers current at first use; later calls reuse it with those headers.
            if (GoogleTranslateClient.instance == null) {
                synchronized (GoogleTranslateClient.class) {
                    if (GoogleTranslateClient.instance == null) {
                        GoogleTranslateClient.instance = new GoogleTranslateClient(headers);
                    }
                }
            }
            GoogleTranslateClient client = GoogleTranslateClient.instance;
            // 目标语言为空时默认英文
            String target = TextUtils.isEmpty(targetTag) ? "en" : targetTag;
            client.api.translate("GOOGLE_TRANSLATE_API_KEY_PLACEHOLDER", sourceTag, target, string,
                new TranslationCallback(client, this, sourceTag, string, targetTag));
        }
    }

    @Override
    public void onDestroy() {
        // An empty value means nothing set a new OCR language while this screen was open, so the
        // value saved in onCreate is restored and OcrLanguageRestoredEvent is posted. A value stored by another
        // screen is kept.
        if (TextUtils.isEmpty(LanguagePrefs.getOcrLanguage(getApplicationContext()))) {
            LanguagePrefs.setOcrLanguage(getApplicationContext(), sourceLanguage);
            EventBus.getDefault().post(new OcrLanguageRestoredEvent());
        }
        // A playing player is stopped first; any player is released.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
        System.gc();
    }

    /**
     * Under an es_ES app locale the language name is passed through StringUtils.capitalize.
     * Traditional Chinese adds the country in parentheses before the colon; other locales end with
     * just a colon.
     */
    public void updateLanguageLabel(Locale locale) {
        if (locale == Locale.TRADITIONAL_CHINESE) {
            String displayLang = locale.getDisplayLanguage();
            String display = LocaleHelper.instance.currentLocale.toString().equals("es_ES") ?
                StringUtils.capitalize(displayLang, 0, 1, new StringBuilder(), 1) : displayLang;
            ((PhotoTranslationActivity) this).languageLabel.setText(
                StringUtils.concatParts(display, "(", locale.getDisplayCountry(), "):"));
        } else {
            String displayLang = locale.getDisplayLanguage();
            String display = LocaleHelper.instance.currentLocale.toString().equals("es_ES") ?
                StringUtils.capitalize(displayLang, 0, 1, new StringBuilder(), 1) : displayLang;
            ((PhotoTranslationActivity) this).languageLabel.setText(StringUtils.concat(display, ":"));
        }
    }

    /**
     * @return get Result Tag
     */
    public Object getResultTag() {
        // Callers cast this to String, so the tag must be a String or null.
        return tagView.getTag();
    }

    /**
     * Called from the idle handler and layout listener set up in onCreate.
     */
    public static void applyStatusBarTint(PhotoBaseActivity activity) {
        activity.tintStatusBar();
    }

    /**
     * tint status bar
     */
    public final void tintStatusBar() {
        // The view is looked up by the platform id name statusBarBackground; if getIdentifier
        // gives 0 or findViewById gives null, nothing is tinted and the lookup repeats on the next
        // call.
        if (statusBarView == null) {
            int statusBarId = getResources().getIdentifier("statusBarBackground", "id", "android");
            statusBarView = getWindow().findViewById(statusBarId);
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundResource(R.drawable.color_gradient_shape);
        }
    }

    /**
     * hide progress if not destroyed.
     */
    public void closeIfAlive() {
        // isDestroyed exists only from API 17, so older devices check only isFinishing; either
        // condition skips touching the views of a dead activity.
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        setProgressVisible(false);
    }

    /**
     * A translation request failed.
     */
    @Override
    public void onFailed() {
        // A failed request only hides the progress through setProgressVisible, behind the
        // closeIfAlive guard.
        closeIfAlive();
    }

    /**
     * The source language of the shown result (the language OCR detected).
     */
    public Object getSourceLanguage() {
        return getResultTag();
    }

    /**
     * One shared player is reset before each clip, so starting a new clip stops the one before it.
     */
    public void playAudio(final boolean isSource, File file) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(file));
            // On completion the subclass is told which side ended before the player is stopped.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onSpeechFinished(isSource);
                    mp.stop();
                }
            });
            // prepare runs synchronously; an IOException from setDataSource or prepare lands in
            // the catch below, which shows the play icon.
            mediaPlayer.prepare();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                float speed = 1.0f;
                if (speedPercent != 50) {
                    if (speedPercent < 50) {
                        // Slider-to-speed mapping: 50 gives 1.0, 30 gives 0.5 + 0.30 = 0.8, 0
                        // gives 0.5, 60 gives 1.0 + 0.20 = 1.2 and 100 gives 2.0. Playback speed
                        // can only be set on API 23 and later, so older devices always play at
                        // normal speed.
                        speed = (float) (0.5 + speedPercent * 0.01);
                    } else if (speedPercent > 50) {
                        speed = (float) (1.0 + (speedPercent - 50) * 0.02);
                    }
                }
                // The computed speed is set on the player's playback params before start.
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            }

            mediaPlayer.start();

            PhotoTranslationActivity activity = ((PhotoTranslationActivity) this);
            (isSource ? activity.targetSpeechIcon : activity.sourceSpeechIcon)
                .setImageResource(R.drawable.icon_result_pause);

        } catch (IOException e) {
            PhotoTranslationActivity activity = ((PhotoTranslationActivity) this);
            (isSource ? activity.targetSpeechIcon : activity.sourceSpeechIcon)
                .setImageResource(R.drawable.icon_result_play);
        }
    }

    //region Callbacks

    /**
     * Called when playback of a clip ends.
     */
    public abstract void onSpeechFinished(boolean isSource);

    /**
     * 显示识别结果
     *
     * @param detectedLanguage 识别语言
     * @param targetLanguage   目标语言
     * @param sourceText       原文
     * @param targetText       译文
     */
    public abstract void showResult(String detectedLanguage, String targetLanguage, String sourceText, String targetText);

    /**
     * Shows or hides the progress indicator; closeIfAlive calls it with false.
     */
    public abstract void setProgressVisible(boolean holding);

    /**
     * 展示查看原文
     *
     * @param sourceLanguage  源语言
     * @param sourceText      源文本
     * @param targetLanguage  目标语言
     * @param targetEditable  目标文本
     */
    public void showTranslation(ExtendedLocale sourceLanguage, String sourceText, ExtendedLocale targetLanguage,
        String targetEditable) {
        // Results that arrive after the screen is finishing or destroyed are dropped.
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        // The target locale's toString is kept in targetLanguage, and an auto-detected source is
        // recorded as null.
        this.targetLanguage = targetLanguage.locale.toString();
        this.translatedText = targetEditable;
        String sourceCode = (sourceLanguage.auto) ? null : sourceLanguage.locale.toString();
        // Source codes zh-chs or zh_chs become zh, and zh-cht or zh_cht become zh_TW; any other
        // code passes through unchanged.
        if ("zh-chs".equals(sourceCode) || "zh_chs".equals(sourceCode)) {
            sourceCode = "zh";
        }

        if ("zh-cht".equals(sourceCode) || "zh_cht".equals(sourceCode)) {
            sourceCode = "zh_TW";
        }

        // The record and showResult use the stored target preference, not the locale the
        // translation reports.
        String displayLanguage = LanguagePrefs.getTargetLanguage(getApplicationContext());
        TranslationRecord record = new TranslationRecord();
        record.sourceLanguage = sourceCode;
        record.sourceText = sourceText;
        record.targetLanguage = displayLanguage;
        record.translatedText = targetEditable;
        resultView.setTag(record);
        updateLanguageLabel(targetLanguage.locale);
        // The source text is counted against the character limit before the result is shown.
        limitChecker.recordCharacters(sourceText);
        showResult(sourceCode, displayLanguage, sourceText, targetEditable);
    }

    public void showLocalResult(String sourceLang, String sourceText, String targetCode, String targetEditable, boolean
        sourceUnknown) {
        if (isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }

        // When sourceUnknown is true, the source language is recorded and shown as null.
        String sourceCode = sourceUnknown ? null : sourceLang;
        if ("zh-chs".equals(sourceCode) || "zh_chs".equals(sourceCode)) {
            sourceCode = "zh";
        }

        if ("zh-cht".equals(sourceCode) || "zh_cht".equals(sourceCode)) {
            sourceCode = "zh_TW";
        }

        // Unlike showTranslation, the record, label and showResult use targetCode as given rather
        // than the stored preference.
        this.targetLanguage = targetCode;
        this.translatedText = targetEditable;
        LanguagePrefs.getTargetLanguage(getApplicationContext());
        Locale displayLanguage = LocaleHelper.parseLocale(targetCode);
        updateLanguageLabel(displayLanguage);
        limitChecker.recordCharacters(sourceText);
        TranslationRecord record = new TranslationRecord();
        record.sourceLanguage = sourceCode;
        record.sourceText = sourceText;
        record.targetLanguage = targetCode;
        record.translatedText = targetEditable;
        resultView.setTag(record);
        showResult(sourceCode, targetCode, sourceText, targetEditable);
    }

    //endregion
    public void stopPlayback() {
        // Acts only while a clip is playing; a player that is not playing is kept. Both sides are
        // notified because this method does not know which clip was playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            onSpeechFinished(true);
            onSpeechFinished(false);
        }
    }
}
