/*
 * Robolectric tests that drive PhotoTranslationActivity, FullScreenActivity and OcrActivity with
 * real clicks, touches and intents, while LocalServersRule keeps the local servers up for the
 * whole class. Each test builds its screen with Robolectric.buildActivity(...).setup(). It then
 * uses PhotoPdfTest's waitFor until background work has posted back. Finally it checks views,
 * singletons and LitePal rows. Several tests read or reset process-wide state directly: the
 * OcrFailureTracker counters, TranslatorConfig.refreshRequested,
 * PhotoTranslationActivity.recognizedPicturePath, AppContext.adEnabled and the ad manager's show
 * counters. That state must be set before the action under test, because it survives from one test
 * to the next. The private helpers compare drawables by constant state and fake a horizontal swipe
 * from one DOWN and one UP event.
 */
package com.mobile.translator.ui;

import static com.mobile.translator.ui.PhotoPdfTest.picture;
import static com.mobile.translator.ui.PhotoPdfTest.started;
import static com.mobile.translator.ui.PhotoPdfTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.OcrFailureTracker;
import app.ads.AdManager;
import app.camera.config.TranslatorConfig;
import app.util.AppUtils;
import app.translator.core.common.LanguagePrefs;

import com.mobile.translator.bean.HistoryBean;
import com.mobile.translator.framework.model.FavorBean;
import com.mobile.translator.ui.document.DocumentEditActivity;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;
import com.snap.hi.translator.R;

import host.servers.LocalServersRule;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The rules the photo jobs rest on: recognition failures, saved items, the capture screen's controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoRulesTest {
    /**
     * A class rule, so the servers are started once before the first test and shared by all tests
     * in this class.
     */
    @ClassRule
    public static final LocalServersRule servers = new LocalServersRule();

    /**
     * The application context, used to build intents and to read strings, the cache folder and
     * system services.
     */
    private final Context app = ApplicationProvider.getApplicationContext();

    @Test
    public void aPictureWithoutTextShowsTheErrorAndTwoQuickFailuresAskForANewConfig() throws Exception {
        // A plain white 400×300 bitmap with no marks on it, so recognition has no text to find.
        Bitmap blank = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // Written to the cache folder as a lossless PNG, so the screen can load it from a path
        // passed as an extra.
        File file = new File(app.getCacheDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup() takes the screen through create, start and resume, so the crop view starts
        // loading the picture from the given path.
        PhotoTranslationActivity photo = Robolectric.buildActivity(PhotoTranslationActivity.class,
                new Intent(app, PhotoTranslationActivity.class).putExtra("CROP_IMAGE_EXTRA_SOURCE", file.getAbsolutePath())
                        .putExtra("EXTRA_INTENT_FROM", 1)).setup().get();
        // The translate click needs a cropped image to send, so the test waits until the crop view
        // has loaded the picture.
        waitFor(() -> photo.cropImageView.getCroppedImage() != null);
        // The tracker and the config are process-wide singletons that earlier tests may have
        // changed, so both are reset and the counts below start from zero.
        OcrFailureTracker tracker = OcrFailureTracker.getInstance();
        tracker.failureCount = 0;
        tracker.lastFailureTime = 0;
        TranslatorConfig.getInstance().refreshRequested = false;

        // First failure: the vision error text is shown in a dialog, the count becomes 1, and no
        // new config is requested yet.
        photo.findViewById(R.id.btn_pic_translate).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.toast_ocr_vision_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, tracker.failureCount);
        assertFalse(TranslatorConfig.getInstance().refreshRequested);
        // The result area is hidden again and the translate button returns, so the user can retry
        // at once.
        waitFor(() -> photo.scrollView.getVisibility() == View.GONE);
        assertEquals("the translate button comes back", View.VISIBLE, photo.translateButton.getVisibility());
        error.dismiss();

        // Second failure right after the first: lastFailureTime is within the window, so the
        // tracker sets refreshRequested and resets its count to zero. The test waits on that reset
        // because no new dialog is checked.
        photo.findViewById(R.id.btn_pic_translate).performClick();
        waitFor(() -> tracker.failureCount == 0);
        assertTrue("second failure within a minute", TranslatorConfig.getInstance().refreshRequested);
    }

    @Test
    public void aSavedTranslationReopensWithItsFavourAndBackClosesOnceWithoutANewHistoryRow() throws Exception {
        // A stored favourite matching the extras below, so the screen finds the item already
        // saved.
        FavorBean saved = new FavorBean();
        saved.setSourceLanguage("en");
        saved.setTargetLanguage("es");
        saved.setSourceText("good morning");
        saved.setTargetText("buenos días");
        saved.save();
        Intent intent = new Intent(app, PhotoTranslationActivity.class).putExtra("is_favor", true).putExtra("type", 1)
                .putExtra("source_language", "en").putExtra("target_language", "es")
                .putExtra("source_text", "good morning").putExtra("target_text", "buenos días");
        PhotoTranslationActivity photo = Robolectric.buildActivity(PhotoTranslationActivity.class, intent).setup().get();

        // Opening a saved item keeps the screen open and fills both text fields from the extras,
        // with no translation run.
        assertFalse(photo.isFinishing());
        assertEquals("good morning", photo.sourceEditText.getText().toString());
        assertEquals("buenos días", photo.targetTextView.getText().toString());
        assertEquals("already a favourite", 2, photo.favorButton.getTag());
        // With no new translation attached, favour off removes this row and on stores it again, fields in place.
        photo.findViewById(R.id.btn_result_target_favor).performClick();
        waitFor(() -> LitePal.findFirst(FavorBean.class) == null);
        photo.findViewById(R.id.btn_result_target_favor).performClick();
        waitFor(() -> LitePal.findFirst(FavorBean.class) != null);
        // All four fields are joined into one string, so a single assertion shows every field that
        // differs.
        FavorBean again = LitePal.findFirst(FavorBean.class);
        assertEquals("en es good morning buenos días", again.getSourceLanguage() + " " + again.getTargetLanguage()
                + " " + again.getSourceText() + " " + again.getTargetText());
        assertEquals(View.VISIBLE, photo.scrollView.getVisibility());

        // Copy puts the target text, not the source, on the system clipboard.
        photo.findViewById(R.id.btn_result_target_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("buenos días", clipboard.getText().toString());

        // The horizontal button starts FullScreenActivity. The started intent is then used to
        // build that screen, which checks that the target text travels in it.
        photo.findViewById(R.id.btn_pic_translate_horizontal).performClick();
        Intent full = shadowOf(photo).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get();
        assertEquals("buenos días", ((TextView) screen.findViewById(R.id.full_screen_text)).getText().toString());

        // A saved recognition reopens with its text; back closes it without saving it again.
        PhotoTranslationActivity.recognizedPicturePath = new File(app.getCacheDir(), "earlier.jpg").getAbsolutePath();
        PhotoTranslationActivity text = Robolectric.buildActivity(PhotoTranslationActivity.class,
                new Intent(app, PhotoTranslationActivity.class).putExtra("is_favor", true).putExtra("type", 0)
                        .putExtra("source_text", "good morning").putExtra("img_url", "")).setup().get();
        assertEquals("good morning", text.recognizedText.getText().toString());
        // Back finishes the recognition screen. The short sleep gives any background save time to
        // run, so the empty HistoryBean table is a real result.
        text.onBackPressed();
        assertTrue(text.isFinishing());
        SystemClock.sleep(300);
        assertNull("a saved item is not saved again", LitePal.findFirst(HistoryBean.class));
    }

    @Test
    public void theTranslationIsSpokenAndATapWhilePlayingStopsIt() throws Exception {
        PhotoTranslationActivity photo = Robolectric.buildActivity(PhotoTranslationActivity.class,
                new Intent(app, PhotoTranslationActivity.class).putExtra("is_favor", true).putExtra("type", 1)
                        .putExtra("source_language", "en").putExtra("target_language", "es")
                        .putExtra("source_text", "good morning").putExtra("target_text", "buenos días")).setup().get();
        // The stored target language is set to match the text, since the saved item's extras alone
        // do not change the preference.
        LanguagePrefs.setTargetLanguage(app, "es");

        // The first tap gets the spoken clip and starts playing it, and the icon switches to
        // pause.
        photo.findViewById(R.id.btn_result_target_speech).performClick();
        waitFor(() -> photo.mediaPlayer != null && photo.mediaPlayer.isPlaying());
        assertTrue(shows(photo.targetSpeechIcon, R.drawable.icon_result_pause));
        // resultCache maps the spoken text to its clip file path. A non-empty file means the clip
        // was saved for reuse.
        File clip = new File(photo.resultCache.get("buenos días"));
        assertTrue("the spoken clip is kept for the text", clip.length() > 0);
        int length = photo.mediaPlayer.getDuration();
        assertTrue("the clip plays for its length", length > 300);
        // Advancing the main looper 100 ms past the clip's duration lets the shadow player
        // complete, which puts the play icon back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(length + 100));
        assertFalse(photo.mediaPlayer.isPlaying());
        assertTrue("played to its end", shows(photo.targetSpeechIcon, R.drawable.icon_result_play));

        // This is asserted right after the click with no wait, so the replay must come from the
        // cached file and not from a new fetch.
        photo.findViewById(R.id.btn_result_target_speech).performClick();
        assertTrue("played again from the kept clip", photo.mediaPlayer.isPlaying());
        // A tap while playing stops playback and restores the play icon.
        photo.findViewById(R.id.btn_result_target_speech).performClick();
        assertFalse(photo.mediaPlayer.isPlaying());
        assertTrue(shows(photo.targetSpeechIcon, R.drawable.icon_result_play));

        // the full screen speaks its text too
        FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class, new Intent(app,
                FullScreenActivity.class).putExtra("text", "buenos días").putExtra("language", "es")).setup().get();
        full.soundButton.performClick();
        waitFor(() -> full.mediaPlayer != null && full.mediaPlayer.isPlaying());
        full.soundButton.performClick();
        assertFalse(full.mediaPlayer.isPlaying());
    }

    @Test
    public void aSpeedJustAboveTheMiddlePlaysJustFasterAndAClosedScreenReleasesItsFinishedPlayer() throws Exception {
        // The stored speed 60 is expected to give a playback speed of 1.2 on both screens below.
        AppUtils.putPreference("key_speech_speed", 60);
        LanguagePrefs.setTargetLanguage(app, "es");
        ActivityController<PhotoTranslationActivity> controller = Robolectric.buildActivity(PhotoTranslationActivity.class,
                new Intent(app, PhotoTranslationActivity.class).putExtra("is_favor", true).putExtra("type", 1)
                        .putExtra("source_language", "en").putExtra("target_language", "es")
                        .putExtra("source_text", "good morning").putExtra("target_text", "buenos días")).setup();
        PhotoTranslationActivity photo = controller.get();
        photo.findViewById(R.id.btn_result_target_speech).performClick();
        waitFor(() -> photo.mediaPlayer != null && photo.mediaPlayer.isPlaying());
        // A reference to the player is kept, because the test checks it after the activity is
        // destroyed.
        MediaPlayer player = photo.mediaPlayer;
        assertEquals(1.2f, player.getPlaybackParams().getSpeed(), 0.001f);
        // The clip is played to its end first, so the player being released is one that has
        // already finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(player.getDuration() + 100));
        // The full lifecycle runs down to destroy. The shadow state END means release() was called
        // on that player.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());

        // FullScreenActivity reads the same preference and must apply the same 1.2 speed.
        FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class, new Intent(app,
                FullScreenActivity.class).putExtra("text", "buenos días").putExtra("language", "es")).setup().get();
        full.soundButton.performClick();
        waitFor(() -> full.mediaPlayer != null && full.mediaPlayer.isPlaying());
        assertEquals(1.2f, full.mediaPlayer.getPlaybackParams().getSpeed(), 0.001f);
    }

    @Test
    public void aUrlClipPlayedToItsEndPlaysAgainOnTheNextTap() throws Exception {
        String url = "http://127.0.0.1/clip.wav";
        // Registers a 400 ms clip with no preparation delay for this URL with the shadow media
        // player, so nothing is fetched over the network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(400, 0));
        FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class, new Intent(app,
                FullScreenActivity.class).putExtra("text", "hello").putExtra("url", url)).setup().get();
        full.soundButton.performClick();
        waitFor(() -> full.mediaPlayer.isPlaying());
        // 500 ms is past the 400 ms clip, so playback reaches completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(full.mediaPlayer.isPlaying());
        // After completion the next tap plays the clip from the start again; the tap after that
        // stops it.
        full.soundButton.performClick();
        waitFor(() -> full.mediaPlayer.isPlaying());
        full.soundButton.performClick();
        // a clip that can't be read ends the loading too
        full.url = "http://127.0.0.1/missing.wav";
        ShadowMediaPlayer.addException(DataSource.toDataSource(full.url), new java.io.IOException("no clip"));
        full.soundButton.performClick();
        waitFor(() -> !full.loadingAudio && full.progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void aSwipeOnThePdfCaptureScreenStillHandsItsAlbumPictureBackToTheCaller() throws Exception {
        ActivityController<OcrActivity> controller = Robolectric.buildActivity(OcrActivity.class,
                new Intent(app, OcrActivity.class).putExtra("pdf", true));
        // The calling activity is set before setup, so the screen counts as started for a result
        // from its first lifecycle call.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(app, PhotoTranslationActivity.class));
        OcrActivity ocr = controller.setup().get();
        // Two right-to-left swipes move off the camera tab: to the picture tab, then to the doc
        // tab (as the next test shows).
        swipe(ocr, 300, 100);
        swipe(ocr, 300, 100);
        // Read permission is granted first, so the album button opens the picker instead of asking
        // for permission.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ocr.findViewById(R.id.btn_album).performClick();
        Intent pick = shadowOf(ocr).getNextStartedActivityForResult().intent;
        // Delivers the pick result as if a picture had been chosen in the album.
        shadowOf(ocr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(app, "PAGE"))));
        // 1 is the value of Activity.RESULT_FIRST_USER. In pdf mode the picture goes back to the
        // caller even after the swipes to the doc tab, and no editor is opened.
        assertEquals(1, shadowOf(ocr).getResultCode());
        assertNull("no document editor", started(ocr, DocumentEditActivity.class));
    }

    @Test
    public void theCaptureScreenCyclesTheFlashWrapsTabsBySwipeAndSendsTheDocTabToTheEditor() throws Exception {
        // The capture screen asks for its interstitial the first time only (free user).
        com.mobile.translator.AppContext.adEnabled = true;
        java.util.Map<String, ?> asked = AdManager.getInstance().applovinManager.showCounters;
        asked.remove("KEY_AD_INTERSTITIAL_PHOTO");
        OcrActivity ocr = Robolectric.buildActivity(OcrActivity.class).setup().get();
        // Asking adds the counter entry and switches adEnabled off, so later screens in this
        // process see no ads.
        assertTrue(asked.containsKey("KEY_AD_INTERSTITIAL_PHOTO"));
        assertFalse(com.mobile.translator.AppContext.adEnabled);
        CameraView camera = ocr.findViewById(R.id.camera);
        View flash = ocr.findViewById(R.id.btn_flash);
        // Three presses cycle the flash ON, AUTO, OFF; coming back to OFF shows that OFF is also
        // the starting value.
        flash.performClick();
        assertEquals(Flash.ON, camera.getFlash());
        flash.performClick();
        assertEquals(Flash.AUTO, camera.getFlash());
        flash.performClick();
        assertEquals(Flash.OFF, camera.getFlash());

        // Camera tab to start; swiping left steps back to the picture tab, then wraps round to doc; swiping right
        // from doc wraps forward to the picture tab.
        swipe(ocr, 300, 100);
        // intentSource 0 goes with the picture tab.
        assertEquals(View.VISIBLE, ocr.picturePanel.getVisibility());
        assertEquals(0, ocr.intentSource);
        swipe(ocr, 300, 100);
        assertEquals(View.VISIBLE, ocr.docPanel.getVisibility());
        swipe(ocr, 100, 300);
        assertEquals(View.VISIBLE, ocr.picturePanel.getVisibility());
        // The test ends on the doc tab, so the capture below goes through the doc path.
        swipe(ocr, 300, 100);
        assertEquals(View.VISIBLE, ocr.docPanel.getVisibility());

        // The system property names the file the camera view hands back as its taken picture. It
        // is cleared in finally, so a failure here does not leak into other tests.
        System.setProperty(CameraView.PICTURE_PROPERTY, picture(app, "PAGE").getAbsolutePath());
        try {
            ocr.findViewById(R.id.btn_camera).performClick();
            // The screen finishes after handing the picture on, and only then is the started
            // intent checked.
            waitFor(ocr::isFinishing);
        } finally {
            System.clearProperty(CameraView.PICTURE_PROPERTY);
        }
        Intent next = started(ocr, DocumentEditActivity.class);
        assertTrue("the doc tab opens the document editor", next != null);
    }

    /**
     * Each getDrawable call returns a new object, so equality of the constant state is what shows
     * that both drawables come from the same resource.
     */
    private static boolean shows(android.widget.ImageView view, int drawable) {
        return view.getContext().getDrawable(drawable).getConstantState().equals(view.getDrawable().getConstantState());
    }

    /**
     * Only DOWN and UP are sent, 50 ms apart at y = 500. For example, 300 to 100 is a 200 px
     * right-to-left swipe, and 100 to 300 goes the other way.
     */
    private static void swipe(OcrActivity ocr, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        ocr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        ocr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 500, 0));
    }
}
