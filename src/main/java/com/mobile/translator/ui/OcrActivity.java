/*
 * Capture screen that obtains an image, either a CameraView shot or a gallery pick, and routes its
 * file by the selected tab. captureType is set by the tab buttons or by horizontal swipes. The doc
 * tab (2) opens DocumentEditActivity; the picture and camera tabs open PhotoTranslationActivity
 * with intentSource as EXTRA_INTENT_FROM. Camera events go to OcrFrameCallback, and
 * saveImageToCache writes shot bytes to a cache file and posts CropResultTask on the UI thread.
 * The camera is started in onResume and stopped in onPause, and a FinishEvent on EventBus closes
 * the screen. The pdf extra hides the tabs, disables swiping and changes how the result is
 * delivered.
 */
package com.mobile.translator.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.document.util.DocumentUtils;
import com.otaliastudios.cameraview.Audio;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.Grid;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.bootstrap.AppBootstrap;
import com.mobile.translator.AppContext;
import app.base.BaseApplication;
import com.mobile.translator.event.FinishEvent;
import app.ui.listener.CropResultTask;
import app.ui.listener.OcrBitmapConsumer;
import app.ui.listener.OcrFrameCallback;
import app.ui.listener.ThumbnailLoader;
import com.mobile.translator.ui.document.DocumentEditActivity;
import app.util.AppUtils;
import com.otaliastudios.cameraview.CameraView;
import com.snap.hi.translator.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.ads.AdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OcrActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    /**
     * Log
     */
    public final String TAG = OcrActivity.class.getSimpleName();
    /**
     * Flash
     */
    public static final Flash[] FLASH_MODES = {
            Flash.OFF,
            Flash.ON,
            Flash.AUTO
    };
    public static final int[] flashIcons = {
            R.drawable.ic_flash_off,
            R.drawable.ic_flash_on,
            R.drawable.ic_flash_auto
    };
    /**
     * Starts at 0, which is OFF, matching the setFlash(Flash.OFF) and the first icon set in
     * onCreate.
     */
    public int flashIndex;

    /**
     * UI
     */
    public ImageView flashButton;
    public CameraView cameraPreview;
    public ImageView albumButton;
    public TextView cameraTabButton, pictureTabButton, docTabButton;
    public View cameraPanel, picturePanel, docPanel;
    /**
     * 1 for the camera tab, 0 for the picture tab. The doc tab leaves it unchanged, but that route
     * does not read it.
     */
    public int intentSource = 1;
    public boolean isPdfMode;
    /**
     * X positions of the last press and release, compared in dispatchTouchEvent to detect a swipe.
     */
    public float touchDownX = 0;
    public float touchUpX = 0;
    /**
     * PICTURE = 0;
     * CAMERA = 1;
     * DOC = 2;
     */
    public int captureType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout draw under a transparent status bar on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_ocr);

        // An interstitial is shown only when ads are enabled, the user is not premium, and the
        // remove-ad flag is not set (the one key the purchase writes). If the photo slot shows nothing, the
        // translate slot is tried. In every case adEnabled is cleared, so later openings skip this
        // while it stays false.
        if (AppContext.adEnabled && !BaseApplication.instance.isPremium() &&
                !AppUtils.getRemoveAdFlag(this)) {
            if (!AdManager.getInstance().showInterstitial(
                    "KEY_AD_INTERSTITIAL_PHOTO")) {
                AdManager.getInstance().showInterstitial(
                        "KEY_AD_INTERSTITIAL_TRANSLATE_MAX");
            }
            AppContext.adEnabled = false;
        }

        isPdfMode = getIntent().getBooleanExtra("pdf", false);

        ImageView backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        cameraPreview = findViewById(R.id.camera);

        ImageView cameraButton = findViewById(R.id.btn_camera);
        cameraButton.setImageResource(R.drawable.ic_camera);
        cameraButton.setClickable(true);
        cameraButton.setOnClickListener(this);

        flashButton = findViewById(R.id.btn_flash);
        flashButton.setImageResource(flashIcons[flashIndex]);
        flashButton.setOnClickListener(this);

        cameraPreview.setFlash(Flash.OFF);
        cameraPreview.setGrid(Grid.OFF);
        cameraPreview.addCameraListener(
                new OcrFrameCallback(this));
        cameraPreview.setAudio(Audio.ON);

        cameraTabButton = findViewById(R.id.camera_camera_btn);
        pictureTabButton = findViewById(R.id.camera_picture_btn);
        docTabButton = findViewById(R.id.camera_doc_btn);
        cameraPanel = findViewById(R.id.camera_camera_view);
        picturePanel = findViewById(R.id.camera_picture_view);
        docPanel = findViewById(R.id.camera_doc_view);
        albumButton = findViewById(R.id.btn_album);

        cameraTabButton.setOnClickListener(this);
        pictureTabButton.setOnClickListener(this);
        docTabButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);

        // With the tab row gone, PDF mode can only use the route chosen by captureType's default
        // of 1 (camera).
        if (isPdfMode) {
            findViewById(R.id.type_rl).setVisibility(View.GONE);
        }

        // Thumbnails load only if the storage permission is already granted, and only from
        // Marshmallow on; below that the block is skipped. ThumbnailLoader runs on the io
        // scheduler and OcrBitmapConsumer receives its result on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Observable.create(new ThumbnailLoader(this))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new OcrBitmapConsumer(this));
            }
        }

        // Registered here and unregistered in onDestroy, so FinishEvent reaches this screen for
        // its whole life.
        EventBus.getDefault().register(this);
    }

    public final void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 10000 is the one onActivityResult checks.
        startActivityForResult(intent, 10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10000) {
            // A cancelled pick returns null data or a null Uri, and nothing happens.
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }

            // From Android Q on, no file path is resolved: the content stream is copied to
            // img_pick.jpg in the temp dir, overwriting the previous pick each time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    InputStream inputStream =
                            getContentResolver().openInputStream(uri);

                    if (inputStream != null) {
                        File destFile = new File(DocumentUtils.getTempDir(AppBootstrap.instance.context), "img_pick.jpg");

                        // Only a successful copy is routed; a failed copy ends silently.
                        if (AppUtils.copyStreamToFile(destFile, inputStream)) {
                            handleImageFile(destFile);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                return;
            }

            // Before Q, the Uri is turned into a file path, and the image is used only if that
            // file exists.
            String imagePath = AppUtils.getPathFromUri(this, uri);

            if (TextUtils.isEmpty(imagePath) || imagePath == null) {
                return;
            }

            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                return;
            }

            handleImageFile(imageFile);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Every event still goes to super at the end, so child views keep receiving their touches.
        // Example: press at 100, release at 180 gives off = 80, so captureType goes from 1 to 2
        // and the doc tab is selected.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            Log.e(TAG, "onTouchEvent:" + touchDownX);
        } else if (event.getAction() == MotionEvent.ACTION_UP && !isPdfMode) {
            touchUpX = event.getX();
            Log.e(TAG, "onTouchEvent:" + touchUpX);
            // A release more than 50 px from the press switches tab: right steps forward, left
            // steps back. Any other release, a plain tap included, re-selects the current tab.
            // PDF mode hides the tabs, so its releases switch nothing.
            float off = touchUpX - touchDownX;

            if (off > 50) {
                captureType++;
            } else if ((0 - off) > 50) {
                // A backward swipe from 0 wraps to 2, so going back runs picture, doc, camera.
                if (captureType == 0) {
                    captureType = 2;
                } else {
                    captureType--;
                }
            }

            // The modulo covers 3, reached by a forward swipe from 2, which selects the picture
            // tab. Going forward thus runs camera, doc, picture, camera.
            switch (captureType % 3) {
                case 0:
                    onClick(pictureTabButton);
                    break;
                case 1:
                    onClick(cameraTabButton);
                    break;
                case 2:
                    onClick(docTabButton);
                    break;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.onBackPressed();
                break;
            case R.id.btn_camera:
                cameraPreview.capturePicture();
                break;
            case R.id.btn_flash:
                // Cycles OFF, ON, AUTO and back to OFF, updating the icon and the camera together.
                flashIndex = (flashIndex + 1) % FLASH_MODES.length;
                flashButton.setImageResource(flashIcons[flashIndex]);
                cameraPreview.setFlash(FLASH_MODES[flashIndex]);
                break;
            case R.id.camera_camera_btn:
                captureType = 1;
                intentSource = 1;
                cameraTabButton.setTextColor(this.getResources().getColor(R.color.camera_select_color));
                docTabButton.setTextColor(this.getResources().getColor(R.color.language_default_bg));
                pictureTabButton.setTextColor(this.getResources().getColor(R.color.language_default_bg));
                cameraPanel.setVisibility(View.VISIBLE);
                picturePanel.setVisibility(View.INVISIBLE);
                docPanel.setVisibility(View.INVISIBLE);
                break;
            case R.id.camera_picture_btn:
                captureType = 0;
                intentSource = 0;
                cameraTabButton.setTextColor(this.getResources().getColor(R.color.language_default_bg));
                docTabButton.setTextColor(this.getResources().getColor(R.color.language_default_bg));
                pictureTabButton.setTextColor(this.getResources().getColor(R.color.camera_select_color));
                cameraPanel.setVisibility(View.INVISIBLE);
                picturePanel.setVisibility(View.VISIBLE);
                docPanel.setVisibility(View.INVISIBLE);
                break;
            case R.id.camera_doc_btn:
                captureType = 2;
                cameraTabButton.setTextColor(this.getResources().getColor(R.color.language_default_bg));
                pictureTabButton.setTextColor(this.getResources().getColor(R.color.language_default_bg));
                docTabButton.setTextColor(this.getResources().getColor(R.color.camera_select_color));
                cameraPanel.setVisibility(View.INVISIBLE);
                picturePanel.setVisibility(View.INVISIBLE);
                docPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_album:
                // Without permission, the request uses code 68, and onRequestPermissionsResult
                // opens the gallery on grant. Below Marshmallow the gallery opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 68);
                        return;
                    }
                }
                pickImageFromGallery();
                break;
        }
    }

    /**
     * Returns the _id of the newest entry whose path contains /DCIM/Camera/, ordered by
     * date_added, or an empty string when nothing matches. The finally block closes the cursor on
     * every path, including the early return.
     */
    public static String queryLatestCameraImage(OcrActivity ocrActivity, Context context) {
        Cursor cursor = null;
        String imageId = "";
        try {
            Uri externalContentUri = MediaStore.Files.getContentUri("external");
            cursor = context.getContentResolver().query(externalContentUri, new String[]{"_id"}, "_data LIKE '%/DCIM/Camera/%' ", null, "date_added DESC");
            if (cursor != null && cursor.moveToPosition(0)) {
                imageId = cursor.getString(cursor.getColumnIndex("_id"));
                return imageId;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return imageId;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public final void handleImageFile(File imageFile) {
        // The doc tab sends the path to document editing and closes without a transition
        // animation.
        if (captureType == 2) {
            DocumentEditActivity.start(this, imageFile.getAbsolutePath());
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        Intent intent = new Intent(OcrActivity.this, PhotoTranslationActivity.class);

        intent.putExtra("CROP_IMAGE_EXTRA_SOURCE", imageFile.getAbsolutePath());

        if (isPdfMode && getCallingActivity() == null) {
            // Opened for a new image-to-PDF document: its first page starts the PDF screen.
            intent.putExtra("EXTRA_INTENT_FROM", 2);
            startActivity(intent);
        } else if (isPdfMode) {
            setResult(1, intent);
            finish();
        } else {
            // Plain capture passes intentSource, 0 for picture and 1 for camera, so the next
            // screen knows which tab produced the image.
            intent.putExtra("EXTRA_INTENT_FROM", intentSource);
            startActivity(intent);
        }

        finish();
    }

    /**
     * The directory is cache_ocr under the external cache when storage is mounted and that cache
     * exists, else under the internal cache. Both branches name the file after the current time in
     * milliseconds. Because the crop task is posted through runOnUiThread, this method can be
     * called from any thread.
     */
    public static void saveImageToCache(OcrActivity ocrActivity, byte[] imageBytes) {
        Context applicationContext = ocrActivity.getApplicationContext();
        File file;
        File cacheDir = new File((Environment.getExternalStorageState().equals("mounted")) ? (applicationContext.getExternalCacheDir() != null) ? applicationContext.getExternalCacheDir().getAbsolutePath() + File.separator + "cache_ocr" : applicationContext.getCacheDir().getAbsolutePath() + File.separator + "cache_ocr" : applicationContext.getCacheDir().getAbsolutePath() + File.separator + "cache_ocr");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if (Environment.getExternalStorageState().equals("mounted")) {
            file = new File(cacheDir, System.currentTimeMillis() + ".jpg");
        } else {
            file = new File(cacheDir, System.currentTimeMillis() + ".jpg");
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(imageBytes);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is no picture: it is removed, so no crop starts below.
            file.delete();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Only a file that exists is handed to CropResultTask; the delete above leaves nothing to
        // crop after a failure.
        if (file.exists()) {
            ocrActivity.runOnUiThread(new CropResultTask(ocrActivity, file));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishEvent event) {
        this.finish();
    }

    @Override
    public void onDestroy() {
        // The camera is released before the activity is torn down.
        cameraPreview.destroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera runs only while the screen is in the foreground; onPause stops it.
        cameraPreview.start();
    }

    @Override
    public void onPause() {
        cameraPreview.stop();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission result is checked, and for any request code, so a grant of the
        // storage permission always opens the gallery.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                pickImageFromGallery();
            }
        }
    }
}
