/*
 * Exercises the favourites screen and the speech-speed dialog through their real views under
 * Robolectric, with LitePal as the store. Favourites are written through DocumentUtils, both by
 * the photo screen's path and directly. Because those writes and the screen's loading happen off
 * the test's thread, every check of stored or listed data is polled with UiWait.until. The tests
 * then tap, long-press and click rows and buttons and assert on started intents, language prefs,
 * visibility and the database. The speed tests check that the dialog's bar starts at 50 and that
 * only its OK button stores a new value.
 */
package com.mobile.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.SpeedDialogFragment;
import app.document.util.DocumentUtils;
import app.translator.core.common.LanguagePrefs;

import com.mobile.translator.framework.model.FavorBean;
import com.snap.hi.translator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Favourites (written as the photo screen writes them, listed, opened, deleted) and the speech-speed setting. */
@RunWith(RobolectricTestRunner.class)
public class FavorAndSpeedTest {

    /**
     * Forces an exact 1080x2000 measure and layout so the list has bound view holders. Without it
     * findViewHolderForAdapterPosition can return null, and a position that does not fit in 2000
     * px still would.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aFavouriteShowsInFavoritesOpensAndDeletes() {
        // The add runs on another thread, so the stored favourite is polled for before the screen
        // is built.
        DocumentUtils.startAddFavoriteThread("en", "es", "hello", "hola"); // the photo screen's "add favourite"
        UiWait.until(() -> DocumentUtils.isFavorite("es", "hello"));
        ActivityController<FavorActivity> controller = Robolectric.buildActivity(FavorActivity.class).setup();
        FavorActivity favor = controller.get();
        // The screen loads its list after setup, so its size is polled.
        UiWait.until(() -> favor.favorites.size() == 1);
        View item = row(favor.recyclerView, 0);
        assertEquals("hola", ((TextView) item.findViewById(R.id.tv_history_target)).getText().toString());

        // Tapping a row opens the photo translation screen with the favourite's source text and
        // makes the favourite's target ("es") the saved target language.
        item.performClick();
        Intent open = shadowOf(favor).getNextStartedActivity();
        assertEquals(PhotoTranslationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("hello", open.getStringExtra("source_text"));
        assertEquals("es", LanguagePrefs.getTargetLanguage(favor));

        // The row is fetched again after the click. A long press enters delete mode with this row
        // selected, and the title then shows the selected count.
        row(favor.recyclerView, 0).performLongClick(); // delete mode with this row selected
        assertEquals(View.VISIBLE, favor.deleteButton.getVisibility());
        assertEquals("1", favor.titleText.getText().toString());
        favor.deleteButton.performClick();
        // Deletion is asynchronous. Once the list is empty the database has no FavorBean and the
        // delete button is hidden again.
        UiWait.until(() -> favor.favorites.isEmpty());
        assertNull(LitePal.findFirst(FavorBean.class));
        assertEquals(View.GONE, favor.deleteButton.getVisibility());
        controller.destroy();
    }

    @Test
    public void leavingDeleteModeForgetsItsSelection() {
        // Each add is waited on before the next so the two rows are saved in a fixed order. The
        // list shows the newer "two" at position 0.
        DocumentUtils.addCollection("en", "es", "one", "uno");
        UiWait.until(() -> DocumentUtils.isCollected("es", "one"));
        DocumentUtils.addCollection("en", "es", "two", "dos");
        UiWait.until(() -> DocumentUtils.isCollected("es", "two"));
        ActivityController<FavorActivity> controller = Robolectric.buildActivity(FavorActivity.class).setup();
        FavorActivity favor = controller.get();
        UiWait.until(() -> favor.favorites.size() == 2);
        row(favor.recyclerView, 0).performLongClick(); // "two" selected
        // If the selection of "two" survived leaving delete mode, the later delete would remove
        // both rows and the list would end empty, not with one row.
        favor.backButton.performClick();                // leave without deleting
        row(favor.recyclerView, 1).performLongClick(); // now "one" only
        favor.deleteButton.performClick();
        UiWait.until(() -> favor.favorites.size() == 1);
        assertEquals("two", favor.favorites.get(0).getSourceText());
        controller.destroy();
    }

    @Test
    public void speechSpeedStartsAtFiftyAndOnlyOkStoresIt() {
        // A bare AppCompatActivity is enough to host the dialog fragment.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SpeedDialogFragment dialog = new SpeedDialogFragment();
        dialog.show(host.getSupportFragmentManager(), "speed");
        // speedBar is only set once the fragment's view exists, after the show transaction has
        // run.
        UiWait.until(() -> dialog.speedBar != null);
        assertEquals(50, dialog.speedBar.getProgress());
        dialog.speedBar.setProgress(80);
        // setProgress does not fire the touch callbacks, so onStopTrackingTouch is called by hand
        // as a drag would. Cancel must then leave the stored speed at its starting 50.
        dialog.onStopTrackingTouch(dialog.speedBar);
        dialog.rootView.findViewById(R.id.dialog_speed_cancel).performClick();
        assertEquals(50, DocumentUtils.getSpeechSpeed());

        // A fresh instance under a different tag, so the dismissed first dialog plays no part.
        // This time OK stores 80.
        SpeedDialogFragment again = new SpeedDialogFragment();
        again.show(host.getSupportFragmentManager(), "speed2");
        UiWait.until(() -> again.speedBar != null);
        again.speedBar.setProgress(80);
        again.onStopTrackingTouch(again.speedBar);
        again.rootView.findViewById(R.id.dialog_speed_ok).performClick();
        assertEquals(80, DocumentUtils.getSpeechSpeed());
    }
}
