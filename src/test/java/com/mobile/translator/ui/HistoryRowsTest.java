/*
 * Checks the history list on the home screen for six rows of different kinds: a text translation,
 * a translated PDF, three type-5 documents and an album photo. A tap on each row opens the
 * matching screen, and the row popup copies, shares, favours, renames and deletes. setUp writes a
 * small JPEG and PDF files, then saves the rows oldest first, so the newest-first list puts them
 * at the positions noted beside each save. Each test starts its own HomeActivity, drives rows
 * after forcing a layout, and reads started intents, popups, dialogs, toasts, files and LitePal
 * rows. Asynchronous loads and writes are polled with UiWait.until.
 */
package com.mobile.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.dialog.ItemActionPopup;
import app.document.util.DocumentUtils;
import app.history.HistoryPopupCallback;
import app.util.AppUtils;
import app.ui.adapter.HistoryAdapter;

import com.mobile.translator.bean.HistoryBean;
import com.mobile.translator.framework.model.FavorBean;
import com.snap.hi.translator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** History rows: a tap opens each kind of item; the row popup copies, shares, favours, renames and deletes. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRowsTest {
    private Application app;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * A 20x20 JPEG in the cache dir, used both as the album row's image and as the single-page
     * document.
     */
    private File image;
    /**
     * An empty report.pdf in the download dir, the file that the rename and delete tests move or
     * remove.
     */
    private File pdf;

    /**
     * Saves a type-5 document row. docType picks what a tap opens: 1 a single page preview, 2 a
     * zip preview, 3 the PDF viewer, as the tap test asserts.
     */
    static HistoryBean doc(int docType, String docPath, String resourcePath) {
        HistoryBean bean = new HistoryBean();
        bean.setType(5);
        bean.setDocType(docType);
        bean.setDocPath(docPath);
        bean.setResourcePath(resourcePath);
        bean.setDate(System.currentTimeMillis());
        bean.save();
        return bean;
    }

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        image = new File(app.getCacheDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Besides report.pdf, an empty taken.pdf is created so that renaming to "taken" collides
        // with an existing name.
        File dir = new File(DocumentUtils.getCityDownloadDir(app));
        dir.mkdirs();
        pdf = new File(dir, "report.pdf");
        new FileOutputStream(pdf).close();
        new FileOutputStream(new File(dir, "taken.pdf")).close();
        HistoryBean album = HomeActivityTest.save(0, "street sign", "xx", "xx");  // row 5
        album.setImgUrl(image.getAbsolutePath());
        album.save();
        doc(3, pdf.getAbsolutePath(), null);                                   // row 4
        // pages.zip itself is never created; the tap test only checks which screen is asked for.
        doc(2, new File(dir, "pages.zip").getAbsolutePath(), app.getCacheDir().getAbsolutePath()); // row 3
        doc(1, image.getAbsolutePath(), null);                                 // row 2
        // A translated-PDF row has no source or target text, only its name and file path.
        HistoryBean pdfRow = HomeActivityTest.save(2, null, null, "report.pdf"); // row 1
        pdfRow.setPdfUrl(pdf.getAbsolutePath());
        pdfRow.save();
        HomeActivityTest.save(1, "good morning", "buenos días", "xx");          // row 0
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // The home screen loads history after setup, so the test waits for all six rows.
        UiWait.until(() -> home.historyFragment.historyList.size() == 6);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * The exact 4000 px height leaves room for all six rows to get view holders; the tap and popup
     * helpers rely on that.
     */
    View row(int position) {
        RecyclerView list = home.findViewById(R.id.his_recycle);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    Intent tap(int position) {
        // lastClickTime is reset before every tap so that taps in quick succession within one test
        // each register.
        AppUtils.lastClickTime = 0;
        row(position).performClick();
        // Null when the tap started no activity.
        return shadowOf(home).getNextStartedActivity();
    }

    ItemActionPopup popup(int position, int moreId) {
        row(position).findViewById(moreId).performClick();
        // The popup is shown through the application's window, so the application's shadow reports
        // it.
        ItemActionPopup popup = (ItemActionPopup) shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void aTapOpensEachKindOfItem() {
        Intent text = tap(0);
        assertEquals(PhotoTranslationActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("buenos días", text.getStringExtra("target_text"));
        // The translated PDF row is at position 1.
        assertNull(tap(1)); // a translated PDF row opens nothing
        Intent single = tap(2);
        assertEquals(PhotoPreviewActivity.class.getName(), single.getComponent().getClassName());
        assertEquals(image.getAbsolutePath(), single.getStringExtra("resourcePath"));
        // The preview is built with the tap's own intent to check that it stays open for an
        // existing single image.
        ActivityController<PhotoPreviewActivity> preview = Robolectric.buildActivity(PhotoPreviewActivity.class, single).setup();
        assertFalse(preview.get().isFinishing()); // the single page shows
        preview.destroy();
        assertEquals(ZipPreviewActivity.class.getName(), tap(3).getComponent().getClassName());
        Intent shown = tap(4);
        assertEquals(PDFShowActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("report.pdf", shown.getStringExtra("pdfName"));
        Intent album = tap(5);
        assertEquals(PhotoTranslationActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(image.getAbsolutePath(), album.getStringExtra("img_url"));
    }

    @Test
    public void popupCopiesSharesAndFavoursATranslation() {
        // Copy puts source and target on the clipboard joined by a newline.
        popup(0, R.id.item_camera_more).contentView.findViewById(R.id.pop_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("good morning\nbuenos días", clipboard.getText().toString());

        // Share starts a chooser, and the text sits in the wrapped intent's EXTRA_TEXT.
        popup(0, R.id.item_camera_more).contentView.findViewById(R.id.pop_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals("good morning\nbuenos días", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Favour toggles. The first click adds a favourite and the second removes it, both written
        // asynchronously.
        popup(0, R.id.item_camera_more).contentView.findViewById(R.id.pop_favor).performClick();
        UiWait.until(() -> DocumentUtils.isCollected("es", "good morning"));
        popup(0, R.id.item_camera_more).contentView.findViewById(R.id.pop_favor).performClick(); // again: removed
        UiWait.until(() -> LitePal.findFirst(FavorBean.class) == null);
    }

    /**
     * Opens the PDF row's popup, chooses rename, types the name and presses the positive button.
     */
    AlertDialog rename(String name) {
        popup(1, R.id.item_pdf_more).contentView.findViewById(R.id.pop_rename).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.pdf_rename_et)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle the click never reaches the rename code and no toast or file change
        // can be seen.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the dialog hands the click on through its handler
        return dialog;
    }

    /** The text of the latest toast (Toasty styles it with its own text view). */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        // For a plain toast, or when none was shown, the shadow's recorded text is used.
        return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void renameRefusesEmptyAndTakenNamesThenRenamesFileAndRow() {
        // A whitespace-only name gets the empty-name toast.
        rename("  ");
        assertEquals(app.getString(R.string.pop_rename_empty), toast());
        // "taken" would become taken.pdf, which setUp created, so the repetition toast shows and
        // report.pdf is left in place.
        rename("taken");
        assertEquals(app.getString(R.string.pop_rename_repetition), toast());
        assertTrue(pdf.exists());
        // The extension is added to the typed name: "final" becomes final.pdf. The file moves and
        // the row's name and path follow.
        rename("final");
        assertFalse(pdf.exists());
        File renamed = new File(pdf.getParentFile(), "final.pdf");
        assertTrue(renamed.exists());
        // The row is re-read from the database by the id of list position 1, so the assertions see
        // what was stored.
        HistoryBean row = LitePal.find(HistoryBean.class, home.historyFragment.historyList.get(1).getId());
        assertEquals("final.pdf", row.getPdfName());
        assertEquals(renamed.getAbsolutePath(), row.getPdfUrl());
    }

    @Test
    public void deleteRemovesTheRowAndItsFile() {
        ItemActionPopup popup = popup(1, R.id.item_pdf_more);
        // A PDF row has no text to copy, so its popup hides the copy entry.
        assertEquals(View.GONE, popup.contentView.findViewById(R.id.pop_copy).getVisibility());
        popup.contentView.findViewById(R.id.pop_delete).performClick();
        // Delete is asynchronous. Six rows become five in the list and in the database, and
        // report.pdf is removed from disk.
        UiWait.until(() -> home.historyFragment.historyList.size() == 5);
        assertFalse(pdf.exists());
        assertEquals(5, LitePal.order("id desc").find(HistoryBean.class).size());
    }

    @Test
    public void searchFindsARowByItsOneFilledTextAndAnEmptyQueryBringsBackEveryRow() {
        home.findViewById(R.id.main_search).performClick();
        ((EditText) home.findViewById(R.id.search_content)).setText("REPORT"); // a PDF row has a name only
        UiWait.until(() -> home.historyFragment.historyList.size() == 1);
        assertEquals("report.pdf", home.historyFragment.historyList.get(0).getPdfName());

        // A separate adapter is filtered directly to see the reported counts. Its starting list is
        // every row, newest first.
        HistoryAdapter adapter = new HistoryAdapter(new ArrayList<>(LitePal.order("id desc").find(HistoryBean.class))); // refreshSource as it starts
        int[] shown = {-1};
        adapter.getFilter().filter("good", count -> shown[0] = count);
        // Only "good morning" contains "good".
        UiWait.until(() -> shown[0] == 1);
        // Reset so the wait below sees the second filter's callback and not the first one's.
        shown[0] = -1;
        adapter.getFilter().filter("", count -> shown[0] = count); // the search is cleared
        UiWait.until(() -> shown[0] >= 0);
        // Clearing the query restores all six rows to the adapter's items.
        assertEquals(6, adapter.items.size());
    }
}
