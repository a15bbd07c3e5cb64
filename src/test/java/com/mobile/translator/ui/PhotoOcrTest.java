/*
 * Exercises PhotoTranslationActivity against servers that LocalServersRule starts for the class,
 * reusing PhotoPdfTest's helpers to draw text into PNGs, capture through OcrActivity, find the
 * started screen and poll the looper. Pictures arrive either from the camera, with
 * CameraView.PICTURE_PROPERTY naming a drawn image, or from an album pick result. Each test checks
 * the recognised text, the translation into the Spanish target set in setUp, and what is stored
 * through LitePal or on disk. tearDown clears the camera property so later tests do not get this
 * picture.
 */
package com.mobile.translator.ui;

import static com.mobile.translator.ui.PhotoPdfTest.capture;
import static com.mobile.translator.ui.PhotoPdfTest.picture;
import static com.mobile.translator.ui.PhotoPdfTest.started;
import static com.mobile.translator.ui.PhotoPdfTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.translator.core.common.LanguagePrefs;

import com.mobile.translator.bean.HistoryBean;
import com.mobile.translator.framework.model.FavorBean;
import com.otaliastudios.cameraview.CameraView;
import com.snap.hi.translator.R;

import host.servers.LocalServersRule;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Photo translation and text recognition through the local Vision and translate servers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoOcrTest {
    /**
     * As a ClassRule the servers start once before all tests and stop after the last, not around
     * each test.
     */
    @ClassRule
    public static final LocalServersRule servers = new LocalServersRule();

    private Context app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // A Spanish target lets the translation be checked by a word such as ROJA.
        LanguagePrefs.setTargetLanguage(app, "es");
    }

    @After
    public void tearDown() {
        System.clearProperty(CameraView.PICTURE_PROPERTY);
    }

    /**
     * Returns only once the crop view yields a cropped image, the point the tests treat as ready
     * to translate.
     */
    private static PhotoTranslationActivity open(Intent intent) throws InterruptedException {
        PhotoTranslationActivity photo = Robolectric.buildActivity(PhotoTranslationActivity.class, intent).setup().get();
        waitFor(() -> photo.cropImageView.getCroppedImage() != null);
        return photo;
    }

    @Test
    public void aCameraPictureIsRecognisedTranslatedAndFavouredOnAndOff() throws Exception {
        // Points CameraView.PICTURE_PROPERTY at a PNG reading THE RED HOUSE, the picture the
        // capture below should hand on.
        System.setProperty(CameraView.PICTURE_PROPERTY, picture(app, "THE RED HOUSE").getAbsolutePath());
        // capture clicks the camera button and waits for OcrActivity to finish; started then skips
        // other started screens to return the photo screen's intent.
        Intent next = started(capture(Robolectric.buildActivity(OcrActivity.class).setup()), PhotoTranslationActivity.class);
        assertEquals("camera tab: photo translation", 1, next.getIntExtra("EXTRA_INTENT_FROM", -1));
        PhotoTranslationActivity photo = open(next);

        photo.findViewById(R.id.btn_pic_translate).performClick();
        // Waiting on the target text covers both recognition and translation; the source is then
        // expected as detected English, shown with a trailing colon.
        waitFor(() -> photo.targetTextView.getText().length() > 0);
        assertTrue(photo.sourceEditText.getText().toString(), photo.sourceEditText.getText().toString().contains("RED HOUSE"));
        assertEquals("en", photo.getSourceLanguage());
        assertEquals(java.util.Locale.ENGLISH.getDisplayLanguage() + ":", photo.sourceTextView.getText().toString());
        assertTrue(photo.targetTextView.getText().toString(), photo.targetTextView.getText().toString().contains("ROJA"));
        assertEquals(View.VISIBLE, photo.resultCard.getVisibility());
        // The banner container is polled until it holds exactly one child, which must be the
        // activity's adView.
        waitFor(() -> photo.adContainer != null && photo.adContainer.getChildCount() == 1);
        assertTrue("the answer banner", photo.adContainer.getChildAt(0) == photo.adView);

        // Favourite on stores the shown pair with its languages in their own places; off removes it.
        photo.findViewById(R.id.btn_result_target_favor).performClick();
        // The favour is written through LitePal, so the database is polled; favorButton's tag
        // becomes 2 when on and returns to 1 when off.
        waitFor(() -> LitePal.findFirst(FavorBean.class) != null);
        FavorBean favour = LitePal.findFirst(FavorBean.class);
        assertEquals("en", favour.getSourceLanguage());
        assertEquals("es", favour.getTargetLanguage());
        assertTrue(favour.getSourceText().contains("RED HOUSE"));
        assertTrue(favour.getTargetText().contains("ROJA"));
        assertEquals(2, photo.favorButton.getTag());
        photo.findViewById(R.id.btn_result_target_favor).performClick();
        waitFor(() -> LitePal.findFirst(FavorBean.class) == null);
        assertEquals(1, photo.favorButton.getTag());

        // A new target language from the picker re-translates the recognised text (English into English: as it is).
        app.translate.ExtendedLocale english = new app.translate.ExtendedLocale();
        english.locale = java.util.Locale.ENGLISH;
        // Calls the target listener directly, as the picker would, without starting a picker
        // activity.
        photo.languageSelect.targetSelectedListener.onLanguageSelected(english);
        assertEquals(photo.sourceEditText.getText().toString(), photo.targetTextView.getText().toString());
    }

    @Test
    public void anAlbumPictureIsRecognisedAndKeptInTheHistoryWithItsImage() throws Exception {
        File picked = picture(app, "GOOD MORNING");
        OcrActivity ocr = Robolectric.buildActivity(OcrActivity.class).setup().get();
        ocr.findViewById(R.id.camera_picture_btn).performClick();
        // Read permission is granted before the album button is clicked, and the intent started
        // for a result must be ACTION_PICK.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ocr.findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ocr).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands the picked file's URI back as RESULT_OK data; OcrActivity then starts the photo
        // screen with from-extra 0.
        shadowOf(ocr).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent next = started(ocr, PhotoTranslationActivity.class);
        assertEquals("picture tab: text recognition", 0, next.getIntExtra("EXTRA_INTENT_FROM", -1));
        PhotoTranslationActivity photo = open(next);

        photo.findViewById(R.id.btn_pic_translate).performClick();
        // Waits for the recognised text and for the static recognizedPicturePath to name a .jpg,
        // the compressed copy the history later points to.
        waitFor(() -> photo.recognizedText.getText().length() > 0 && PhotoTranslationActivity.recognizedPicturePath.endsWith(".jpg"));
        assertTrue(photo.recognizedText.getText().toString().contains("GOOD MORNING"));
        assertEquals("Text recognition", photo.titleView.getText().toString());
        assertTrue("the compressed picture", new File(PhotoTranslationActivity.recognizedPicturePath).isFile());
        // Share starts a chooser whose EXTRA_INTENT carries the recognised text as EXTRA_TEXT.
        photo.findViewById(R.id.toolbar_share).performClick();
        Intent send = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(photo.recognizedText.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));

        // Leaving with back is what writes the history row here: type 0, with an image path that
        // must still be a file.
        photo.onBackPressed();
        waitFor(() -> LitePal.findFirst(HistoryBean.class) != null);
        HistoryBean history = LitePal.findFirst(HistoryBean.class);
        assertEquals(0, history.getType());
        assertTrue(new File(history.getImgUrl()).isFile());
    }

    @Test
    public void theRecognisedPhotoIsSavedToTheAlbumOnceStorageIsAllowed() throws Exception {
        File image = picture(app, "SAVE ME");
        // Opens the photo screen directly with a source path and from-extra 0, skipping
        // OcrActivity.
        PhotoTranslationActivity photo = open(new Intent(app, PhotoTranslationActivity.class)
                .putExtra("CROP_IMAGE_EXTRA_SOURCE", image.getAbsolutePath()).putExtra("EXTRA_INTENT_FROM", 0));
        photo.findViewById(R.id.vision_img).performClick();
        // The save click requests storage permission with code 10; Robolectric does not answer, so
        // the test delivers the grant itself.
        assertEquals(10, shadowOf(photo).getLastRequestedPermission().requestCode);
        photo.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The album folder is snap_download under external Downloads when storage is mounted,
        // otherwise under internal files.
        File album = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : app.getFilesDir(), "snap_download");
        // Once savingToAlbum is false there must be exactly one file with the source's byte
        // length, and a snackbar naming its full path.
        waitFor(() -> !photo.savingToAlbum);
        File[] saved = album.listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertEquals(image.length(), saved[0].length());
        TextView said = photo.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Saved to album: " + saved[0].getAbsolutePath(), said.getText().toString());
    }
}
