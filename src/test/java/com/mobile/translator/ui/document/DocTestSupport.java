/*
 * Helpers shared by the document and PDF tests. They cover waiting on the main looper, opening and
 * closing screens through their lifecycle, clicks past the double-click guard, finding started
 * intents, drawing test pages, saving them as JPEG files and DocPageModel rows, writing PDFs with
 * iText, and comparing colours. open and closeAll share the static STARTED list, so a test must
 * open its screens through open and call closeAll when it ends. Bitmaps from page feed save and
 * savePage, and near allows for the colour changes that JPEG and scaling cause.
 */
package com.mobile.translator.ui.document;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import app.document.util.DocumentUtils;
import app.util.AppUtils;
import app.model.PhotoStyle;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Images, PDFs and waiting for the document and PDF tests. */
public final class DocTestSupport {
    private DocTestSupport() {
    }

    /** Runs the main looper until the condition holds (background executors post their results there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A fixed 30 s limit. The condition is checked before each step, so one that already holds
        // returns without running the looper first.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round advances the looper clock 20 ms and sleeps 15 ms of real time, so
            // executor threads can post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the deciding step posted, so follow-on UI updates are done
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts all DocPageModel rows; the ordering does not change the count.
     */
    public static int pageCount() {
        return org.litepal.LitePal.order("pageId asc").find(com.mobile.translator.model.DocPageModel.class).size();
    }

    /**
     * Static so closeAll reaches every controller that open created in this test; closeAll empties
     * it afterwards.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> STARTED = new java.util.ArrayList<>();

    /** Starts the screen as the system would (create .. resume, visible); closeAll ends it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // FileProvider keeps the roots it read per authority for the process; each test has new app folders
        try {
            // Reads FileProvider's private static cache by reflection and clears it, so the next
            // URI is built from the current test's folders. A missing field fails the test with an
            // AssertionError.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        org.robolectric.android.controller.ActivityController<T> c = org.robolectric.Robolectric.buildActivity(screen, intent).setup();
        STARTED.add(c);
        return c.get();
    }

    /** Destroys the screens of a test, so none stays subscribed to the event bus for the next one. */
    public static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> c : STARTED) {
            try {
                // A screen that already finished and was destroyed throws here. That is ignored,
                // so the remaining screens are still closed.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
        STARTED.clear();
    }

    /** A click that the 500 ms double-click guard lets through. */
    public static void click(View view) {
        // Setting the last click far in the past means the 500 ms guard always passes. The 50 ms
        // idle then runs what the click posted.
        AppUtils.lastClickTime = -1_000_000L;
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The next started activity of the given class (ads or choosers started in between are skipped). */
    public static Intent nextStarted(Activity activity, Class<?> target) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(target.getSimpleName() + " started", () -> {
            // Drains started intents in order. Ones of other classes are consumed and dropped, so
            // a later call will not see them.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A paper page: uneven light background, dark text bars and one coloured mark in the given colour. */
    public static Bitmap page(int width, int height, int markColor) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            // A vertical gradient from 150 at the top toward 210. For example, height 400 and y =
            // 200 gives 150 + 60·200/400 = 180, so rgb(180, 180, 170).
            int shade = 150 + 60 * y / height;
            for (int x = 0; x < width; x++) {
                bmp.setPixel(x, y, Color.rgb(shade, shade, shade - 10));
            }
        }
        Canvas canvas = new Canvas(bmp);
        Paint ink = new Paint();
        ink.setColor(Color.rgb(30, 30, 40));
        // The bars step by height/10, so height must be at least 10 or the step is zero. For 400:
        // bars start at y = 66, 106, …, 306 (7 bars), each 10 px tall and spanning width/8 to
        // 7·width/8.
        for (int y = height / 6; y < height * 5 / 6; y += height / 10) {
            canvas.drawRect(width / 8f, y, width * 7 / 8f, y + height / 40f, ink);
        }
        ink.setColor(markColor);
        // The mark spans width/8 to width/3 across and height/20 to height/8 down. For 300×400
        // that is x 37.5–100 and y 20–50.
        canvas.drawRect(width / 8f, height / 20f, width / 3f, height / 8f, ink);
        return bmp;
    }

    public static File save(Bitmap bmp, File file) throws Exception {
        // Parent folders are created first, so callers can save into folders that do not exist
        // yet. The page is written as JPEG at quality 95.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A saved page as DocumentEditActivity leaves it: raw and page files, a DocPageModel row. */
    public static void savePage(String name, int markColor, PhotoStyle style, float rotation, Point[] points) throws Exception {
        // The raw file and the page file are drawn the same way. saveDocPage then records both
        // paths with the style, rotation and corner points; the tests pass null for the points.
        File raw = save(page(300, 400, markColor), new File(DocumentUtils.getDocumentRawDir(), "raw_" + name + ".jpg"));
        File page = save(page(300, 400, markColor), new File(DocumentUtils.getDocumentPageDir(), "page_" + name + ".jpg"));
        DocumentUtils.saveDocPage(raw.getAbsolutePath(), page.getAbsolutePath(), style, rotation, points);
    }

    /** A PDF of A4 pages, page i filled with colors[i] (a large block) under a line of large text. */
    public static File pdf(File file, boolean encrypted, int... colors) throws Exception {
        // The default iText document, which has A4 pages.
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        if (encrypted) {
            // User password "user" and owner password "owner", printing allowed, 128-bit standard
            // encryption.
            writer.setEncryption("user".getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        for (int color : colors) {
            // iText skips newPage on a page that is still empty, so the first call does not add a
            // blank page.
            document.newPage();
            document.add(new com.itextpdf.text.Paragraph("THE RED HOUSE",
                    new com.itextpdf.text.Font(com.itextpdf.text.Font.FontFamily.HELVETICA, 40)));
            // Direct content is drawn on top of the paragraph. The rectangle is at (100, 100) and
            // 395×500 points in PDF space, whose origin is bottom-left.
            PdfContentByte cb = writer.getDirectContent();
            cb.setColorFill(new BaseColor(Color.red(color), Color.green(color), Color.blue(color)));
            cb.rectangle(100, 100, 395, 500);
            cb.fill();
        }
        document.close();
        return file;
    }

    /** True when the pixel is near the colour (JPEG and scaling tolerances). */
    public static boolean near(int pixel, int color, int tolerance) {
        // Each channel is compared on its own and alpha is ignored. For example, (200, 30, 30)
        // against red with tolerance 60 gives differences 55, 30, 30, so it is near.
        return Math.abs(Color.red(pixel) - Color.red(color)) <= tolerance
                && Math.abs(Color.green(pixel) - Color.green(color)) <= tolerance
                && Math.abs(Color.blue(pixel) - Color.blue(color)) <= tolerance;
    }
}
