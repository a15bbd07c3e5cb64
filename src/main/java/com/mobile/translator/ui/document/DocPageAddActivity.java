/*
 * Shows a live camera preview for adding a document page, either by taking a photo or by picking
 * an image from the gallery. Captured pictures go to a PageBytesSaver listener registered on the
 * camera view, and savePicture turns capture bytes into an upright JPEG under the document raw
 * directory before posting PageAddFinishTask to the UI thread. Gallery picks return to
 * onActivityResult under request code 10000, which passes a file path to DocumentEditActivity and
 * closes this screen. The camera view follows the activity lifecycle: it is started in onResume,
 * stopped in onPause and destroyed in onDestroy.
 */
package com.mobile.translator.ui.document;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.bootstrap.AppBootstrap;
import app.ui.base.BaseActivity;
import app.document.page.PageAddFinishTask;
import app.document.page.PageBytesSaver;
import app.document.page.ThumbnailBinder;
import app.document.page.ThumbnailLoader;
import app.util.AppUtils;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Audio;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.Grid;
import com.safedk.android.utils.Logger;
import com.snap.hi.translator.R;

import app.document.util.DocumentUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DocPageAddActivity extends BaseActivity {
    public CameraView cameraView;
    public ImageView flashButton;
    public ImageView albumButton;
    /**
     * FLASH_MODES and FLASH_ICONS are parallel arrays, both indexed by flashIndex, so they must
     * keep the same length and order; onViewClick wraps the index using FLASH_MODES.length.
     */
    public static final Flash[] FLASH_MODES = {
            Flash.OFF,
            Flash.ON,
            Flash.AUTO
    };
    /**
     * Starts at 0, which matches the Flash.OFF mode and icon that initViews applies.
     */
    public int flashIndex = 0;
    public static final int[] FLASH_ICONS = {
            R.drawable.ic_flash_off,
            R.drawable.ic_flash_on,
            R.drawable.ic_flash_auto,
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_page_add;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.camera_title_4);
        findViewById(R.id.btn_back).setOnClickListener(this);
        cameraView = findViewById(R.id.camera);
        // This listener receives the result of capturePicture, which arrives asynchronously after
        // the capture button is tapped.
        cameraView.addCameraListener(new PageBytesSaver(this));
        cameraView.setAudio(Audio.ON);


        ImageView cameraButton = findViewById(R.id.btn_camera);
        cameraButton.setImageResource(R.drawable.ic_camera);
        cameraButton.setClickable(true);
        cameraButton.setOnClickListener(this);

        flashButton = findViewById(R.id.btn_flash);
        flashButton.setImageResource(FLASH_ICONS[flashIndex]);
        flashButton.setOnClickListener(this);

        // Flash starts off, in step with flashIndex 0 and the icon set just above.
        cameraView.setFlash(Flash.OFF);
        cameraView.setGrid(Grid.OFF);

        albumButton = findViewById(R.id.btn_album);
        albumButton.setOnClickListener(this);

        // The gallery thumbnail is loaded only on M and later, and only when read access is
        // already granted; ThumbnailLoader runs on the io scheduler and ThumbnailBinder receives
        // its result on the main thread. Below M no thumbnail is loaded here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Observable.create(new ThumbnailLoader(this))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ThumbnailBinder(this));
            }
        }
    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_flash :
                // Cycles OFF, ON, AUTO and back: from index 2, (2 + 1) % 3 = 0 returns to OFF.
                flashIndex = (flashIndex + 1) % FLASH_MODES.length;
                flashButton.setImageResource(FLASH_ICONS[flashIndex]);
                cameraView.setFlash(FLASH_MODES[flashIndex]);
                break;
            case R.id.btn_camera:
                // Nothing is returned here; the picture reaches the listener registered in
                // initViews.
                cameraView.capturePicture();
                break;
            case R.id.btn_album:
                // From Android 13 this permission is never granted; the picker needs none.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Returns without opening the gallery; onRequestPermissionsResult opens it
                        // once the user grants access.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0x44);
                        return;
                    }
                }
                openAlbum();
                break;
            default:
                break;
        }
    }

    public final void openAlbum() {
        // The request code 10000 must match the check in onActivityResult, or the picked image is
        // ignored.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResultWithLog(this, intent, 10000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches on the first permission's name rather than on the request code; a denial or an
        // empty result (a cancelled request) does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // 如果允许相册权限
                openAlbum();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            if (data == null) return;
            Uri selectedUri = data.getData();
            if (selectedUri == null) return;
            // On Q and later the picked content is copied through the content resolver into the
            // fixed file img_pick.jpg in the temp directory, so each pick overwrites the last
            // copy. Older versions resolve the Uri to a filesystem path instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    InputStream is = getContentResolver().openInputStream(selectedUri);
                    if (is != null) {
                        File tempFile = new File(DocumentUtils.getTempDir(AppBootstrap.instance.application), "img_pick.jpg");
                        if (AppUtils.copyStreamToFile(tempFile, is)) {
                            DocumentEditActivity.start(this, tempFile.getAbsolutePath());
                            // Finishing with no transition lets the edit screen replace this one
                            // without animation.
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // An empty path or a missing file returns silently and leaves the user on the
                // camera screen.
                String path = AppUtils.getPathFromUri(this, selectedUri);
                if (! TextUtils.isEmpty(path) && path != null) {
                    File imageFile = new File(path);
                    if (! imageFile.exists()) {
                        return;
                    } else {
                        DocumentEditActivity.start(this, imageFile.getAbsolutePath());
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            }
        }
    }

    /**
     * Decodes the capture and rotates landscape images upright: 90 degrees for the back camera,
     * 270 degrees plus a horizontal mirror for the front one, so a 4000x3000 back capture becomes
     * 3000x4000. Portrait front captures are only mirrored. The result is written as JPEG quality
     * 90, and PageAddFinishTask gets the path on the UI thread; if writing fails, the stack trace
     * is printed and no task is posted.
     */
    public static void savePicture(DocPageAddActivity activity, byte[] bytes) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Matrix matrix;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            // Landscape capture: turn it upright, mirroring front camera shots.
            matrix = new Matrix();
            matrix.postRotate(activity.cameraView.getFacing() == Facing.FRONT ? 270.0F : 90.0F);
            if (activity.cameraView.getFacing() == Facing.FRONT) {
                // Mirrors horizontally after the rotation, then shifts the image right by its
                // width.
                matrix.postScale(-1.0F, 1.0F);
                matrix.postTranslate(bitmap.getWidth(), 0.0F);
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else if (activity.cameraView.getFacing() == Facing.FRONT) {
            matrix = new Matrix();
            matrix.setScale(-1.0F, 1.0F);
            matrix.postTranslate(bitmap.getWidth(), 0.0F);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        try {
            // Using the current time in milliseconds gives successive captures distinct raw_ file
            // names.
            String path = DocumentUtils.getDocumentRawDir().getAbsolutePath() + File.separator + "raw_" + System.currentTimeMillis()
                    + ".jpg";
            FileOutputStream stream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            activity.runOnUiThread(new PageAddFinishTask(activity, path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries MediaStore files whose data path contains /DCIM/Camera/, newest DATE_ADDED first,
     * and returns the _ID of the first row as a string. It returns an empty string when the query
     * yields no cursor or no rows.
     */
    public static String findLatestCameraPhotoId(DocPageAddActivity activity, Context context) {
        String imageId = "";
        Uri baseUri = MediaStore.Files.getContentUri("external");
        ContentResolver mContentResolver = context.getContentResolver();
        // Only query for these specific columns.
        String[] FILES_PROJECTION = new String[] {
                MediaStore.Images.Media._ID,
        };
        // Only files from the camera folder.
        final String selection = MediaStore.MediaColumns.DATA + " LIKE '%/DCIM/Camera/%' ";

        final String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        Cursor cursor = mContentResolver.query(baseUri, new String[] { FILES_PROJECTION[0] }, selection, null, sortOrder);
        // moveToPosition(0) is false on an empty cursor, which leaves imageId empty.
        if (cursor != null && cursor.moveToPosition(0)) {
            imageId = cursor.getString(cursor .getColumnIndex(MediaStore.Images.Media._ID));
        }
        if (cursor != null && ! cursor.isClosed()) {
            cursor.close();
        }
        return imageId;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera while the screen is hidden; onResume starts it again.
        cameraView.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DocPageAddActivity.class);
        startActivityWithLog(context, intent);
    }


    /**
     * Logs a fixed call description, ignores a null intent and otherwise starts the activity from
     * the given context.
     */
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

    /**
     * Same as startActivityWithLog, but starts for a result so the outcome comes back to the
     * activity's onActivityResult.
     */
    public static void startActivityForResultWithLog(FragmentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }

        activity.startActivityForResult(intent, requestCode);
    }

}
