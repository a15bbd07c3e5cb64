/*
 * Robolectric tests for the saved-pages flow: the DocumentResultActivity grid, the
 * DocPreviewActivity pager and DocPreviewEditActivity re-editing. Each test seeds pages with
 * savePage, which writes files and DocPageModel rows, then opens screens through
 * DocTestSupport.open and drives them with clicks. It checks the share intents, the exported PDF
 * and zip files (read back with PDFBox and ZipFile), HistoryBean rows by docType, and the files
 * left on disk. Screens opened in a test are all destroyed in tearDown, so the grid and the
 * preview can stay open together within one test.
 */
package com.mobile.translator.ui.document;

import static com.mobile.translator.ui.document.DocTestSupport.click;
import static com.mobile.translator.ui.document.DocTestSupport.nextStarted;
import static com.mobile.translator.ui.document.DocTestSupport.savePage;
import static com.mobile.translator.ui.document.DocTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.document.util.DocumentUtils;
import app.util.AppUtils;
import app.model.PhotoStyle;
import app.ui.dialog.SavingProgressDialog;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.mobile.translator.bean.HistoryBean;
import com.mobile.translator.model.DocPageModel;
import com.snap.hi.translator.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

/** Job 6: pages grid with drag, export (PDF, zip) and share, auto-save on leave, preview, remove, re-edit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentPagesTest {

    /**
     * Runs after every test, including failed ones, so no screen from one test remains for the
     * next.
     */
    @org.junit.After
    public void tearDown() {
        DocTestSupport.closeAll();
    }

    /**
     * The grid loads its pages off the main thread, so it waits for the expected count. The
     * explicit measure and 320×1000 layout create the view holders the tests look up by position.
     */
    private static DocumentResultActivity openGrid(int pages) {
        DocumentResultActivity grid = DocTestSupport.open(DocumentResultActivity.class, null);
        waitFor("pages listed", () -> grid.adapter.getItemCount() == pages);
        RecyclerView rv = grid.findViewById(R.id.rv_document);
        rv.measure(0, 0);
        rv.layout(0, 0, 320, 1000);
        return grid;
    }

    /**
     * Export opens the sheet tagged "tag_share"; the format button is then clicked inside that
     * sheet's dialog.
     */
    private static void share(androidx.fragment.app.FragmentActivity grid, int buttonId) {
        click(grid.findViewById(R.id.btn_export));
        DialogFragment sheet = (DialogFragment) grid.getSupportFragmentManager().findFragmentByTag("tag_share");
        sheet.getDialog().findViewById(buttonId).performClick();
    }

    /**
     * Waits for the chooser and unwraps the send intent's stream URI. The URI's last path segment
     * is taken as the file name inside the folder the caller gives.
     */
    private static File sharedFile(DocumentResultActivity grid, File dir) {
        Intent[] chooser = new Intent[1];
        waitFor("share chooser", () -> (chooser[0] = shadowOf(grid).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Uri stream = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.snap.hi.translator.provider", stream.getAuthority());
        return new File(dir, stream.getLastPathSegment());
    }

    /**
     * Renders the page at half scale and samples at 22% of its width and 9% of its height. That
     * point is inside the mark drawn by page (x 1/8–1/3, y 1/20–1/8) when the page image fills the
     * PDF page.
     */
    private static int pdfPageMark(File pdf, int page) throws Exception {
        try (PDDocument doc = PDDocument.load(pdf)) {
            BufferedImage image = new PDFRenderer(doc).renderImage(page, 0.5f);
            return image.getRGB((int) (image.getWidth() * 0.22), (int) (image.getHeight() * 0.09));
        }
    }

    private static int pdfPages(File pdf) throws Exception {
        try (PDDocument doc = PDDocument.load(pdf)) {
            return doc.getNumberOfPages();
        }
    }

    /**
     * In these tests docType 3 goes with PDF exports, 2 with zips and 1 with a single shared
     * image.
     */
    private static List<HistoryBean> history(int docType) {
        List<HistoryBean> rows = LitePal.where("docType = ?", String.valueOf(docType)).find(HistoryBean.class);
        return rows;
    }

    @Test
    public void reorderedPagesExportAsPdfAndZipAndAreShared() throws Exception {
        // A red page a and a blue page b, so the export order can be read from colours.
        savePage("a", Color.RED, PhotoStyle.COLOR, 0, null);
        savePage("b", Color.BLUE, PhotoStyle.COLOR, 0, null);
        DocumentResultActivity grid = openGrid(2);
        RecyclerView rv = grid.findViewById(R.id.rv_document);
        // Page numbers are shown with two digits, starting at 01.
        assertEquals("01", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_page_number)).getText().toString());

        // what ItemTouchHelper does when the first card is dragged onto the second
        ItemDragAndSwipeCallback drag = new ItemDragAndSwipeCallback(grid.adapter);
        // These holders exist because openGrid laid the list out.
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0), second = rv.findViewHolderForAdapterPosition(1);
        // onMove then onMoved, in the order ItemTouchHelper calls them. Afterwards the list starts
        // with page b.
        assertTrue(drag.onMove(rv, first, second));
        drag.onMoved(rv, first, 0, second, 1, 0, 0);
        assertTrue(grid.pages.get(0).getFile().endsWith("page_b.jpg"));

        // The PDF follows the new order, blue page first then red, and is recorded as a docType 3
        // history row.
        share(grid, R.id.btn_pdf);
        File pdf = sharedFile(grid, DocumentUtils.getPdfDir());
        assertEquals(2, pdfPages(pdf));
        assertTrue(DocTestSupport.near(pdfPageMark(pdf, 0), Color.BLUE, 60));
        assertTrue(DocTestSupport.near(pdfPageMark(pdf, 1), Color.RED, 60));
        waitFor("pdf history row", () -> history(3).size() == 1);

        // Two pages shared as images become a zip with two entries. The history row points at a
        // folder holding two copies, and the grid is marked as exported.
        share(grid, R.id.btn_png);
        File zip = sharedFile(grid, DocumentUtils.getDocZipDir());
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals(2, z.size());
        }
        waitFor("zip history row", () -> history(2).size() == 1);
        File copies = new File(history(2).get(0).getResourcePath());
        assertEquals(2, copies.listFiles().length);
        assertTrue(grid.exported);
    }

    @Test
    public void aSinglePageIsSharedAsItsImage() throws Exception {
        savePage("a", Color.RED, PhotoStyle.COLOR, 0, null);
        DocumentResultActivity grid = openGrid(1);
        share(grid, R.id.btn_png);
        Intent[] chooser = new Intent[1];
        waitFor("share chooser", () -> (chooser[0] = shadowOf(grid).getNextStartedActivity()) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("page_a.jpg", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        waitFor("image history row", () -> history(1).size() == 1);
        assertTrue(new File(history(1).get(0).getDocPath()).getParent().endsWith("doc_single"));
    }

    @Test
    public void leavingWithoutExportSavesAPdfToHistoryAndClearsThePages() throws Exception {
        savePage("a", Color.RED, PhotoStyle.COLOR, 0, null);
        savePage("b", Color.BLUE, PhotoStyle.COLOR, 0, null);
        DocumentResultActivity grid = openGrid(2);

        // Back without an export shows the saving dialog, writes a two-page PDF into history, then
        // deletes the page rows and the page files.
        grid.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SavingProgressDialog);
        waitFor("left", grid::isFinishing);
        waitFor("history row", () -> history(3).size() == 1);
        assertEquals(2, pdfPages(new File(history(3).get(0).getDocPath())));
        assertEquals(0, DocTestSupport.pageCount());
        assertEquals(0, DocumentUtils.getDocumentPageDir().listFiles().length);
    }

    @Test
    public void previewRemovesPagesAndAsksBeforeTheLastOne() throws Exception {
        savePage("a", Color.RED, PhotoStyle.COLOR, 0, null);
        savePage("b", Color.BLUE, PhotoStyle.COLOR, 0, null);
        DocumentResultActivity grid = openGrid(2);
        // Tapping the second card opens the preview on it, and the label counts from 1, so it
        // reads 2/2.
        rv(grid).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = nextStarted(grid, DocPreviewActivity.class);
        DocPreviewActivity preview = DocTestSupport.open(DocPreviewActivity.class, open);
        TextView label = preview.findViewById(R.id.tv_page_id);
        assertEquals("2/2", label.getText().toString());

        // With two pages, remove works with no confirmation: the page's file is deleted, the label
        // becomes 1/1, and the grid, still open, reloads to one item.
        String removedFile = preview.pages.get(1).page.getFile();
        click(preview.findViewById(R.id.btn_remove));
        assertEquals("1/1", label.getText().toString());
        assertEquals(1, DocTestSupport.pageCount());
        assertFalse(new File(removedFile).exists());
        waitFor("grid reloaded", () -> grid.adapter.getItemCount() == 1);

        // The last page is not removed at once. The "tag_del" dialog appears and the row stays
        // until its delete button is pressed.
        click(preview.findViewById(R.id.btn_remove));
        DialogFragment confirm = (DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("tag_del");
        assertNotNull(confirm);
        assertEquals(1, DocTestSupport.pageCount());
        confirm.getDialog().findViewById(R.id.btn_delete).performClick();
        assertEquals(0, DocTestSupport.pageCount());
        waitFor("grid emptied", () -> grid.adapter.getItemCount() == 0);

        // the emptied pager: remove and crop do nothing
        click(preview.findViewById(R.id.btn_remove));
        // With no pages left, neither remove nor crop starts anything.
        click(preview.findViewById(R.id.btn_crop));
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void previewSharesTheRemainingPageAndSurvivesAFailedPdf() throws Exception {
        savePage("a", Color.RED, PhotoStyle.COLOR, 0, null);
        savePage("b", Color.BLUE, PhotoStyle.COLOR, 0, null);
        // Opened with no intent, the preview starts on the first page, so this remove leaves only
        // page b.
        DocPreviewActivity preview = DocTestSupport.open(DocPreviewActivity.class, null);
        click(preview.findViewById(R.id.btn_remove));

        share(preview, R.id.btn_png);
        Intent[] chooser = new Intent[1];
        waitFor("share chooser", () -> (chooser[0] = shadowOf(preview).getNextStartedActivity()) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("page_b.jpg", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // a plain file where the PDF folder should be: the PDF cannot be created
        File pdfDir = DocumentUtils.getPdfDir();
        // delete() only works on an empty folder, so this also checks that no PDF was left there
        // before a file takes the folder's place.
        assertTrue(pdfDir.delete() && pdfDir.createNewFile());
        share(preview, R.id.btn_pdf);
        // The failed export still closes the loading dialog and starts no chooser.
        waitFor("loading closed", () -> !preview.loadingDialog.isShowing());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    private static RecyclerView rv(DocumentResultActivity grid) {
        return grid.findViewById(R.id.rv_document);
    }

    @Test
    public void reEditRestoresFilterCornersAndRotationAndSavesThePageAgain() throws Exception {
        // A large page with a 1000×1200 crop box, saved grayscale and turned 90 degrees, so
        // restoring and re-saving can be checked.
        Bitmap big = DocTestSupport.page(1200, 1600, Color.GREEN);
        File raw = DocTestSupport.save(big, new File(DocumentUtils.getDocumentRawDir(), "raw_big.jpg"));
        File oldPage = DocTestSupport.save(big, new File(DocumentUtils.getDocumentPageDir(), "page_big.jpg"));
        Point[] corners = {new Point(100, 100), new Point(1100, 100), new Point(1100, 1300), new Point(100, 1300)};
        DocumentUtils.saveDocPage(raw.getAbsolutePath(), oldPage.getAbsolutePath(), PhotoStyle.GRAY_SCALE, 90, corners);
        DocPreviewActivity preview = DocTestSupport.open(DocPreviewActivity.class, null);

        click(preview.findViewById(R.id.btn_crop));
        Intent open = nextStarted(preview, DocPreviewEditActivity.class);
        DocPreviewEditActivity edit = DocTestSupport.open(DocPreviewEditActivity.class, open);
        // The page image and the rotation load after the screen opens, so the test waits for both.
        waitFor("page restored", () -> edit.cropImageView.getDrawable() != null && edit.rotation == 90f);
        assertTrue(edit.grayScaleButton.isSelected());
        // The saved corners come back unchanged, here the third one at (1100, 1300).
        assertEquals(corners[2], edit.cropImageView.getCropPoints()[2]);
        // the turned page is fitted to the view from the image as shown (not from its raw pixel size)
        assertTrue("scale " + edit.cropImageView.getScaleX(), edit.cropImageView.getScaleX() > 1f);

        click(edit.findViewById(R.id.btn_save));
        // Saving again writes a new page file, so the row's path changes and the old file is
        // deleted.
        waitFor("page saved again", () -> !LitePal.findFirst(DocPageModel.class).getFile().equals(oldPage.getAbsolutePath()));
        DocPageModel saved = LitePal.findFirst(DocPageModel.class);
        assertFalse(oldPage.exists());
        Bitmap page = BitmapFactory.decodeFile(saved.getFile());
        // The 1000-wide by 1200-tall crop, turned 90 degrees, gives a page 1200 wide and 1000
        // high.
        assertEquals(1200, page.getWidth());
        assertEquals(1000, page.getHeight());
        assertEquals(90f, saved.getRotateDegree(), 0f);
        waitFor("preview redrawn", () -> preview.pages.get(0).page.getFile().equals(saved.getFile()));
        assertTrue(edit.isFinishing());
        // The preference key_vision_free_used reads 1 after this one save.
        assertEquals(1, AppUtils.getPrefInt("key_vision_free_used"));
    }
}
