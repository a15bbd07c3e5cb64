/*
 * Robolectric tests of the PDF screens: a PDF picked on Home opens in a page carousel, the centred
 * page is sent to photo translation, the file is printed, and a saved PDF is shown with a page
 * counter. Test PDFs come from `DocTestSupport.pdf`, with one solid colour per page, so each
 * rendered page can be told apart by the colour at its centre. Translation runs against the local
 * servers started by the class rule. Printing is captured by a shadow `PrintManager`, so the test
 * plays the print spooler's part and calls the adapter's layout and write callbacks itself.
 */
package com.mobile.translator.ui.pdf;

import static com.mobile.translator.ui.document.DocTestSupport.click;
import static com.mobile.translator.ui.document.DocTestSupport.near;
import static com.mobile.translator.ui.document.DocTestSupport.nextStarted;
import static com.mobile.translator.ui.document.DocTestSupport.pdf;
import static com.mobile.translator.ui.document.DocTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.Layout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.translator.core.common.LanguagePrefs;

import com.github.barteksc.pdfviewer.PDFView;
import com.mobile.translator.ui.HomeActivity;
import com.mobile.translator.ui.PDFShowActivity;
import com.mobile.translator.ui.PhotoTranslationActivity;
import com.mobile.translator.ui.document.DocTestSupport;
import com.snap.hi.translator.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import host.servers.LocalServersRule;

import java.io.File;
import java.nio.file.Files;

/** Job 7: a picked PDF in the carousel, translate a page, print, show a saved PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTranslationTest {
    /**
     * Started once for the whole class; the translation test recognises and translates text
     * through these local servers.
     */
    @ClassRule
    public static final LocalServersRule servers = new LocalServersRule();

    @org.junit.After
    public void tearDown() {
        DocTestSupport.closeAll();
    }

    /** Records the print job instead of handing it to a print spooler, which the host lacks. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static fields, so they hold the job from the most recent `print` call until another one
         * replaces them.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        /**
         * Only stores the job name and adapter, so no print is carried out until the test drives
         * the adapter.
         */
        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            return null;
        }
    }

    /**
     * Writes a three-page PDF with red, green and blue pages. The `false` flag is the one the
     * locked-file test sets to `true`.
     */
    private static File threePages() throws Exception {
        return pdf(new File(RuntimeEnvironment.getApplication().getFilesDir(), "three.pdf"), false, Color.RED, Color.GREEN, Color.BLUE);
    }

    /**
     * The file is passed as a `Uri` extra under `pdfFilePath`, the same form the picker result is
     * given in on Home.
     */
    private static PdfTranslationActivity open(File pdf) {
        Intent intent = new Intent().putExtra("pdfFilePath", Uri.fromFile(pdf));
        return DocTestSupport.open(PdfTranslationActivity.class, intent);
    }

    /**
     * Waits until the adapter has cached a rendered file for that position, then decodes the file
     * from disk.
     */
    private static Bitmap cachedPage(PdfTranslationActivity activity, int position) {
        waitFor("page " + position + " rendered", () -> activity.pageAdapter.cachedPages.get(position) != null);
        return BitmapFactory.decodeFile(activity.pageAdapter.cachedPages.get(position).getAbsolutePath());
    }

    /** The text as the screen shows it: "" while the view is not laid out wide enough for it. */
    private static String shown(TextView view) {
        // Room is the view width minus both total paddings. Text is reported as shown only if its
        // unwrapped width, rounded up, fits that room. For example, width 100 with paddings of 10
        // and 10 leaves 80, so text 30.2 pixels wide (31 after rounding) counts as shown. A view
        // with width 0 before layout yields "", so polling continues until the view is laid out.
        int room = view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
        return room >= Math.ceil(Layout.getDesiredWidth(view.getText(), view.getPaint())) ? view.getText().toString() : "";
    }

    @Test
    public void pdfPickedOnHomeRendersInTheCarouselAndTheCentredPageGoesToTranslation() throws Exception {
        File pdf = threePages();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = DocTestSupport.open(HomeActivity.class, null);
        // Reading external storage is granted first, so the PDF button goes straight to a chooser
        // instead of a permission request.
        click(home.findViewById(R.id.fl_pick_pdf));
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        PdfTranslationActivity activity = DocTestSupport.open(PdfTranslationActivity.class, nextStarted(home, PdfTranslationActivity.class));
        RecyclerView list = activity.findViewById(R.id.rcPdfList);
        assertEquals(3, list.getAdapter().getItemCount());
        Bitmap first = cachedPage(activity, 0);
        // The first page is cached at 595 pixels wide, red at its centre and white near its
        // corner.
        assertEquals(595, first.getWidth());
        assertTrue(near(first.getPixel(first.getWidth() / 2, first.getHeight() / 2), Color.RED, 10));
        assertTrue(near(first.getPixel(10, 10), Color.WHITE, 10));
        TextView indicator = activity.findViewById(R.id.etSelectSheet);
        waitFor("indicator 1/3", () -> "1/3".equals(shown(indicator)));

        // Pressing Previous on the first page keeps the centre at position 0 instead of wrapping
        // around.
        click(activity.findViewById(R.id.btnPreviousPage));
        assertEquals(0, activity.layoutManager.getCenterItemPosition());
        click(activity.findViewById(R.id.btnNextPage));
        waitFor("indicator 2/3", () -> "2/3".equals(shown(indicator)));
        Bitmap second = cachedPage(activity, 1);
        assertTrue(near(second.getPixel(second.getWidth() / 2, second.getHeight() / 2), Color.GREEN, 10));

        // The translation screen gets the cached image of the centred page, here position 1, along
        // with `EXTRA_INTENT_FROM` set to 1.
        click(activity.findViewById(R.id.btnTranslatePdf));
        Intent translate = nextStarted(activity, PhotoTranslationActivity.class);
        assertEquals(activity.pageAdapter.cachedPages.get(1).getAbsolutePath(), translate.getStringExtra("CROP_IMAGE_EXTRA_SOURCE"));
        assertEquals(1, translate.getIntExtra("EXTRA_INTENT_FROM", 0));

        // the page is recognised and translated through the local Vision and translate servers
        LanguagePrefs.setTargetLanguage(RuntimeEnvironment.getApplication(), "es");
        PhotoTranslationActivity photo = DocTestSupport.open(PhotoTranslationActivity.class, translate);
        waitFor("page image shown", () -> photo.cropImageView.getCroppedImage() != null);
        click(photo.findViewById(R.id.btn_pic_translate));
        waitFor("translation", () -> photo.targetTextView.getText().length() > 0);
        assertTrue(photo.sourceEditText.getText().toString(), photo.sourceEditText.getText().toString().contains("RED HOUSE"));
        assertTrue(photo.targetTextView.getText().toString(), photo.targetTextView.getText().toString().contains("ROJA"));
    }

    /**
     * Both an encrypted file and bytes that are not a PDF make the activity finish as soon as it
     * opens.
     */
    @Test
    public void encryptedOrBrokenPdfIsRefused() throws Exception {
        File encrypted = pdf(new File(RuntimeEnvironment.getApplication().getFilesDir(), "locked.pdf"), true, Color.RED);
        assertTrue(open(encrypted).isFinishing());
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.pdf");
        Files.write(broken.toPath(), "not a pdf".getBytes());
        assertTrue(open(broken).isFinishing());
    }

    /**
     * Print must name the job "Print Job" and hand over an adapter whose layout names the document
     * after the file without `.pdf`, whose write copies the file unchanged and reports all pages,
     * and which reports a failure naming the file once the file is gone.
     */
    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printHandsThePdfToAPrintJobThatWritesItUnchanged() throws Exception {
        File pdf = threePages();
        PdfTranslationActivity activity = open(pdf);
        click(activity.findViewById(R.id.btn_print));
        assertEquals("Print Job", RecordingPrintManager.jobName);

        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // Layout is called with no previous attributes and no extras, the way a spooler would
        // first call it.
        RecordingPrintManager.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                        info[0] = i;
                    }
                }, null);
        assertEquals("three", info[0].getName());
        File sink = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spool.pdf");
        PageRange[][] written = new PageRange[1][];
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(sink, ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE)) {
            RecordingPrintManager.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            written[0] = pages;
                        }
                    });
        }
        assertArrayEquals(new PageRange[]{PageRange.ALL_PAGES}, written[0]);
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(sink.toPath()));

        // the PDF is gone by the next write: the job is told it failed
        assertTrue(pdf.delete());
        String[] failed = new String[1];
        // No create flag is needed, because the first write already made `spool.pdf`.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(sink, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            RecordingPrintManager.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFailed(CharSequence error) {
                            failed[0] = String.valueOf(error);
                        }
                    });
        }
        assertTrue(failed[0], failed[0] != null && failed[0].contains("three.pdf"));
    }

    /**
     * The 700dp-high qualifier fixes the screen height that the final scroll check depends on. The
     * first PDF is shown with its name in the toolbar and a counter that starts at 1/3.
     */
    @Test
    @Config(qualifiers = "h700dp")
    public void savedPdfOpensWithItsPageCounter() throws Exception {
        File pdf = threePages();
        Intent intent = new Intent().putExtra("pdfUrl", pdf.getAbsolutePath()).putExtra("pdfName", "three.pdf");
        PDFShowActivity activity = DocTestSupport.open(PDFShowActivity.class, intent);
        TextView counter = activity.findViewById(R.id.toolbar_pager);
        waitFor("page counter", () -> "1/3".equals(shown(counter)));
        assertEquals("three.pdf", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        RecyclerView pages = (RecyclerView) ((PDFView) activity.findViewById(R.id.pdfView)).getChildAt(0);
        // The page list inside `PDFView` is measured and laid out by hand at 320 by 400, so that
        // it creates its first child and that child's rendered bitmap can be read.
        pages.measure(0, 0);
        pages.layout(0, 0, 320, 400);
        Bitmap shown = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        assertTrue(near(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2), Color.RED, 10));
        android.widget.LinearLayout banner = activity.findViewById(R.id.group_banner);
        // The banner group must end up with exactly one child.
        waitFor("doc-scan banner shown", () -> banner.getChildCount() == 1);

        // on the 700dp-high screen the list scrolled to its end shows the last page whole under part of the first
        File two = pdf(new File(RuntimeEnvironment.getApplication().getFilesDir(), "two.pdf"), false, Color.RED, Color.GREEN);
        // This PDF is opened without a `pdfName` extra; only its counter is checked.
        PDFShowActivity second = DocTestSupport.open(PDFShowActivity.class, new Intent().putExtra("pdfUrl", two.getAbsolutePath()));
        TextView secondCounter = second.findViewById(R.id.toolbar_pager);
        waitFor("page counter 1/2", () -> "1/2".equals(shown(secondCounter)));
        ((RecyclerView) ((PDFView) second.findViewById(R.id.pdfView)).getChildAt(0)).scrollBy(0, 10_000);
        // Scrolling far past the end must move the counter to the last page, 2/2.
        waitFor("page counter 2/2", () -> "2/2".equals(shown(secondCounter)));
    }
}
