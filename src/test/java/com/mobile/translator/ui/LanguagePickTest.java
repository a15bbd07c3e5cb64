/*
 * Drives the language pickers under Robolectric. A LanguageSelectView on a bare host activity
 * starts LanguageActivity from its buttons. The test takes the started intent from the host's
 * shadow, builds the picker from it, then binds and clicks adapter rows by hand. Choices are read
 * back from LanguagePrefs, which setUp resets before every test. Every activity built through
 * start is remembered so tearDown can destroy it.
 */
package com.mobile.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.document.util.DocumentUtils;
import app.translator.core.common.LanguagePrefs;

import com.mobile.translator.bean.LanguageSectionBean;
import com.mobile.translator.widget.LanguageSelectView;
import com.snap.hi.translator.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Source / target pickers (LanguageActivity with its sections), the language search, recent languages and swap. */
@RunWith(RobolectricTestRunner.class)
public class LanguagePickTest {
    /**
     * Plain activity that hosts the select view and receives its startActivity calls; openPicker
     * finds the picker intent in this activity's shadow.
     */
    private Activity host;
    private LanguageSelectView view;
    /**
     * Controllers of every activity opened through start, kept so tearDown can destroy each one in
     * the order it was created.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup runs create, start, resume and visible, so the returned activity already has its
        // views and listeners.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) controller.destroy(); // EventBus is process-wide
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Resetting both prefs gives every test the same starting pair, whatever an earlier test
        // stored; the swap test expects the swap button off with this source.
        LanguagePrefs.setSourceLanguage(host, "");
        LanguagePrefs.setTargetLanguage(host, "en");
        // A null AttributeSet builds the view with no XML attributes.
        view = new LanguageSelectView(host, null);
    }

    /** Binds row i of the adapter as the list would and clicks it. */
    static void clickRow(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // createViewHolder and bindViewHolder give the row the same view type and data the
        // RecyclerView would, with no measure or layout pass.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        // The click goes to the container_language view inside the row, not to the row root.
        holder.itemView.findViewById(R.id.container_language).performClick();
    }

    /**
     * Returns the first non-header row whose locale language equals the given code, or -1 if none
     * does; rows with a null locale are skipped.
     */
    static int indexOf(LanguageActivity picker, String language) {
        for (int i = 0; i < picker.sectionList.size(); i++) {
            LanguageSectionBean bean = picker.sectionList.get(i);
            if (!bean.isHeader && bean.t.locale != null && language.equals(bean.t.locale.getLanguage())) return i;
        }
        return -1;
    }

    LanguageActivity openPicker(int buttonId) {
        view.findViewById(buttonId).performClick();
        // getNextStartedActivity pops the intent the click asked the host to start; Robolectric
        // only records it, so start builds the picker from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return start(LanguageActivity.class, intent);
    }

    @Test
    public void pickingATargetStoresItClosesThePickerAndListsItAsRecent() {
        // Picking Spanish writes the target pref, updates the view's label and finishes the
        // picker; reopening shows a recent header at row 0 with Spanish at row 1.
        LanguageActivity picker = openPicker(R.id.btn_target_language);
        assertEquals(-1, indexOf(picker, "")); // the target list has no auto-detect row
        clickRow(picker.recyclerView, indexOf(picker, "es"));
        assertEquals("es", LanguagePrefs.getTargetLanguage(host));
        assertEquals("Spanish", ((TextView) view.findViewById(R.id.target_language_text)).getText().toString());
        assertTrue(picker.isFinishing());

        LanguageActivity again = openPicker(R.id.btn_target_language);
        assertTrue(again.sectionList.get(0).isHeader);
        RecyclerView.Adapter adapter = again.recyclerView.getAdapter();
        // Binding row 0 checks the title text the adapter actually shows, not just the header flag
        // in sectionList.
        RecyclerView.ViewHolder head = adapter.createViewHolder(again.recyclerView, adapter.getItemViewType(0));
        adapter.bindViewHolder(head, 0);
        assertEquals(host.getString(R.string.title_recent_used_language),
                ((TextView) head.itemView.findViewById(R.id.text_section_title)).getText().toString());
        assertEquals("es", again.sectionList.get(1).t.locale.getLanguage());
    }

    @Test
    public void searchFiltersByNameAndPicksTheSource() {
        // The search screen is started by the picker, so its intent comes from the picker's
        // shadow; picking the single match for "germ" sets the source to de and finishes both
        // screens.
        LanguageActivity picker = openPicker(R.id.btn_source_language);
        assertTrue(picker.sectionList.get(0).t.auto); // the source list starts with auto-detect
        picker.findViewById(R.id.search_language).performClick();
        SearchActivity search = start(SearchActivity.class, shadowOf(picker).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.search_et)).setText("germ");
        // Polls rather than asserting right after setText, giving the filter time to narrow
        // searchBeans to one result.
        UiWait.until(() -> search.searchBeans.size() == 1);
        clickRow(search.searchRecyclerView, 0);
        assertEquals("de", LanguagePrefs.getSourceLanguage(host));
        assertTrue(search.isFinishing());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void swapIsOffWhileAutoDetectAndChoosingTheOtherSideSwapsThePair() {
        // Trace: French as source enables swap; swap gives source en and target fr; choosing en as
        // target then gives source fr and target en again.
        assertFalse(view.swapButton.isEnabled());
        // Calls the listener directly with a built locale, as a picker would hand it on, so no
        // picker activity is needed.
        view.sourceSelectedListener.onLanguageSelected(LanguageActivityLocales.of("fr"));
        assertTrue(view.swapButton.isEnabled());
        view.swapButton.performClick();
        assertEquals("en", LanguagePrefs.getSourceLanguage(host));
        assertEquals("fr", LanguagePrefs.getTargetLanguage(host));
        view.targetSelectedListener.onLanguageSelected(LanguageActivityLocales.of("en")); // = the source: swap back
        assertEquals("fr", LanguagePrefs.getSourceLanguage(host));
        assertEquals("en", LanguagePrefs.getTargetLanguage(host));
    }

    @Test
    public void interlocutionListsOnlyTheRecentLanguagesItCanSpeakAndHear() {
        // Two recents are stored under 1, the same first argument passed to createStartIntent; the
        // list must go recent header, fr, then the all-languages header.
        DocumentUtils.saveRecentLanguage(1, "af"); // Afrikaans: no speech
        DocumentUtils.saveRecentLanguage(1, "fr");
        LanguageActivity picker = start(LanguageActivity.class, LanguageActivity.createStartIntent(host, 1, true));
        assertEquals(host.getString(R.string.title_recent_used_language), picker.sectionList.get(0).header);
        assertEquals("fr", picker.sectionList.get(1).t.locale.getLanguage());
        // The all-languages header at row 2 shows af was left out of the recent section.
        assertEquals(host.getString(R.string.title_all_language), picker.sectionList.get(2).header);
    }
}
