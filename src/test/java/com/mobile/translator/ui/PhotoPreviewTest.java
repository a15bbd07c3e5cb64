/*
 * Opens ZipPreviewActivity on an empty scan.zip and a pages folder holding two drawn PNGs. The
 * test taps the second grid cell and follows the started intent into PhotoPreviewActivity. Because
 * the zip itself is empty, the two grid items can only come from resourcePath. The preview must
 * then start on pager index 1 with a 2/2 counter.
 */
package com.mobile.translator.ui;

import static com.mobile.translator.ui.PhotoPdfTest.picture;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.snap.hi.translator.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** An exported zip's pages: the grid of the zip preview, a tap opens the page preview at that page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewTest {

    @Test
    public void aTappedPageOfTheZipOpensThePreviewAtThatPage() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        File pages = new File(app.getCacheDir(), "pages");
        pages.mkdirs();
        // renameTo moves the drawn PNGs into the pages folder as 1.png and 2.png.
        picture(app, "ONE").renameTo(new File(pages, "1.png"));
        picture(app, "TWO").renameTo(new File(pages, "2.png"));
        File zip = new File(app.getCacheDir(), "scan.zip");
        // An empty file is enough: only its name is checked, as the toolbar title.
        zip.createNewFile();

        ZipPreviewActivity grid = Robolectric.buildActivity(ZipPreviewActivity.class, new Intent(app, ZipPreviewActivity.class)
                .putExtra("zipPath", zip.getAbsolutePath()).putExtra("resourcePath", pages.getAbsolutePath())).setup().get();
        assertEquals("scan.zip", ((TextView) grid.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        // Measure and layout give the list holders for findViewHolderForAdapterPosition to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second page, so the preview should open on pager item 1, shown as 2/2.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), open.getComponent().getClassName());
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, open).setup().get();
        // Idling runs posted work so the pager has reached its start page before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = preview.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.toolbar_index)).getText().toString());
    }
}
