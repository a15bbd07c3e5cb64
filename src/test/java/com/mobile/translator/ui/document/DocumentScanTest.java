/*
 * Robolectric tests that walk the document-scan screens the way a user would: adding a page,
 * editing it in the editor and viewing it in the result grid. Each step clicks a button, takes the
 * intent the screen started through `nextStarted`, and opens the next screen with that intent. The
 * tests share three pieces of state: the `camera.picture` system property, which makes the camera
 * return a saved image file; the LitePal table of `DocPageModel` rows; and the
 * `key_vision_free_used` preference. Loading, filtering, saving and exporting finish off the test
 * thread, so results are awaited with `waitFor` rather than read right after a click.
 */
package com.mobile.translator.ui.document;

import static com.mobile.translator.ui.document.DocTestSupport.click;
import static com.mobile.translator.ui.document.DocTestSupport.nextStarted;
import static com.mobile.translator.ui.document.DocTestSupport.page;
import static com.mobile.translator.ui.document.DocTestSupport.save;
import static com.mobile.translator.ui.document.DocTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import app.ad.event.RewardEarnedEvent;
import app.document.util.DocumentUtils;
import app.util.AppUtils;
import app.model.PhotoStyle;

import com.mobile.translator.bean.HistoryBean;
import com.mobile.translator.event.DocPageChangedEvent;
import com.mobile.translator.model.DocPageModel;
import com.mobile.translator.ui.HomeActivity;
import com.mobile.translator.ui.OcrActivity;
import com.snap.hi.translator.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Job 6: add a page, crop / filter / rotate / save it, the free-use limit, the grid's reload, exports that fail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentScanTest {

    /**
     * Runs after every test so that no later test sees a stale camera image or a screen left open
     * by this one.
     */
    @After
    public void tearDown() {
        System.clearProperty("camera.picture");
        DocTestSupport.closeAll();
    }

    /**
     * The source picture is 400 wide by 300 high, so an editor page that arrives 300 by 400 shows
     * that the camera path turns it upright. The album path must start a pick intent without
     * asking for any permission.
     */
    @Test
    public void addPageByCameraTurnsItUprightAndByAlbumWithoutPermission() throws Exception {
        File shot = save(page(400, 300, Color.RED), new File(DocumentUtils.getTempDir(org.robolectric.RuntimeEnvironment.getApplication()), "shot.jpg"));
        System.setProperty("camera.picture", shot.getAbsolutePath());
        DocPageAddActivity add = DocTestSupport.open(DocPageAddActivity.class, null);

        // The flash button cycles through three states: two clicks from 0 give 2, and a third
        // wraps back to 0.
        click(add.findViewById(R.id.btn_flash));
        click(add.findViewById(R.id.btn_flash));
        assertEquals(2, add.flashIndex);
        click(add.findViewById(R.id.btn_flash));
        assertEquals(0, add.flashIndex);

        // The camera result goes to the editor as a file path under the document raw folder, with
        // width and height swapped from the 400×300 source.
        click(add.findViewById(R.id.btn_camera));
        String raw = nextStarted(add, DocumentEditActivity.class).getStringExtra("key_raw_path");
        Bitmap upright = BitmapFactory.decodeFile(raw);
        assertEquals(300, upright.getWidth());
        assertEquals(400, upright.getHeight());
        assertTrue(raw.startsWith(DocumentUtils.getDocumentRawDir().getAbsolutePath()));

        // A fresh add screen is opened for the album path, because the first one has already
        // handed off to the editor.
        add = DocTestSupport.open(DocPageAddActivity.class, null);
        click(add.findViewById(R.id.btn_album));
        assertNull(shadowOf(add).getLastRequestedPermission());
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file is copied byte for byte to `img_pick.jpg`, and the add screen finishes
        // once it has handed the copy to the editor.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        String picked = nextStarted(add, DocumentEditActivity.class).getStringExtra("key_raw_path");
        assertTrue(picked.endsWith("img_pick.jpg"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(new File(picked).toPath())));
        assertTrue(add.isFinishing());
    }

    /**
     * Covers the full route from Home through the OCR screen's document tab to the editor, then
     * the grid, then back through "continue" to add a second page, which must join the first in
     * the same grid.
     */
    @Test
    public void homeCameraDocTabOpensTheEditorAndTheGridAddsMorePages() throws Exception {
        File shot = save(page(300, 400, Color.BLUE), new File(DocumentUtils.getTempDir(org.robolectric.RuntimeEnvironment.getApplication()), "doc.jpg"));
        System.setProperty("camera.picture", shot.getAbsolutePath());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        HomeActivity home = DocTestSupport.open(HomeActivity.class, null);
        click(home.findViewById(R.id.main_camera));
        OcrActivity ocr = DocTestSupport.open(OcrActivity.class, nextStarted(home, OcrActivity.class));
        click(ocr.findViewById(R.id.camera_doc_btn));
        click(ocr.findViewById(R.id.btn_camera));
        DocumentEditActivity edit = openEditor(new File(nextStarted(ocr, DocumentEditActivity.class).getStringExtra("key_raw_path")));

        click(edit.findViewById(R.id.btn_save));
        // The grid is built with its own controller, not through `DocTestSupport.open`, so that it
        // can receive the second editor's intent later and be shut down by hand at the end.
        ActivityController<DocumentResultActivity> gridScreen = Robolectric.buildActivity(DocumentResultActivity.class, nextStarted(edit, DocumentResultActivity.class)).setup();
        DocumentResultActivity grid = gridScreen.get();
        waitFor("page in the grid", () -> grid.adapter.getItemCount() == 1);
        click(grid.findViewById(R.id.btn_continue));
        DocPageAddActivity add = DocTestSupport.open(DocPageAddActivity.class, nextStarted(grid, DocPageAddActivity.class));
        click(add.findViewById(R.id.btn_camera));
        DocumentEditActivity second = openEditor(new File(nextStarted(add, DocumentEditActivity.class).getStringExtra("key_raw_path")));
        click(second.findViewById(R.id.btn_save));
        // singleTask: the editor's start brings the open grid to the front with the new intent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, grid.getPackageManager().getActivityInfo(grid.getComponentName(), 0).launchMode);
        // With `singleTask`, the second save reuses the open grid: its intent is delivered through
        // `newIntent` instead of building a second grid, and the adapter must then reload to two
        // items.
        gridScreen.newIntent(nextStarted(second, DocumentResultActivity.class));
        waitFor("both pages in the grid", () -> grid.adapter.getItemCount() == 2);
        // This controller was made directly, so the test itself takes the grid through pause, stop
        // and destroy.
        gridScreen.pause().stop().destroy();
    }

    /**
     * Returns the bitmap the crop view currently draws. Each filter swaps in a new bitmap object,
     * so an identity comparison shows whether a filter has landed.
     */
    private static Bitmap shown(DocumentEditActivity edit) {
        return ((BitmapDrawable) edit.cropImageView.getDrawable()).getBitmap();
    }

    /**
     * Waits for both the drawable and the crop points, because the editor loads the page and
     * detects its corners asynchronously, and later steps use both.
     */
    static DocumentEditActivity openEditor(File raw) {
        Intent intent = new Intent().putExtra("key_raw_path", raw.getAbsolutePath());
        DocumentEditActivity edit = DocTestSupport.open(DocumentEditActivity.class, intent);
        waitFor("page loaded", () -> edit.cropImageView.getDrawable() != null && edit.cropImageView.getCropPoints() != null);
        return edit;
    }

    /**
     * Keeps the bitmap shown before the click and waits until a different instance appears. A
     * filter that left the same bitmap object in place would make this wait time out.
     */
    private static Bitmap filter(DocumentEditActivity edit, int buttonId) {
        Bitmap before = shown(edit);
        click(edit.findViewById(buttonId));
        waitFor("filter applied", () -> shown(edit) != before);
        return shown(edit);
    }

    /**
     * Runs one page through every filter, then a crop and a rotation, and checks what is saved.
     * The crop corners (30,10) to (230,340) span 200 by 330 pixels, and after the 270° turn the
     * saved image is 330 wide and 200 high.
     */
    @Test
    public void filtersCropRotateAndSaveThePage() throws Exception {
        File raw = save(page(300, 400, Color.RED), new File(DocumentUtils.getDocumentRawDir(), "raw_1.jpg"));
        Bitmap original = BitmapFactory.decodeFile(raw.getAbsolutePath());
        DocumentEditActivity edit = openEditor(raw);

        // colour (the first view): the grey paper is lifted to white, the text stays dark
        Bitmap colour = shown(edit);
        assertEquals(original.getWidth(), colour.getWidth());
        // The sample point near the bottom left is grey paper in the source (red below 225); the
        // colour filter lifts it to within 20 of white, while the sample at (150,68) stays dark.
        assertTrue(Color.red(original.getPixel(20, 390)) < 225);
        assertTrue(DocTestSupport.near(colour.getPixel(20, 390), Color.WHITE, 20));
        assertTrue(Color.red(colour.getPixel(150, 68)) < 90);

        // Sampling every third pixel in each direction, grey scale must have equal red, green and
        // blue, and its contrast must be stretched so that the darkest sample is below 10 and the
        // lightest above 245.
        Bitmap grey = filter(edit, R.id.ibn_gray_scale);
        int min = 255, max = 0;
        for (int y = 0; y < grey.getHeight(); y += 3) {
            for (int x = 0; x < grey.getWidth(); x += 3) {
                int p = grey.getPixel(x, y);
                assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
                min = Math.min(min, Color.red(p));
                max = Math.max(max, Color.red(p));
            }
        }
        assertTrue("stretched to black and white ends: " + min + ".." + max, min < 10 && max > 245);
        assertTrue(edit.grayScaleButton.isSelected() && !edit.colorButton.isSelected());

        // Alpha is forced to opaque before comparing, so only the RGB values must be exactly black
        // or white.
        Bitmap bw = filter(edit, R.id.ibn_black_white);
        for (int y = 0; y < bw.getHeight(); y += 3) {
            for (int x = 0; x < bw.getWidth(); x += 3) {
                int p = bw.getPixel(x, y) | 0xFF000000;
                assertTrue(p == Color.BLACK || p == Color.WHITE);
            }
        }
        assertEquals(Color.BLACK, bw.getPixel(150, 68) | 0xFF000000);
        assertEquals(Color.WHITE, bw.getPixel(20, 390) | 0xFF000000);

        // The photo style leaves the pixels as decoded: the centre pixel matches the original
        // exactly.
        Bitmap photo = filter(edit, R.id.ibn_photo);
        assertEquals(original.getPixel(150, 200), photo.getPixel(150, 200));

        // The crop is set after the last filter, so the saved filter is PHOTOGRAPH, and a single
        // click on rotate turns the page to 270°.
        edit.cropImageView.setCropPoints(new Point[]{new Point(30, 10), new Point(230, 10), new Point(230, 340), new Point(30, 340)});
        click(edit.findViewById(R.id.tab_doc_rotate));
        assertEquals(270f, edit.rotation, 0f);
        assertEquals(270f, edit.cropImageView.getRotation(), 0f);

        click(edit.findViewById(R.id.btn_save));
        nextStarted(edit, DocumentResultActivity.class);
        List<DocPageModel> pages = LitePal.order("pageId asc").find(DocPageModel.class);
        assertEquals(1, pages.size());
        DocPageModel saved = pages.get(0);
        assertEquals(270f, saved.getRotateDegree(), 0f);
        assertEquals(PhotoStyle.PHOTOGRAPH.code, saved.getColorFilter());
        // The third corner is stored as JSON pairing x and y, so (230,340) becomes
        // `{"first":230,"second":340}`.
        assertEquals("{\"first\":230,\"second\":340}", saved.getPoint3());
        Bitmap pageImage = BitmapFactory.decodeFile(saved.getFile());
        assertEquals(330, pageImage.getWidth());
        assertEquals(200, pageImage.getHeight());
        // turned a quarter counter-clockwise: the red mark (top left of the crop) is now bottom left
        assertTrue(DocTestSupport.near(pageImage.getPixel(25, 170), Color.RED, 60));
        // The use counter goes up only after a successful save, from 0 to 1 here.
        waitFor("use counted", () -> AppUtils.getPrefInt("key_vision_free_used") == 1);
    }

    /**
     * At the limit, saving opens the `tag_limit` dialog and stores nothing. A `RewardEarnedEvent`
     * takes one use back, from 3 to 2, so the next save succeeds and counts back up to 3.
     */
    @Test
    public void saveStopsAtTheFreeUseLimitUntilARewardIsEarned() throws Exception {
        File raw = save(page(300, 400, Color.BLUE), new File(DocumentUtils.getDocumentRawDir(), "raw_2.jpg"));
        AppUtils.putPreference("key_vision_free_used", 3); // settings.json max_free_use_count
        DocumentEditActivity edit = openEditor(raw);

        click(edit.findViewById(R.id.btn_save));
        assertNotNull(edit.getSupportFragmentManager().findFragmentByTag("tag_limit"));
        assertEquals(0, DocTestSupport.pageCount());

        EventBus.getDefault().post(new RewardEarnedEvent());
        assertEquals(2, AppUtils.getPrefInt("key_vision_free_used"));
        click(edit.findViewById(R.id.btn_save));
        waitFor("page saved and counted", () -> AppUtils.getPrefInt("key_vision_free_used") == 3);
        assertEquals(1, DocTestSupport.pageCount());
        // The saved page must point to an image file that actually has content, not just a
        // database row.
        assertFalse(new File(LitePal.findFirst(DocPageModel.class).getFile()).length() == 0);
    }

    /**
     * A `DocPageChangedEvent` makes the grid reload its pages, but the list it draws is replaced
     * only on the main thread. So after half a second the count is still 1, and it reaches 2 only
     * once the test waits.
     */
    @Test
    public void aPageChangeRefillsTheGridsListOnTheMainThread() throws Exception {
        DocTestSupport.savePage("a", Color.RED, PhotoStyle.COLOR, 0, null);
        DocumentResultActivity grid = DocTestSupport.open(DocumentResultActivity.class, null);
        waitFor("page listed", () -> grid.adapter.getItemCount() == 1);
        DocTestSupport.savePage("b", Color.BLUE, PhotoStyle.COLOR, 0, null);
        EventBus.getDefault().post(new DocPageChangedEvent());
        // the adapter's list stays as drawn until the main thread takes the reloaded pages
        Thread.sleep(500);
        assertEquals(1, grid.pages.size());
        waitFor("both pages listed", () -> grid.pages.size() == 2 && grid.adapter.getItemCount() == 2);
    }

    /**
     * Opens the export sheet tagged `tag_share` and presses one format button inside its dialog.
     * The loading dialog must show at once and be dismissed afterwards, so every export outcome,
     * failures included, has to close it.
     */
    private static void export(DocumentResultActivity grid, int buttonId) {
        click(grid.findViewById(R.id.btn_export));
        ((DialogFragment) grid.getSupportFragmentManager().findFragmentByTag("tag_share")).getDialog().findViewById(buttonId).performClick();
        assertTrue(grid.loadingDialog.isShowing());
        waitFor("loading dismissed", () -> !grid.loadingDialog.isShowing());
    }

    @Test
    public void exportsThatCannotBeWrittenEndTheLoadingWithoutHistory() throws Exception {
        // An export from a grid with no pages starts no activity, even though the loading dialog
        // still shows and closes.
        DocumentResultActivity empty = DocTestSupport.open(DocumentResultActivity.class, null);
        export(empty, R.id.btn_png);
        assertNull(shadowOf(empty).getNextStartedActivity());

        DocTestSupport.savePage("a", Color.RED, PhotoStyle.COLOR, 0, null);
        DocTestSupport.savePage("b", Color.BLUE, PhotoStyle.COLOR, 0, null);
        File temp = DocumentUtils.getTempDir(org.robolectric.RuntimeEnvironment.getApplication());
        // plain files where the PDF and zip folders belong: neither output can be created
        assertTrue(new File(temp, "pdf").createNewFile() && new File(temp, "doc_zip").createNewFile());
        DocumentResultActivity grid = DocTestSupport.open(DocumentResultActivity.class, null);
        waitFor("pages listed", () -> grid.adapter.getItemCount() == 2);
        export(grid, R.id.btn_pdf);
        assertEquals("Export failed", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        export(grid, R.id.btn_png);
        assertEquals("Export failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());
        // The pause gives any late background work time to write a history row before the test
        // checks that none exists and that the grid was not marked as exported.
        Thread.sleep(300);
        assertNull(LitePal.findFirst(HistoryBean.class));
        assertFalse(grid.exported);
    }
}
