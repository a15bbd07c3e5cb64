/*
 * Tests the home screen: its history list, search inside it, the navigation drawer, and the
 * camera, PDF-pick and VIP buttons. It also covers reactions to EventBus events and the review and
 * cross-promotion prompts on later launches and resumes. setUp saves two text rows, waits for
 * StoreConfig to load, builds HomeActivity and waits until the history fragment shows both rows.
 * Because the promotion and review managers are process-wide singletons, their fields are set by
 * hand inside a test and reset in finally blocks. Asynchronous results are polled with
 * UiWait.until, and launches, permission requests and dialogs are read from Robolectric shadows.
 */
package com.mobile.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.dialog.SpeedDialogFragment;
import app.history.HistoryFragment;
import app.review.prompt.ReviewPromptManager;
import app.review.promotion.PromotionInfo;
import app.review.promotion.PromotionManager;
import app.vip.model.StoreConfig;

import com.google.android.material.navigation.NavigationView;
import com.mobile.translator.bean.HistoryBean;
import com.mobile.translator.ui.pdf.PdfTranslationActivity;
import com.snap.hi.translator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Home: history list from the start, search in history, the drawer, the camera, PDF and VIP buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;
    private HomeActivity home;
    private ActivityController<HomeActivity> controller;

    /**
     * Saves a row translated from "en" to "es" and dated now. HistoryRowsTest builds its rows with
     * it too.
     */
    static HistoryBean save(int type, String source, String target, String pdfName) {
        HistoryBean bean = new HistoryBean();
        bean.setType(type);
        bean.setSourceText(source);
        bean.setTargetText(target);
        bean.setSourceLanguage("en");
        bean.setTargetLanguage("es");
        bean.setPdfName(pdfName);
        bean.setDate(System.currentTimeMillis());
        bean.save();
        return bean;
    }

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // "thank you" is saved later, so the newest-first list shows it at position 0.
        save(1, "good morning", "buenos días", "xx");
        save(1, "thank you", "gracias", "xx");
        StoreConfig.getInstance().init(app); // as the launcher does: the store dialog needs its texts
        UiWait.until(() -> StoreConfig.getInstance().loaded);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // rows() stays -1 until the fragment has an adapter, so this waits for the first bind and
        // not just an empty list.
        UiWait.until(() -> rows() == 2);
    }

    @After
    public void tearDown() {
        controller.destroy(); // EventBus is process-wide
    }

    /**
     * -1 tells "no adapter yet" apart from a bound but empty list.
     */
    int rows() {
        HistoryFragment fragment = home.historyFragment;
        return fragment.adapter == null ? -1 : fragment.historyList.size();
    }

    @Test
    public void homeShowsTheHistoryNewestFirstAndHidesTheHint() {
        assertEquals("thank you", home.historyFragment.historyList.get(0).getSourceText());
        RecyclerView list = home.findViewById(R.id.his_recycle);
        // The adapter adds one footer item to the rows: 2 + 1 = 3.
        assertEquals(3, list.getAdapter().getItemCount()); // two rows and the empty footer
        assertEquals(View.GONE, home.findViewById(R.id.main_des).getVisibility());
        // A free user gets the store dialog, tagged "m_tag", when home starts.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("m_tag")); // store dialog for a free user
    }

    @Test
    public void searchFiltersTheHistoryAndBackLeavesSearch() {
        home.findViewById(R.id.main_search).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_search_container).getVisibility());
        ((EditText) home.findViewById(R.id.search_content)).setText("GRACIAS");
        UiWait.until(() -> rows() == 1);
        assertEquals("thank you", home.historyFragment.historyList.get(0).getSourceText());
        // Back first closes search and brings the full list back instead of leaving home.
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.main_search_container).getVisibility());
        UiWait.until(() -> rows() == 2);
    }

    @Test
    public void oneEnterInTheSearchFieldLeavesSearchButNotHome() {
        home.findViewById(R.id.main_search).performClick();
        EditText input = home.findViewById(R.id.search_content);
        // A full down-and-up Enter, as a keyboard sends it. It must close search and leave the
        // activity running.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.GONE, home.findViewById(R.id.main_search_container).getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void drawerItemsReachFavouritesAndSpeechSpeed() {
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("1.0", ((android.widget.TextView) home.headerView.findViewById(R.id.head_version)).getText().toString());
        assertEquals(View.GONE, home.headerView.findViewById(R.id.tv_vip_user).getVisibility()); // not premium
        // performIdentifierAction runs the drawer item's handler as a tap would.
        nav.getMenu().performIdentifierAction(R.id.nav_favor, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FavorActivity.class.getName(), next.getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_speech_speed, 0);
        UiWait.until(() -> home.getSupportFragmentManager().findFragmentByTag("speed") instanceof SpeedDialogFragment);
    }

    @Test
    public void cameraAsksForThePermissionThenOpensRecognition() {
        home.findViewById(R.id.main_camera).performClick();
        // Without the permission the first click only requests CAMERA. After the grant, the second
        // click opens recognition.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.main_camera).performClick();
        assertEquals(OcrActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickPdfOpensThePickerAndThePickedFileOpensPdfTranslation() {
        home.findViewById(R.id.fl_pick_pdf).performClick(); // asks for storage first
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Granting through the shadow does not call back, so the result is delivered by hand with
        // request code 2021, the code this storage request uses.
        home.onRequestPermissionsResult(2021, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED}); // the grant runs the picker again
        // The picker is started for a result inside a chooser. Its wrapped intent asks for
        // application/pdf.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", picker.getType());
        // Returning a picked file to the chooser's request makes home start PDF translation.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.pdf")));
        assertEquals(PdfTranslationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipButtonShowsTheStoreAndThePremiumSwitchHidesIt() {
        // The store dialog from startup is removed first, so the wait below can only pass on the
        // one the VIP button adds.
        home.getSupportFragmentManager().beginTransaction().remove(home.getSupportFragmentManager().findFragmentByTag("m_tag")).commitNow();
        home.findViewById(R.id.main_vip).performClick();
        UiWait.until(() -> home.getSupportFragmentManager().findFragmentByTag("m_tag") != null);
        // After the billing close callback the VIP button is hidden and the drawer header shows
        // the VIP label.
        home.onBillingClosed();
        assertEquals(View.GONE, home.vipButton.getVisibility());
        assertEquals(View.VISIBLE, home.headerView.findViewById(R.id.tv_vip_user).getVisibility());
    }

    @Test
    public void historyChangedEventReloadsTheList() {
        save(2, null, null, "report.pdf");
        // The new PDF row is the newest, so after the event-driven reload it is first of three.
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.event.HistoryChangedEvent());
        UiWait.until(() -> rows() == 3);
        assertEquals("report.pdf", home.historyFragment.historyList.get(0).getPdfName());
    }

    @Test
    public void crossPromotionShowsOnALaterResumeOnceItsCountAndIntervalAllow() {
        PromotionManager manager = PromotionManager.getInstance();
        PromotionInfo info = new PromotionInfo();
        info.appId = "com.example.other";
        info.title = "Another app";
        info.goUrl = "Go";
        info.activeCount = 2;
        info.resetTime = 60;
        // The singleton's state is set by hand so earlier tests cannot affect the count: no
        // retries yet and no dialog.
        manager.promotionInfo = info;
        manager.retryCount = 0;
        manager.dialog = null;
        try {
            controller.pause().resume(); // first counted resume
            assertNull(manager.dialog);
            controller.pause().resume(); // count reached, never shown before
            assertTrue(manager.dialog.isShowing());
            manager.dialog.dismiss();
            controller.pause().resume();
            // The dialog that was dismissed must not be shown again within the reset interval.
            controller.pause().resume(); // count reached again, but the hour has not passed
            assertFalse(manager.dialog.isShowing());
        } finally {
            // Cleared so later tests and activities do not see this promotion.
            manager.promotionInfo = null;
        }
    }

    @Test
    public void theHomeBannerJoinsOnlyOnItsOwnLoadedEvent() {
        home.bannerAdView = new View(home); // stands for the banner the ad manager held at start
        app.ad.event.BannerLoadedEvent other = new app.ad.event.BannerLoadedEvent();
        other.adKey = "KEY_AD_BANNER_COLLECTION";
        // A banner event for another key must leave the banner detached.
        org.greenrobot.eventbus.EventBus.getDefault().post(other);
        assertNull(home.bannerAdView.getParent());
        app.ad.event.BannerLoadedEvent mine = new app.ad.event.BannerLoadedEvent();
        mine.adKey = "KEY_AD_BANNER_HOME";
        org.greenrobot.eventbus.EventBus.getDefault().post(mine);
        // Only the home key attaches the banner, to bannerContainer.
        UiWait.until(() -> home.bannerAdView.getParent() == home.bannerContainer);
    }

    @Test
    public void reviewPromptComesOnTheLaunchThatReachesTheTriggerCount() {
        ReviewPromptManager tracker = ReviewPromptManager.getInstance();
        // The manager is a singleton. After start its config is overwritten: trigger on the second
        // counted launch, ignore time, and clear the counters.
        tracker.start(app); // as the launcher does
        tracker.config.enabled = true;
        tracker.config.triggerCount = 2;
        tracker.useTimeInterval = false;
        tracker.reviewed = false;
        tracker.dismissed = false;
        tracker.showCount = 0;
        tracker.lastShowTime = 0;
        try {
            // The home built in setUp came before start here, so this launch counts 1 and is not
            // yet shown.
            ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class).setup();
            assertEquals(1, tracker.showCount);
            assertEquals(0, tracker.lastShowTime);
            // The second counted launch reaches triggerCount 2, so the prompt is shown,
            // lastShowTime is stamped and showCount goes back to 0.
            ActivityController<HomeActivity> third = Robolectric.buildActivity(HomeActivity.class).setup();
            assertTrue(tracker.lastShowTime > 0); // shown, and the count starts again
            assertEquals(0, tracker.showCount);
            second.destroy();
            third.destroy();
        } finally {
            // Clearing config keeps the altered settings out of later tests.
            tracker.config = null;
        }
    }
}
