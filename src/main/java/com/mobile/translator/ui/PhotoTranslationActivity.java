/*
 * Runs one photo screen in three modes, chosen by mode: text recognition (0), photo translation
 * (1) and building a multi-page PDF (2). Every tap enters through onClick, which checks the usage
 * quota and then starts recognition, translation or JPEG encoding of the cropped image, or handles
 * copy, speech, favourites, sharing, renaming and page deletion. In PDF mode cropList and
 * pageJpegs grow in step, and generatePdf rewrites the file from every stored page and rebuilds
 * pdfBeans for the adapter. resetCameraUi then clears busy and closes the progress dialog. Banner
 * and reward events arrive through EventBus on the main thread, and back navigation saves history
 * according to mode.
 */
package com.mobile.translator.ui;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import app.translator.core.common.LanguagePrefs;
import app.base.BaseApplication;
import app.base.PhotoBaseActivity;
import app.ui.support.SoftKeyboardWatcher;
import app.model.TranslationRecord;
import app.dialog.ProgressDialogFragment;
import app.translator.core.event.CloseSelectEvent;
import app.translator.core.event.PhotoResultClosedEvent;
import app.purchase.ui.UsedLimitDialog;
import app.translate.LocaleHelper;
import app.translate.Translator;
import app.ui.listener.BitmapJpegEmitter;
import app.ui.listener.PdfBytesConsumer;
import app.ui.adapter.PdfAdapter;
import app.util.AppUtils;
import app.document.util.DocumentUtils;
import app.ads.AdManager;
import app.ad.event.BannerLoadedEvent;
import app.ad.event.RewardEarnedEvent;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.mobile.translator.bean.PDFBean;
import com.mobile.translator.widget.LanguageSelectView;
import com.snap.hi.translator.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.log.AppLog;
import toast.view.core.ToastHelper;
import android.Manifest;
import androidx.core.app.ActivityCompat;

public class PhotoTranslationActivity extends PhotoBaseActivity implements View.OnClickListener, LanguageSelectView.LanguageCallback, SoftKeyboardWatcher.KeyboardListener {

    public static final String TAG = PhotoTranslationActivity.class.getSimpleName();
    /**
     * Static, so every instance of this screen shares it. handleBack saves a mode 0 history entry
     * only when this path and the recognised text are both non-empty.
     */
    public static String recognizedPicturePath;

    public View rootView;
    public CropImageView cropImageView;
    public TextView sourceTextView;
    public ImageView sourceCopyButton;
    public TextView targetTextView;
    public ImageView targetSpeechIconTop;
    public ImageView targetSpeechIconBottom;
    public LinearLayout resultContainer;
    public LinearLayout targetContainer;
    public ProgressBar sourceLoadingBar;
    public ProgressBar resultLoadingBar;
    public LanguageSelectView languageSelect;
    public TextView languageLabel;

    public ProgressBar recognizeProgress;
    public ImageView sourceSpeechIcon;
    public ImageView targetSpeechIcon;
    public ImageView favorTranslateIcon;
    public LinearLayout sourceLayout;
    public LinearLayout sourceToolbar;
    public ImageView translateButton;
    public TextView titleView;
    public ImageButton pdfAddButton;
    public ImageButton addButton;
    public PdfAdapter pdfAdapter;
    public RecyclerView pdfRecyclerView;
    /**
     * Adapter items, one per PDF page. generatePdf clears and refills this list. A bean with
     * isOpen set means the list is in selection mode, which toggleSelection, pdf_add and
     * handleBack all check on the first bean.
     */
    public List<PDFBean> pdfBeans;
    /**
     * Page image bytes, index-aligned with cropList. generatePdf pairs pageJpegs.get(i) with
     * cropList.get(i), and deletion removes the same index from both.
     */
    public List<byte[]> pageJpegs;
    /**
     * Read as 0, 1 or 2 by onClick and handleBack. In the btn_pic_translate branch, any value
     * other than 0 or 2 takes the translation path.
     */
    public int mode;
    public EditText sourceEditText;
    public LinearLayout recognizeContainer;
    public CardView resultCard;
    public CardView sourceCard;
    public View targetLayout;
    public Toolbar toolbar;
    public ScrollView scrollView;

    /**
     * 文件名
     */
    public String fileName;
    /**
     * 上一次处理激励视频奖励的时间
     */
    public long lastWatchTime = 0L;
    public AdView adView;
    public LinearLayout adContainer;
    public String sourceText;
    public ImageView favorButton;
    public EditText recognizedText;
    public ImageView recognizedImage;
    /**
     * Set when a PDF page starts encoding and cleared by resetCameraUi, so extra taps during
     * encoding are dropped.
     */
    public boolean busy = false;
    /**
     * sourceTextCopy and targetTextCopy feed the favourite buttons when resultView has no
     * TranslationRecord tag. targetTextCopy also decides which branch the full-screen button
     * takes.
     */
    public String sourceTextCopy;
    public String targetTextCopy;
    public ProgressDialogFragment progressDialog;
    public TextView selectCountView;
    /**
     * Positions into pdfBeans of the pages currently selected. Order is not kept here; the delete
     * path sorts the list before using it.
     */
    public List<Integer> selectedIndexes;
    public RelativeLayout pdfContainer;
    public ImageButton recognizeCopyButton;
    /**
     * Cropped bitmaps kept index-aligned with pageJpegs. generatePdf uses cropList.get(i) as the
     * thumbnail for page i.
     */
    public List<Bitmap> cropList;
    public String savedSourceLanguage;
    public String savedTargetLanguage;
    /**
     * Output file of generatePdf. It is created lazily in the delete path and changed only by a
     * rename that succeeds.
     */
    public String pdfPath;
    public String pdfName;
    /**
     * Passed unchanged into the translation history saved by showResult.
     */
    public String destLangCode;
    /**
     * The quota dialog added by onClick. A RewardEarnedEvent dismisses it.
     */
    public UsedLimitDialog dialog;
    public RelativeLayout closeKeyboardContainer;

    // Looked up by PhotoBaseActivity along with the views above.
    public ImageView targetCopyButton;
    public ImageView targetShareButton;
    public ImageView horizontalTranslateButton;
    public String targetLanguageCode;

    /**
     * Static helper that takes the activity explicitly. It does nothing when position is out of
     * range, or when that page is not in selection mode. Otherwise it flips the page's select
     * flag, keeps selectedIndexes in step, redraws that row and refreshes the count label.
     */
    public static void toggleSelection(PhotoTranslationActivity that, int position) {
        if (that.pdfBeans.size() > position) {
            if (that.pdfBeans.get(position).isOpen()) {
                if (that.pdfBeans.get(position).isSelect()) {
                    that.pdfBeans.get(position).setSelect(false);
                    // The Integer box makes List.remove delete by value. With the plain int
                    // overload, deselecting position 3 would delete whatever element sits at index
                    // 3 of selectedIndexes.
                    that.selectedIndexes.remove(Integer.valueOf(position));
                } else {
                    that.pdfBeans.get(position).setSelect(true);
                    that.selectedIndexes.add(Integer.valueOf(position));
                }
                that.pdfAdapter.notifyItemChanged(position);
                // The count is formatted into the toolbar string. With pages 0 and 2 selected, the
                // label receives 2.
                String select = String.format(that.getResources().getString(R.string.pdf_toolbar_select), that.selectedIndexes.size());
                that.selectCountView.setText(select);
            }
        }
    }

    @Override
    public void setLimitExceeded(boolean exceeded) {
        if (rootView != null) {
            Snackbar.make(rootView, R.string.translation_char_max, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                handleBack();
                return;
            case R.id.btn_pic_translate:
                // Blocks recognition and translation only when all four hold: the mode is not PDF,
                // no reward-watch credits remain, the cloud vision limit is reached and the user
                // is not premium. PDF capture is never blocked here.
                if (this.mode != 2 && LanguagePrefs.getWatchCount(this) <= 0 && DocumentUtils.isCloudVisionLimitReached(this) && !BaseApplication.instance.isPremium()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(this.dialog = new UsedLimitDialog(), "tag_used");
                    // Adds the dialog synchronously, and the add still runs after the activity
                    // state has been saved.
                    transaction.commitNowAllowingStateLoss();
                    return;
                }

                if (this.mode == 0) {
                    // The hidden progress bar doubles as an "idle" flag. It is tested before it is
                    // made visible below, so a second tap while recognition runs does not start
                    // another pass.
                    if (this.recognizeProgress.getVisibility() == View.GONE) {
                        recognizeImage(0);
                    }
                    BaseApplication.recordRequestType(this, "scan_count");
                    this.recognizeProgress.setVisibility(View.VISIBLE);
                    this.recognizeContainer.setVisibility(View.VISIBLE);
                    this.recognizeCopyButton.setVisibility(View.GONE);
                    // Shows the same cropped bitmap beside the recognised text that will fill
                    // recognizedText.
                    this.recognizedImage.setImageBitmap(cropImageView.getCroppedImage());
                    loadAd("KEY_AD_BANNER_TEXT_RECOGNIZER");
                } else if (this.mode == 2) {
                    // Ignores taps while a page is still being encoded. resetCameraUi is the only
                    // place shown that clears the flag.
                    if (this.busy) {
                        return;
                    }
                    this.busy = true;
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (this.progressDialog == null) {
                        this.progressDialog = new ProgressDialogFragment();
                    }
                    transaction.add(this.progressDialog, "ProgressDialog");
                    transaction.commitNowAllowingStateLoss();
                    BaseApplication.recordRequestType(this, "pdf_count");
                    Bitmap pic = cropImageView.getCroppedImage();
                    if (pic == null) {
                        // With no crop, the dialog added above would stay open and busy would stay
                        // true. resetCameraUi undoes both.
                        resetCameraUi();
                        return;
                    }
                    this.pdfAddButton.setVisibility(View.GONE);
                    this.pdfContainer.setVisibility(View.VISIBLE);
                    // The bitmap is appended before its bytes are produced. cropList therefore
                    // leads pageJpegs and stays aligned with it by index.
                    this.cropList.add(pic);
                    // 在后台线程处理裁剪图片，在主线程接收结果
                    Observable<byte[]> source = Observable.create(new BitmapJpegEmitter(this, pic));
                    // The consumer holds this activity and receives the JPEG bytes produced from
                    // pic.
                    PdfBytesConsumer consumer = new PdfBytesConsumer(this);
                    // subscribeOn runs BitmapJpegEmitter on the IO pool. observeOn hands its bytes
                    // to the consumer on the main thread, where views may be touched.
                    source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
                } else {
                    loadAd("KEY_AD_BANNER_ANSWER");
                    // The result area stays hidden until showResult makes targetLayout visible
                    // again.
                    this.translateButton.setVisibility(View.GONE);
                    this.targetLayout.setVisibility(View.INVISIBLE);
                    BaseApplication.recordRequestType(this, "translate_count");
                    recognizeImage(1);
                }
                return;

            case R.id.btn_result_source_copy: {
                // Copies from the editable field, so corrections the user typed are what land on
                // the clipboard.
                CharSequence text = sourceEditText.getText();
                ClipboardManager cmp = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmp.setText(text);
                AppUtils.showSnackbar(this.rootView, R.string.toast_original_copy_ok);
                return;
            }

            case R.id.btn_result_source_speech: {
                // Works as a toggle. A tap during playback only stops it and resets both play
                // icons, whichever side was playing.
                if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                    this.sourceSpeechIcon.setImageResource(R.drawable.icon_result_play);
                    this.targetSpeechIcon.setImageResource(R.drawable.icon_result_play);
                    return;
                }

                String data = sourceEditText.getText().toString();
                if (TextUtils.isEmpty(data)) return;

                String language;
                // Opened from favourites, the stored source language is used; otherwise the
                // current selection is used.
                if (isFavorite) {
                    language = savedSourceLanguage;
                } else {
                    language = (String) getSourceLanguage();
                }

                if (language == null) {
                    AppUtils.showSnackbar(this.rootView, R.string.label_speech_not_available);
                    return;
                }

                Locale locale = LocaleHelper.parseLocale(language);
                // Locale.toString yields a form such as "en_US". The same string is both the key
                // checked by supportsSpeak and the name passed for the TTS cache file.
                String lang = locale.toString();
                if (!Translator.instance.supportsSpeak(lang)) {
                    AppUtils.showSnackbar(this.rootView, R.string.label_speech_not_available);
                    return;
                }

                // resultCache maps spoken text to an audio file path. A hit plays without a new
                // request, but only if the file still exists. A stale path falls through to
                // fetching again.
                String audioPath = resultCache.get(data);
                if (audioPath != null) {
                    File file = new File(audioPath);
                    if (file.exists()) {
                        playAudio(false, file);
                        return;
                    }
                }

                File file = DocumentUtils.getTtsCacheFile(getApplicationContext(), lang);
                fetchAndPlaySpeech(false, data, lang, file);
                return;
            }

            case R.id.btn_result_target_copy: {
                CharSequence text = targetTextView.getText();
                ClipboardManager cmpt = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmpt.setText(text);
                AppUtils.showSnackbar(this.rootView, R.string.toast_translation_copy_ok);
                return;
            }

            case R.id.btn_result_target_favor:
                // The tag encodes state: 1 means not yet collected, 2 means collected. Each tap
                // flips it and the icon, then adds or removes the favourite.
                if ((int) favorButton.getTag() == 1) { //标为未收藏状态
                    Snackbar.make(this.translateButton, R.string.snack_favor_success, Snackbar.LENGTH_SHORT).show();
                    favorButton.setImageResource(R.drawable.icon_result_collected);
                    favorButton.setTag(2);
                    // A TranslationRecord tagged on resultView takes priority. The saved languages
                    // and text copies are the fallback.
                    TranslationRecord bean = (TranslationRecord) this.resultView.getTag();
                    if (bean != null) {

                        Log.e(TAG, "translatedBean:" + savedTargetLanguage);
                        DocumentUtils.startAddFavoriteThread(bean.sourceLanguage, bean.targetLanguage.trim(), bean.sourceText, bean.translatedText);
                    } else {
                        if (TextUtils.isEmpty(savedTargetLanguage)) return;
                        DocumentUtils.startAddFavoriteThread(savedSourceLanguage, savedTargetLanguage, sourceTextCopy.trim(), targetTextCopy.trim());

                    }
                } else { //标为收藏状态
                    Snackbar.make(translateButton, R.string.snack_favor_cancel, Snackbar.LENGTH_SHORT).show();
                    favorButton.setImageResource(R.drawable.icon_result_collect); //变成取消收藏的样式
                    favorButton.setTag(1);

                    TranslationRecord bean = (TranslationRecord) resultView.getTag();
                    if (bean != null) {
                        DocumentUtils.startRemoveFavoriteThread(bean.targetLanguage.trim(), bean.sourceText, bean.translatedText);
                    } else {
                        if (TextUtils.isEmpty(targetTextCopy)) return;
                        DocumentUtils.startRemoveFavoriteThread(savedTargetLanguage, sourceTextCopy.trim(), targetTextCopy.trim());
                    }

                }
                return;

            case R.id.btn_result_target_share: {
                // Shares the source and the translation as one text, joined by a newline.
                String text = sourceEditText.getText().toString() + "\n" + targetTextView.getText().toString();
                AppUtils.shareText(this, text);
                return;
            }

            case R.id.btn_result_target_speech: {
                if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                    this.sourceSpeechIcon.setImageResource(R.drawable.icon_result_play);
                    this.targetSpeechIcon.setImageResource(R.drawable.icon_result_play);
                    return;
                }

                String data = targetTextView.getText().toString();
                if (TextUtils.isEmpty(data)) return;
                // Speaks the translation using the language stored in LanguagePrefs, not the
                // language tag that showResult received.
                String language = LanguagePrefs.getLanguage(this);
                Locale locale = LocaleHelper.parseLocale(language);
                String lang = locale.toString();
                if (!Translator.instance.supportsSpeak(lang)) {
                    AppUtils.showSnackbar(this.rootView, R.string.label_speech_not_available);
                    return;
                }


                String audioPath = resultCache.get(data);
                if (audioPath != null) {
                    File file2 = new File(audioPath);
                    if (file2.exists()) {
                        playAudio(true, file2);
                        return;
                    }
                }

                File file = DocumentUtils.getTtsCacheFile(getApplicationContext(), lang);
                fetchAndPlaySpeech(true, data, lang, file);
                return;
            }
            case R.id.btn_translate:
                // Re-dispatches using translateButton's view id. With no return, execution then
                // continues into the next case, so the keyboard is hidden as well.
                onClick(this.translateButton);
            case R.id.icon_close_keyboard:
                hideKeyboard();
                return;


            case R.id.btn_pic_translate_horizontal:
                // When targetTextCopy is set, it is refreshed from the on-screen translation
                // before being sent with savedTargetLanguage. Otherwise the inherited
                // targetLanguage and translatedText are used, and nothing opens if either is null.
                if (!TextUtils.isEmpty(targetTextCopy)) {
                    Intent intent = new Intent(this, FullScreenActivity.class);
                    targetTextCopy = targetTextView.getText().toString().trim();
                    intent.putExtra("language", savedTargetLanguage);
                    intent.putExtra("text", targetTextCopy);
                    startActivity(intent);
                } else {
                    String languageTag = targetLanguage;
                    String text1 = translatedText;
                    if (languageTag == null || text1 == null) {
                        return;
                    }

                    Intent intent = new Intent(this, FullScreenActivity.class);
                    intent.putExtra("language", languageTag);
                    intent.putExtra("text", text1);
                    startActivity(intent);
                }
                // Playback is stopped whichever branch launched the full-screen view.
                stopPlayback();
                return;

            case R.id.pdf_add:
                // The button has two roles. Outside selection mode, including when there are no
                // pages yet, it asks OcrActivity for a new page with request 100, which
                // onActivityResult handles. In selection mode it deletes the selected pages. An
                // empty selection does nothing.
                if (this.pdfBeans.size() <= 0 || !this.pdfBeans.get(0).isOpen()) {
                    Intent intent = new Intent(this, OcrActivity.class);
                    intent.putExtra("pdf", true);
                    startActivityForResult(intent, 100);
                } else if (this.selectedIndexes.size() > 0) {
                    int removed = 0;
                    Collections.sort(this.selectedIndexes);

                    // 已删除的条目会让后面的下标前移
                    for (Integer i : this.selectedIndexes) {
                        // Subtracting the count already removed keeps each index pointing at the
                        // same page, since every removal shifts later entries down by one. With
                        // {1, 3} selected, index 1 goes first, then 3 - 1 = 2. This works only
                        // because selectedIndexes was sorted ascending just above.
                        Integer index = i.intValue() - removed;
                        // Removes the entry at the same index from both lists, keeping them
                        // aligned. pdfBeans is rebuilt afterwards by generatePdf.
                        this.pageJpegs.remove(index.intValue());
                        this.cropList.remove(index.intValue());
                        ++removed;
                    }

                    // If pages remain, the PDF is rewritten. If none remain, the screen closes.
                    if (this.pageJpegs.size() > 0) {
                        if (TextUtils.isEmpty(this.pdfPath)) {
                            // The name is the current millisecond count plus ".pdf". fileName
                            // keeps that name without the directory.
                            long tim = System.currentTimeMillis();
                            this.pdfPath = DocumentUtils.getCityDownloadDir(this) + "/" + tim + ".pdf";
                            this.fileName = tim + ".pdf";
                        }

                        try {
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            if (this.progressDialog == null) {
                                this.progressDialog = new ProgressDialogFragment();
                            }
                            transaction.add(this.progressDialog, "ProgressDialog");
                            transaction.commitNowAllowingStateLoss();
                            // The PDF is written before selection mode is left. On failure,
                            // resetCameraUi still closes the dialog and resets busy.
                            this.generatePdf(this.pdfPath);
                            this.clearPdfSelection();
                        } catch (Exception e) {
                            e.printStackTrace();
                            this.resetCameraUi();
                            Log.e("222", e.toString());
                        }
                    } else {
                        // Clearing pdfBeans first means handleBack finds no pages. It then neither
                        // stays in selection mode nor saves a PDF history entry.
                        this.pdfBeans.clear();
                        this.onBackPressed();
                    }
                }
                return;
            case R.id.toolbar_title: {
                View renameView = LayoutInflater.from(this).inflate(R.layout.pdf_rename, null);
                EditText nameInput = renameView.findViewById(R.id.pdf_rename_et);
                AlertDialog renameDialog = (new AlertDialog.Builder(this)).setTitle(this.getResources().getString(R.string.pdf_rename_dialog_title)).setView(renameView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leading and trailing spaces are dropped, so a name of only spaces counts
                        // as empty.
                        String newName = nameInput.getText().toString().trim();

                        if (TextUtils.isEmpty(newName)) {
                            ToastHelper.makeText(PhotoTranslationActivity.this, PhotoTranslationActivity.this.getResources().getString(R.string.pop_rename_empty), Toast.LENGTH_SHORT, false).show();
                        } else {
                            List<String> names = AppUtils.getFileNames(PhotoTranslationActivity.this);
                            if (names != null) {
                                for (String name : names) {
                                    Log.e(TAG, "name:" + name + "trim:" + newName);
                                    // Existing names are compared without ".pdf". Note that
                                    // replace strips every occurrence of ".pdf", not only the
                                    // extension.
                                    if (name.replace(".pdf", "").equals(newName)) {
                                        ToastHelper.makeText(PhotoTranslationActivity.this, PhotoTranslationActivity.this.getString(R.string.pop_rename_repetition), Toast.LENGTH_SHORT, false).show();
                                        return;
                                    }
                                }
                            }

                            PhotoTranslationActivity.this.titleView.setText(newName);
                            String oldPath = PhotoTranslationActivity.this.pdfPath;
                            String newPath = DocumentUtils.getCityDownloadDir(PhotoTranslationActivity.this) + "/" + newName + ".pdf";
                            String fileName = newName + ".pdf";
                            File file2 = new File(oldPath);
                            // The fields are updated only when the move on disk succeeds. A failed
                            // rename leaves pdfPath pointing at the old file.
                            if (file2.renameTo(new File(newPath))) {
                                ToastHelper.makeSuccess(PhotoTranslationActivity.this, PhotoTranslationActivity.this.getResources().getString(R.string.pdf_rename_success), Toast.LENGTH_SHORT, true).show();
                                PhotoTranslationActivity.this.fileName = fileName;
                                PhotoTranslationActivity.this.pdfName = fileName;
                                PhotoTranslationActivity.this.pdfPath = newPath;
                            }
                            // This dialog is the DialogInterface parameter, which shadows the
                            // UsedLimitDialog field of the same name.
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).create();
                renameDialog.show();
                AppUtils.showKeyboard(renameView);
                return;
            }
            case R.id.toolbar_share:
                // Only PDF mode shares a file and mode 0 shares the recognised text. In mode 1
                // this button does nothing.
                if (this.mode == 2) {
                    String pdfUrl = this.pdfPath;
                    Intent intent2 = new Intent(Intent.ACTION_SEND);
                    Uri u2;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        u2 = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", new File(pdfUrl));
                    } else {
                        u2 = Uri.fromFile(new File(pdfUrl));
                    }

                    intent2.putExtra(Intent.EXTRA_STREAM, u2);
                    intent2.setType("*/*");
                    startActivity(Intent.createChooser(intent2, "Share To:"));
                } else if (this.mode == 0) {
                    String text = recognizedText.getText().toString();
                    AppUtils.shareText(this, text);
                }
                return;
            case R.id.vision_img:
                // Saves the photo to the album once the storage permission is answered (request 10).
                if (!this.savingToAlbum && this.photoUri != null) {
                    // The flag blocks repeat permission requests while one is pending.
                    this.savingToAlbum = true;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                }
                return;
            case R.id.vision_copy: {
                // Unlike the other copy buttons, this one trims the text first.
                String text = recognizedText.getText().toString().trim();
                ClipboardManager cmp = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmp.setText(text);
                AppUtils.showSnackbar(this.rootView, R.string.toast_translation_copy_ok);
                return;
            }
            default:
                return;
        }
    }


    @Override
    public void onDestroy() {
        // The image is cleared and this activity is unregistered before super.onDestroy, so no
        // EventBus event reaches a destroyed screen.
        this.cropImageView.clearImage();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BannerLoadedEvent event) {
        String msg = "Banner加载成功:" + event.adKey;
        AppLog.debug(msg);
        // Only the two banner keys used by loadAd are handled. Banners loaded for other screens
        // are ignored.
        if ("KEY_AD_BANNER_ANSWER".equals(event.adKey) || "KEY_AD_BANNER_TEXT_RECOGNIZER".equals(event.adKey)) {
            if (this.isFinishing()) {
                return;
            }
            if (this.adView != null) {
                LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A view can have only one parent, and addView throws if adView is still attached
                // elsewhere. It is therefore detached first.
                ViewGroup svg = (ViewGroup) adView.getParent();
                if (svg != null) {
                    svg.removeView(adView);
                }
                adContainer.addView(this.adView, par);
                adView.setVisibility(View.VISIBLE);
                // Slides the banner up from its own height to its resting place over 1300 ms.
                ObjectAnimator anim = ObjectAnimator.ofFloat(adView, "translationY", adView.getHeight(), 0f);
                anim.setDuration(1300);
                anim.start();
            }
        }
    }

    @Override
    public void showResult(String requestKey, String languageTag, String text, String translated) {
        this.targetTextView.setText(translated);
        this.setResultVisible(true);
        this.resultLoadingBar.setVisibility(View.GONE);
        this.resultContainer.setVisibility(View.VISIBLE);
        this.targetContainer.setVisibility(View.VISIBLE);
        this.targetLayout.setVisibility(View.VISIBLE);
        String label;
        final Locale locale = LocaleHelper.parseLocale(languageTag);
        // This is a reference comparison. It matches only when parseLocale returns the
        // Locale.TRADITIONAL_CHINESE constant itself, and only that case appends the country to
        // tell the script apart.
        if (locale == Locale.TRADITIONAL_CHINESE) {
            label = locale.getDisplayLanguage() + "(" +
                    locale.getDisplayCountry() + ")";
        } else {
            label = locale.getDisplayLanguage();
        }
        // Adds a trailing colon, so "French" becomes "French:".
        label = String.format("%s:", label);
        this.languageLabel.setText(label);
        this.languageSelect.targetDisabled = false;
        AppUtils.saveTranslationHistory(text.trim(), translated.trim(), "xx", destLangCode, "xx", 1, requestKey, languageTag);
    }

    /**
     * Stops and releases any playback, then posts CloseSelectEvent. Screens opened from favourites
     * leave at once. Otherwise each mode decides whether to save history, leave selection mode or
     * close.
     */
    public final void handleBack() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        EventBus.getDefault().post(new CloseSelectEvent());
        if (isFavorite) {
            super.onBackPressed();
            return;
        }
        if (this.mode == 0) { //文字识别
            // With the recognition panel showing, the trimmed text is saved as history.
            // PhotoResultClosedEvent is posted after super.onBackPressed.
            if (this.recognizeContainer.getVisibility() == View.VISIBLE) {
                this.sourceText = this.recognizedText.getText().toString().trim();
                if (!TextUtils.isEmpty(sourceText) && !TextUtils.isEmpty(recognizedPicturePath)) {
                    AppUtils.saveTranslationHistory(sourceText.trim(), "xx", "xx", recognizedPicturePath, "xx", mode, "xx", "xx");
                }
                super.onBackPressed();
                EventBus.getDefault().post(new PhotoResultClosedEvent());
                return;
            }
        } else if (this.mode == 1) { //图片翻译
            if (this.scrollView.getVisibility() == View.VISIBLE) {
                super.onBackPressed();
                EventBus.getDefault().post(new PhotoResultClosedEvent());
                return;
            }

        } else if (this.mode == 2) { //pdf翻译
            // In PDF selection mode, back only leaves selection, and the screen stays open.
            if (this.pdfBeans.size() > 0 && this.pdfBeans.get(0).isOpen()) {
                this.clearPdfSelection();
                return;
            }
        }

        if (this.mode == 2) {
            // A PDF history entry needs both a file name and at least one page.
            if (!TextUtils.isEmpty(this.fileName) && this.pdfBeans.size() > 0) {
                AppUtils.saveTranslationHistory("xx", "xx", this.fileName, "xx", this.pdfPath, mode, "xx", "xx");
            }
        } else {
            if (this.mode == 0 && !TextUtils.isEmpty(sourceText) && !TextUtils.isEmpty(recognizedPicturePath)) {
                AppUtils.saveTranslationHistory(sourceText.trim(), "xx", "xx", recognizedPicturePath, "xx", mode, "xx", "xx");
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        this.handleBack();
        this.languageSelect.targetDisabled = false;
    }

    /**
     * Writes every page in pageJpegs to pdfPath, overwriting that file. Any decode or write failure
     * propagates to the caller, which resets the camera UI.
     */
    public final void generatePdf(String pdfPath) throws Exception {
        // The no-argument iText Document uses A4 pages. FileOutputStream truncates any existing
        // file at pdfPath.
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
        // pdfBeans is rebuilt from scratch below, so existing beans and their selection flags are
        // discarded.
        pdfBeans.clear();
        // The page event is registered before open, so every page, including the first, gets the
        // background and border.
        writer.setPageEvent(new PdfPageListener());
        document.open();
        // Each pass adds one page and one PDFBean, so pdfBeans ends with exactly pageJpegs.size()
        // entries. cropList must hold at least that many bitmaps.
        for (int i = 0; i < pageJpegs.size(); i++) {
            document.newPage();
            byte[] imageBytes = pageJpegs.get(i);
            // iText picks the decoder from the leading header bytes. Bytes in no known format
            // raise an IOException, which ends this method.
            Image p = Image.getInstance(imageBytes);
            /* iText's Image.getInstance(byte[]) written out inline; kept out of the build, the call above does this:
            q p = null;
            InputStream is = null;
            try {
                // 按文件头判断图片格式
                is = new ByteArrayInputStream(imageBytes);
                // read() returns -1 past the end, so an array shorter than four bytes matches no
                // header and ends in the IOException below.
                int c1 = is.read();
                int c2 = is.read();
                int c3 = is.read();
                int c4 = is.read();
                is.close();
                if (c1 == 'G' && c2 == 'I' && c3 == 'F') {
                    b.i.b.v0.n3.c_2 gif = new b.i.b.v0.n3.c_2(imageBytes);
                    p = gif.y.get(0).a;
                } else if (c1 == 255 && c2 == 216) {
                    p = new b.i.b.w(imageBytes);
                } else if (c1 == 0 && c2 == 0 && c3 == 0 && c4 == 12) {
                    p = new v(imageBytes);
                } else if ((c1 == 0xFF && c2 == 0x4F && c3 == 0xFF && c4 == 0x51)) {
                    p = new v(imageBytes);
                } else if (c1 == b.i.b.v0.n3.e_2.I[0] && c2 == b.i.b.v0.n3.e_2.I[1]
                        && c3 == b.i.b.v0.n3.e_2.I[2] && c4 == b.i.b.v0.n3.e_2.I[3]) {
                    p = b.i.b.v0.n3.e_2.d(new ByteArrayInputStream(imageBytes));
                    p.X = imageBytes;
                } else if (c1 == 0xD7 && c2 == 0xCD) {
                    p = new u(imageBytes);
                } else if (c1 == 'B' && c2 == 'M') {
                    p = b.i.b.v0.n3.a_2.e(new ByteArrayInputStream(imageBytes), false, 0);
                    p.X = imageBytes;
                } else if ((c1 == 'M' && c2 == 'M' && c3 == 0 && c4 == 42) || (c1 == 'I'
                        && c2 == 'I' && c3 == 42 && c4 == 0)) {
                    f3 ra = null;
                    try {
                        ra = new f3(new b.i.b.t0.a_2(imageBytes));
                        p = DocumentUtils.decodeTiffPage(ra, false, 1, false);
                        if (p.X == null) {
                            p.X = imageBytes;
                        }
                    } catch (RuntimeException e) {
                        throw e;
                    } finally {
                        if (ra != null) {
                            ra.close();
                        }
                    }
                } else {
                    if (c1 == 151 && c2 == 74 && c3 == 66 && c4 == 50) {
                        is = new ByteArrayInputStream(imageBytes);
                        is.skip(4);
                        int d1 = is.read();
                        int d2 = is.read();
                        int d3 = is.read();
                        int d4 = is.read();
                        is.close();
                        if ((d1 == 13 && d2 == 10 && d3 == 26 && d4 == 10)) {
                            f3 ra = null;
                            try {
                                ra = new f3(new b.i.b.t0.a_2(imageBytes));
                                p = DocumentUtils.readPdfPage(ra, 1);
                                if (p.X == null) {
                                    p.X = imageBytes;
                                }
                            } finally {
                                if (ra != null) {
                                    ra.close();
                                }
                            }
                        }
                    }
                    // Also reached when the first four bytes match but the next four do not, since
                    // p is still null then.
                    if (p == null) {
                        throw new IOException(b.i.b.r0.a_2.b("the.byte.array.is.not.a.recognized.imageformat"));
                    }
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
            */
            // 按页面大小缩放并居中
            p.scaleToFit(PageSize.A4.getWidth(), PageSize.A4.getHeight());
            // Centres the scaled image on both axes. If the page width is 595 and the scaled width 500, x = (595 -
            // 500) / 2 = 47.5.
            float x = (PageSize.A4.getWidth() - p.getScaledWidth()) / 2.0f;
            // Same centring on the vertical axis. With the A4 height of 842 and a scaled height of
            // 700, y = 71.
            float y = (PageSize.A4.getHeight() - p.getScaledHeight()) / 2.0f;
            // An absolute position makes the image ignore document margins, so the centring above
            // decides where it lands.
            p.setAbsolutePosition(x, y);
            document.add(p);
            PDFBean bean = new PDFBean();
            bean.setBitmap(cropList.get(i));
            pdfBeans.add(bean);
        }
        // Closing the document finishes the file and also closes the writer and its output stream.
        document.close();
        // Called only after a successful write. Failures reach the caller's catch, which calls
        // resetCameraUi itself.
        this.resetCameraUi();
        this.pdfAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the PDF toolbar to idle. The title shows pdfName when set, otherwise the default
     * title.
     */
    public final void resetCameraUi() {
        this.pdfAddButton.setVisibility(View.VISIBLE);
        String title = TextUtils.isEmpty(this.pdfName) ? getResources().getString(R.string.pdf_toolbar_title) : this.pdfName;
        this.titleView.setText(title);
        Log.e(TAG, "mdata:" + this.pdfBeans.size());
        this.addButton.setVisibility(View.VISIBLE);
        this.busy = false;
        DialogFragment dialogFragment = this.progressDialog;
        if (dialogFragment != null) {
            // Allowing state loss lets this run when the dialog closes after the activity has
            // saved its state.
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Leaves selection mode: every page is unselected and closed, and selectedIndexes is emptied to
     * match.
     */
    public final void clearPdfSelection() {
        for (PDFBean bean : this.pdfBeans) {
            bean.setSelect(false);
            bean.setOpen(false);
        }
        this.addButton.setVisibility(View.VISIBLE);
        // Restores the add icon, since the same button serves as delete in selection mode.
        this.pdfAddButton.setImageResource(R.drawable.camera_icon_add);
        this.pdfAdapter.notifyDataSetChanged();
        this.selectCountView.setVisibility(View.GONE);
        this.selectedIndexes.clear();
        this.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard is hidden only when some view holds focus and has a window token; otherwise
     * nothing happens.
     */
    public final void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive() && this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            im.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only the first call uses adKey. It finds the container and takes the ad view from AdManager.
     * Later calls only show the container. The banner view is placed into the container by the
     * BannerLoadedEvent handler.
     */
    public final void loadAd(String adKey) {
        if (this.adContainer == null) {
            this.adContainer = this.findViewById(R.id.ad_container);
            Object adObj = AdManager.getInstance().getAdView(adKey);
            if (adObj != null) {
                this.adView = (AdView) adObj;
            }
        } else {
            this.adContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void setResultVisible(boolean visible) {
        if (visible) {
            resultCard.setVisibility(View.VISIBLE);
        } else {
            resultCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onQuotaExhausted() {
    }

    @Override
    public void onSpeechFinished(boolean isTargetLanguage) {
        ImageView imageView = isTargetLanguage ? targetSpeechIcon : sourceSpeechIcon;
        imageView.setImageResource(R.drawable.icon_result_play);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        this.languageSelect.targetDisabled = false;
        this.setResultVisible(false);
        if (this.rootView != null) {
            AppUtils.showSnackbar(this.rootView, R.string.toast_ocr_translate_error);
        }
        if (visible) {
            onClick(translateButton);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        if (reqCode == 100) {
            if (data != null) {
                this.titleView.setText(R.string.camera_title_3);
                this.addButton.setVisibility(View.GONE);
                this.pdfContainer.setVisibility(View.GONE);
                this.photoUri = Uri.fromFile(new File(data.getStringExtra("CROP_IMAGE_EXTRA_SOURCE")));
                cropImageView.setImageUriAsync(this.photoUri);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RewardEarnedEvent event) {
        if (this.dialog != null) {
            this.dialog.dismissAllowingStateLoss();
        }
        long now = System.currentTimeMillis();
        if ((now - lastWatchTime) < 5000) {
            return;
        }
        lastWatchTime = now;
        // Adds one watch credit, which lets the quota check in onClick pass.
        LanguagePrefs.setWatchCount(this, LanguagePrefs.getWatchCount(this) + 1);  //每次观看的次数加一
        // Decrements the stored watch_video_count, which defaults to 3, so the first reward stores
        // 2. Today's date is then recorded beside it.
        int older = (int) DocumentUtils.getFileServiceValue(this, "watch_video_count", 3);
        DocumentUtils.putFileServiceValue(this, "watch_video_count", (older - 1));
        DocumentUtils.putFileServiceValue(this, "watch_video_day",
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.handleBack();
        }

        // Returns true for every item, so no menu selection falls through to other handlers.
        return true;
    }

    /**
     * Page decoration used by generatePdf. onEndPage runs once per finished page.
     */
    public class PdfPageListener extends PdfPageEventHelper {

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // 先在内容下层铺底色，再在上层画页面边框
            PdfContentByte template = writer.getDirectContentUnder();
            Rectangle a4 = document.getPageSize();
            float llx = a4.getLeft();
            float lly = a4.getBottom();
            float urx = a4.getRight();
            float ury = a4.getTop();
            template.setColorFill(BaseColor.LIGHT_GRAY);
            // rectangle takes x, y, width and height. iText page sizes start at 0,0, so the right
            // and top edges equal the width and height, and the fill covers the whole page.
            template.rectangle(llx, lly, urx, ury);
            template.fill();
            PdfContentByte canvas = writer.getDirectContent();
            Rectangle pageRect = document.getPageSize();
            pageRect.setBorder(Rectangle.BOX);
            pageRect.setBorderWidth(1.0F);
            pageRect.setBorderColor(BaseColor.LIGHT_GRAY);
            // Variable borders draw each side separately, so all four sides of the 1-point box are
            // painted.
            pageRect.setUseVariableBorders(true);
            // Draws the page rectangle's border over the content. The border gets its attributes
            // from the lines above.
            canvas.rectangle(pageRect);
        }
    }
}
