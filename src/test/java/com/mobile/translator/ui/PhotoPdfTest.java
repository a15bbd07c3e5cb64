/*
 * Builds a two-page PDF through Home's drawer, OcrActivity and PhotoTranslationActivity, then
 * renames it, deletes a selected page and shares it, counting pages with iText's PdfReader. Also
 * holds static helpers the other photo tests import. picture draws text into a cache PNG, and
 * waitFor alternates sleeping with idling the main looper until a condition holds. capture presses
 * the camera button and waits for OcrActivity to finish, and started pulls one screen's intent
 * from an activity's started queue. setUp points the camera property at the PAGE ONE image and
 * tearDown clears it.
 */
package com.mobile.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.itextpdf.text.pdf.PdfReader;
import com.otaliastudios.cameraview.CameraView;
import com.snap.hi.translator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.document.util.DocumentUtils;

/** Image-to-PDF mode of the photo screen: pages from the stand-in camera, select, delete, rename, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPdfTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // FileProvider keeps its roots from an earlier test's data dir: the share below needs this test's.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        System.setProperty(CameraView.PICTURE_PROPERTY, picture(app, "PAGE ONE").getAbsolutePath());
    }

    @After
    public void tearDown() {
        System.clearProperty(CameraView.PICTURE_PROPERTY);
    }

    static File picture(Context ctx, String text) throws Exception {
        // A 900×300 white bitmap with 80 px black text at x 40, baseline y 180; the PDF test tells
        // page two's crop apart by this 900 width.
        Bitmap bitmap = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(80);
        new Canvas(bitmap).drawText(text, 40, 180, paint);
        // Spaces become underscores, so "PAGE ONE" is saved as PAGE_ONE.png, and the same text
        // always overwrites the same file.
        File file = new File(ctx.getCacheDir(), text.replace(' ', '_') + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of a 25 ms real sleep plus 50 ms of looper time, about 15 s of wall
        // clock and 30 s of looper time; the sleep lets background threads progress and idleFor
        // runs what they post.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Takes a picture on a capture screen and returns the capture screen once it has handed the picture on. */
    static OcrActivity capture(ActivityController<OcrActivity> controller) throws InterruptedException {
        OcrActivity ocr = controller.get();
        ocr.findViewById(R.id.btn_camera).performClick();
        waitFor(ocr::isFinishing);
        return ocr;
    }

    /** The screen the capture screen started next for the picture. */
    static Intent started(Activity activity, Class<?> screen) {
        Intent next;
        // Drains the queue in order and drops intents for other screens, so a later call cannot
        // see them; returns null if the screen was never started.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void twoPagesFromTheCameraMakeATwoPagePdfWithSelectDeleteRenameAndShare() throws Exception {
        // Home's drawer opens the capture screen for a new PDF; it hands its first picture to the photo screen in mode 2.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The drawer item goes straight to the activity's listener; the intent it starts builds
        // the capture screen, which hands page one on with from-extra 2.
        home.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_photo_pdf));
        Intent first = started(capture(Robolectric.buildActivity(OcrActivity.class,
                shadowOf(home).getNextStartedActivity()).setup()), PhotoTranslationActivity.class);
        assertEquals(2, first.getIntExtra("EXTRA_INTENT_FROM", -1));
        ActivityController<PhotoTranslationActivity> controller =
                Robolectric.buildActivity(PhotoTranslationActivity.class, first).setup();
        PhotoTranslationActivity photo = controller.get();
        assertEquals("Photo to PDF", photo.titleView.getText().toString());
        waitFor(() -> photo.cropImageView.getCroppedImage() != null);
        photo.findViewById(R.id.btn_pic_translate).performClick();
        // In this mode the translate button adds the cropped picture as a page, so pdfBeans is
        // polled until it holds one.
        waitFor(() -> photo.pdfBeans.size() == 1);

        // pdf_add opens the capture screen for a result; its picture becomes page two.
        photo.findViewById(R.id.pdf_add).performClick();
        Intent forResult = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertTrue(forResult.getBooleanExtra("pdf", false));
        ActivityController<OcrActivity> second = Robolectric.buildActivity(OcrActivity.class, forResult);
        // Marks photo as the caller before setup, so the capture screen runs as if started for a
        // result.
        shadowOf(second.get()).setCallingActivity(photo.getComponentName());
        // Changing the property before setup makes this second capture return PAGE TWO.
        System.setProperty(CameraView.PICTURE_PROPERTY, picture(app, "PAGE TWO").getAbsolutePath());
        Intent result = shadowOf(capture(second.setup())).getResultIntent();
        shadowOf(photo).receiveResult(forResult, 1, result);
        // Waits for a new crop 900 wide, the width picture draws, and for busy to clear before
        // adding the page.
        waitFor(() -> photo.cropImageView.getCroppedImage() != null
                && photo.cropImageView.getCroppedImage().getWidth() == 900 && !photo.busy);
        photo.findViewById(R.id.btn_pic_translate).performClick();
        waitFor(() -> photo.pdfBeans.size() == 2);
        // Reopens the file at pdfPath to count two pages, not just two list entries.
        assertEquals(2, new PdfReader(photo.pdfPath).getNumberOfPages());

        // Rename: an empty name and a name already used are refused, a new one renames the file.
        new File(DocumentUtils.getCityDownloadDir(app), "taken.pdf").createNewFile();
        String before = photo.pdfPath;
        rename(photo, "");
        assertEquals(app.getString(R.string.pop_rename_empty), ShadowToast.getTextOfLatestToast());
        rename(photo, "taken");
        assertEquals(app.getString(R.string.pop_rename_repetition), ShadowToast.getTextOfLatestToast());
        assertEquals(before, photo.pdfPath);
        rename(photo, "trip");
        assertEquals(app.getString(R.string.pdf_rename_success), ShadowToast.getTextOfLatestToast());
        assertTrue(photo.pdfPath.endsWith("/trip.pdf"));
        assertTrue(new File(photo.pdfPath).exists());

        // Long press selects page one (and is consumed: the click that follows must not unselect it), delete removes it.
        RecyclerView list = photo.findViewById(R.id.pdf_rv);
        // Measure and layout create the list's holders, so findViewHolderForAdapterPosition has a
        // row to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(row.performLongClick());
        assertTrue(photo.pdfBeans.get(0).isSelect());
        assertEquals(View.VISIBLE, photo.selectCountView.getVisibility());
        assertEquals("1 selected", photo.selectCountView.getText().toString());
        // With a page selected, pdf_add deletes it, and the rebuilt file drops to one page.
        photo.findViewById(R.id.pdf_add).performClick();
        waitFor(() -> photo.pdfBeans.size() == 1);
        assertEquals(1, new PdfReader(photo.pdfPath).getNumberOfPages());

        // Share sends the PDF through the FileProvider.
        photo.findViewById(R.id.toolbar_share).performClick();
        Intent chooser = shadowOf(photo).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI authority is the package name plus .provider, and its path ends with the renamed
        // trip.pdf.
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("trip.pdf"));
    }

    /** Types a name into the rename dialog and presses OK. */
    private static void rename(PhotoTranslationActivity photo, String name) {
        // Clicking the title opens the rename dialog, read back as the framework AlertDialog
        // class.
        photo.findViewById(R.id.toolbar_title).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pdf_rename_et)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the OK click posted, so the toast or the new pdfPath is in place when
        // rename returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
