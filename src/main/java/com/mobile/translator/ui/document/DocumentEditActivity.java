/*
 * Lets the user adjust a captured page image and save it as a document page. The image path
 * arrives as an intent extra. After the view is posted, LoadTask decodes it on the shared executor
 * and shows a colour-enhanced preview on the UI thread. Filter buttons store the chosen style and
 * run FilterTask, which re-filters a fresh decode of the raw file. The rotate tab turns and
 * rescales the crop view. Save checks a free-use count against a configured limit, unless the user
 * has premium, then runs SaveTask to crop, rotate, write and record the page before opening the
 * result screen.
 */
package com.mobile.translator.ui.document;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.bootstrap.AppBootstrap;
import app.util.AppUtils;
import app.model.PhotoStyle;
import app.purchase.ui.UsedLimitDialog;
import app.ui.base.BaseActivity;
import app.document.page.ZoomUpdateTask;
import app.document.util.DocumentUtils;
import app.imaging.core.model.HistogramBounds;
import core.imaging.scanner.ScannerUtils;
import app.ad.event.RewardEarnedEvent;
import app.update.UpdateManager;
import app.ads.AdManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.mobile.translator.bean.ProjectConfigBean;
import com.safedk.android.utils.Logger;
import com.snap.hi.translator.R;

import net.common.thread.pool.TaskExecutor;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DocumentEditActivity extends BaseActivity {

    /**
     * Path of the unedited source image, read from the "key_raw_path" extra in initViews. Each
     * task decodes from this file again.
     */
    public String rawPath;

    /**
     * Current turn in degrees. The rotate tab reads it to compute the next quarter turn, and
     * SaveTask rotates the cropped bitmap by it. At 0, SaveTask leaves the bitmap unrotated.
     */
    public float rotation;

    public CropImageView cropImageView;

    public ImageButton colorButton;

    public ImageButton grayScaleButton;

    public ImageButton blackWhiteButton;

    public ImageButton photoButton;

    public TextView colorText;
    public TextView grayText;
    public TextView blackText;
    public TextView photoText;
    public View filterTab;
    public View rotateTab;

    /* Size of the decoded source image, used to fit the rotated view */
    public float imageWidth;
    public float imageHeight;

    /**
     * Starts as COLOR to match the colour-enhanced preview LoadTask shows first. It is passed to
     * DocumentUtils.saveDocPage when saving.
     */
    public PhotoStyle photoStyle = PhotoStyle.COLOR;

    /**
     * Runs on the executor thread. It turns the current crop into a numbered page file and records
     * it against the raw image together with style, angle and crop points.
     */
    public class SaveTask implements Runnable {
        public SaveTask() {
        }

        @Override
        public void run() {
            // Crops from the bitmap given to setImageToCrop, which is the unfiltered source, so
            // the selected filter does not change the saved pixels here.
            Bitmap bitmap = DocumentEditActivity.this.cropImageView.crop();
            // The current time in milliseconds keeps page names distinct, for example
            // page_<millis>.jpg inside the document page directory.
            String pagePath = DocumentUtils.getDocumentPageDir().getAbsolutePath() + File.separator + "page_" + System.currentTimeMillis() + ".jpg";
            float angle = 0.0f;
            if (DocumentEditActivity.this.rotation != 0.0f) {
                angle = DocumentEditActivity.this.rotation;
                bitmap = AppUtils.rotateBitmap(bitmap, angle);
            }
            try {
                FileOutputStream out = new FileOutputStream(new File(pagePath));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // The recorded angle is 0 unless a turn was applied, so the stored entry matches
                // the bitmap actually written.
                DocumentUtils.saveDocPage(DocumentEditActivity.this.rawPath, pagePath, DocumentEditActivity.this.photoStyle, angle, DocumentEditActivity.this.cropImageView.getCropPoints());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached whether or not the write threw, so the result screen opens and the activity
            // closes in either case.
            DocumentResultActivity.start(DocumentEditActivity.this);
            DocumentEditActivity.this.finish();
            int prefInt = AppUtils.getPrefInt("key_vision_free_used");
            // A stored negative count is treated as 0 before adding one. For example, -1 left by a
            // reward becomes 1 rather than 0.
            AppUtils.putPreference("key_vision_free_used", (prefInt >= 0 ? prefInt : 0) + 1);
        }
    }

    public class LoadTask implements Runnable {
        public LoadTask() {
        }

        /**
         * Decodes once, records the source size for the rotate fit, then builds the default COLOR
         * preview off the UI thread.
         */
        @Override
        public void run() {
            final Bitmap source = BitmapFactory.decodeFile(DocumentEditActivity.this.rawPath);
            // These sizes feed the rotate tab's fit in onViewClick, so rotating before loading finishes
            // uses 0.
            DocumentEditActivity.this.imageWidth = source.getWidth();
            DocumentEditActivity.this.imageHeight = source.getHeight();
            final Bitmap filtered = AppUtils.enhanceDocument(source, 1, 1);
            DocumentEditActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    DocumentEditActivity.LoadTask.this.showImage(filtered, source);
                }
            });
        }

        /**
         * The filtered bitmap is only displayed, while the untouched source becomes the crop
         * input. Crop points and SaveTask therefore always work on the raw image.
         */
        public void showImage(Bitmap filtered, Bitmap source) {
            DocumentEditActivity.this.colorButton.setSelected(true);
            DocumentEditActivity.this.colorText.setSelected(true);
            DocumentEditActivity.this.cropImageView.setImageBitmap(filtered);
            DocumentEditActivity.this.cropImageView.setImageToCrop(source, false);
            DocumentEditActivity.this.dismissLoading();
        }
    }

    public class FilterTask implements Runnable {

        public final PhotoStyle photoStyle;

        public FilterTask(PhotoStyle photoStyle) {
            this.photoStyle = photoStyle;
        }

        @Override
        public void run() {
            // Decoding again from disk on each filter change means filters never stack on an
            // already filtered bitmap.
            Bitmap source = BitmapFactory.decodeFile(DocumentEditActivity.this.rawPath);
            final Bitmap filtered;
            PhotoStyle photoStyle = this.photoStyle;
            if (photoStyle == PhotoStyle.COLOR) {
                filtered = AppUtils.enhanceDocument(source, 1, 1);
            } else if (photoStyle == PhotoStyle.GRAY_SCALE) {
                // Gray scale first measures the source's histogram bounds, then passes them as the
                // range to enhancePhoto.
                HistogramBounds bounds = AppUtils.computeHistogramBounds(source);
                filtered = AppUtils.enhancePhoto(source, bounds.lower, bounds.upper, 2);
            } else {
                // PHOTOGRAPH, and any other style, falls through to the plain decoded image.
                filtered = photoStyle == PhotoStyle.BLACK_WHITE ? AppUtils.enhanceDocument(source, 1, 2) : source;
            }
            DocumentEditActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    DocumentEditActivity.FilterTask.this.showImage(filtered);
                }
            });
        }

        /**
         * Replaces only the displayed bitmap. The crop source set by LoadTask stays the same, so
         * current crop points remain valid.
         */
        public void showImage(Bitmap bitmap) {
            DocumentEditActivity.this.cropImageView.setImageBitmap(bitmap);
            DocumentEditActivity.this.dismissLoading();
        }
    }

    /**
     * Puts the image path in the extra that initViews reads back into rawPath.
     */
    public static void start(Context context, String str) {
        Intent intent = new Intent();
        intent.setClass(context, DocumentEditActivity.class);
        intent.putExtra("key_raw_path", str);
        startActivityWithLog(context, intent);
    }

    /**
     * Logs the call and then starts the activity. A null intent is ignored.
     */
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_document_edit;
    }

    @Override
    public void initViews() {
        this.rawPath = getIntent().getStringExtra("key_raw_path");
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // setStateListAnimator exists only from API 21, so older devices keep the default bar
        // elevation.
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getApplicationContext(), R.animator.appbar_elevation));
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        this.cropImageView = findViewById(R.id.iv_crop);
        cropImageView.setShowGuideLine(false);
        findViewById(R.id.btn_save).setOnClickListener(this);
        this.colorButton = findViewById(R.id.ibn_color);
        this.grayScaleButton = findViewById(R.id.ibn_gray_scale);
        this.blackWhiteButton = findViewById(R.id.ibn_black_white);
        this.photoButton = findViewById(R.id.ibn_photo);
        this.colorButton.setOnClickListener(this);
        this.grayScaleButton.setOnClickListener(this);
        this.blackWhiteButton.setOnClickListener(this);
        this.photoButton.setOnClickListener(this);
        this.colorText = findViewById(R.id.tv_filter_color);
        this.grayText = findViewById(R.id.tv_filter_gray);
        this.blackText = findViewById(R.id.tv_filter_black);
        this.photoText = findViewById(R.id.tv_filter_photo);
        this.filterTab = findViewById(R.id.tab_doc_filter);
        this.rotateTab = findViewById(R.id.tab_doc_rotate);
        this.filterTab.setOnClickListener(this);
        this.rotateTab.setOnClickListener(this);
    }

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.btn_back) {
            onBackPressed();
        } else if (viewId != R.id.btn_save) {
            switch (viewId) {
                case R.id.ibn_black_white:
                    applyFilter(PhotoStyle.BLACK_WHITE);
                    this.colorButton.setSelected(false);
                    this.grayScaleButton.setSelected(false);
                    this.blackWhiteButton.setSelected(true);
                    this.photoButton.setSelected(false);
                    this.colorText.setSelected(false);
                    this.grayText.setSelected(false);
                    this.blackText.setSelected(true);
                    this.photoText.setSelected(false);
                    return;
                case R.id.ibn_color:
                    applyFilter(PhotoStyle.COLOR);
                    this.colorButton.setSelected(true);
                    this.grayScaleButton.setSelected(false);
                    this.blackWhiteButton.setSelected(false);
                    this.photoButton.setSelected(false);
                    this.colorText.setSelected(true);
                    this.grayText.setSelected(false);
                    this.blackText.setSelected(false);
                    this.photoText.setSelected(false);
                    return;
                case R.id.ibn_gray_scale:
                    applyFilter(PhotoStyle.GRAY_SCALE);
                    this.colorButton.setSelected(false);
                    this.grayScaleButton.setSelected(true);
                    this.blackWhiteButton.setSelected(false);
                    this.photoButton.setSelected(false);
                    this.colorText.setSelected(false);
                    this.grayText.setSelected(true);
                    this.blackText.setSelected(false);
                    this.photoText.setSelected(false);
                    return;
                case R.id.ibn_photo:
                    applyFilter(PhotoStyle.PHOTOGRAPH);
                    this.colorButton.setSelected(false);
                    this.grayScaleButton.setSelected(false);
                    this.blackWhiteButton.setSelected(false);
                    this.photoButton.setSelected(true);
                    this.colorText.setSelected(false);
                    this.grayText.setSelected(false);
                    this.blackText.setSelected(false);
                    this.photoText.setSelected(true);
                    return;
                default:
                    switch (viewId) {
                        case R.id.tab_doc_rotate:
                            // Each tap turns a quarter turn counter-clockwise, wrapped into
                            // 0..359, e.g. rotation 0 gives (int)(-90) % 360 = -90, then +360 =
                            // 270. ZoomUpdateTask stores it in the field once the turn is applied.
                            float angle = ((int) (this.rotation - 90.0f)) % 360;
                            if (angle < 0.0f) {
                                angle += 360.0f;
                            }
                            float scale;
                            // Only 90 and 270 swap the image's sides. At 0 and 180, scale 1
                            // returns the view to its plain size.
                            if (Math.abs(angle % 180.0f) != 0.0f) {
                                // Fit the image into the view once its sides are swapped
                                float[] startPoint = AppUtils.mapImagePoint(this.cropImageView, 0.0f, 0.0f);
                                float[] endPoint = AppUtils.mapImagePoint(this.cropImageView, this.imageWidth, this.imageHeight);
                                float left = startPoint[0];
                                float top = startPoint[1];
                                float right = endPoint[0];
                                float bottom = endPoint[1];
                                float mappedWidth = right - left;
                                float mappedHeight = bottom - top;
                                float width = this.cropImageView.getWidth();
                                float height = this.cropImageView.getHeight();
                                // After the turn, the displayed image is mappedHeight wide and
                                // mappedWidth tall. For example, with a 1000x1500 view and a
                                // 1000x750 image, 1000*1000/750 = 1333 <= 1500, so the scale is
                                // 1000/750 ≈ 1.33 and the turned 750x1000 becomes 1000x1333, which
                                // fills the width and still fits. Otherwise the height limits the
                                // scale.
                                if ((width * mappedWidth) / mappedHeight <= height) {
                                    scale = width / mappedHeight;
                                } else {
                                    scale = height / mappedWidth;
                                }
                            } else {
                                scale = 1.0f;
                            }
                            // A duration of 0 applies the turn and scale at once. ZoomUpdateTask
                            // then runs as the end action with the new angle.
                            this.cropImageView.animate().rotation(angle).scaleX(scale).scaleY(scale).setDuration(0L).setInterpolator(new AccelerateInterpolator()).withEndAction(new ZoomUpdateTask(this, angle)).start();
                            return;
                        case R.id.tab_doc_filter:
                        default:
                            return;
                    }
            }
        } else {
            // Save is allowed while usedCount is below the limit. For example, with a limit of 3,
            // counts 0 to 2 save and a count of 3 shows the limit dialog.
            boolean limitReached = true;
            int usedCount = AppUtils.getPrefInt("key_vision_free_used");
            // DocumentUtils.counter caches the limit across screens, so settings.json is parsed
            // only while the cached value is not positive.
            int maxFreeCount = DocumentUtils.counter;
            if (maxFreeCount <= 0) {
                JSONObject loadConfig = UpdateManager.loadConfigWithFallback(AppBootstrap.instance.application, "settings.json");
                if (loadConfig != null) {
                    maxFreeCount = new Gson().fromJson(loadConfig.toString(), ProjectConfigBean.class).getMaxFreeUseCount();
                    // The parsed value is cached even when it is not positive, so a later save
                    // reads the config again. Only the local limit falls back to 3.
                    DocumentUtils.counter = maxFreeCount;
                    if (maxFreeCount <= 0) {
                        maxFreeCount = 3;
                    }
                } else {
                    maxFreeCount = 3;
                }
            }
            if (usedCount < maxFreeCount) {
                limitReached = false;
            }
            // Premium users save regardless of the count.
            if (AppBootstrap.instance.hasPremium() || !limitReached) {
                TaskExecutor.executor.execute(new SaveTask());
            } else {
                new UsedLimitDialog().show(getSupportFragmentManager(), "tag_limit");
            }
        }
    }

    /**
     * The style is stored before filtering finishes, so a save made meanwhile records the newly
     * chosen style. The loading indicator stays up until FilterTask.showImage dismisses it.
     */
    public final void applyFilter(PhotoStyle photoStyle) {
        this.photoStyle = photoStyle;
        showLoading(false);
        TaskExecutor.executor.execute(new FilterTask(photoStyle));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RewardEarnedEvent rewardEarnedEvent) {
        // Each earned reward lowers the used count by one, which allows one more save. From 0 the
        // count becomes -1, and SaveTask later counts that as 0.
        AppUtils.putPreference("key_vision_free_used", AppUtils.getPrefInt("key_vision_free_used") - 1);
    }

    @Override
    public void onPostCreate(@Nullable Bundle bundle) {
        super.onPostCreate(bundle);
        // Loading is shown before LoadTask is queued, and LoadTask's showImage dismisses it.
        // ScannerUtils.init is called before that task starts.
        showLoading(false);
        ScannerUtils.init();
        TaskExecutor.executor.execute(new LoadTask());
        // Tries the document-scan interstitial first and falls back to the second placement only
        // when the first is not shown.
        if (!AdManager.getInstance().showInterstitial("KEY_AD_INTERSTITIAL_DOC_SCAN")) {
            AdManager.getInstance().showInterstitial("KEY_AD_INTERSTITIAL_SCAN_MAX");
        }
    }
}
