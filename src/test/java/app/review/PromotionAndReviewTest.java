/*
 * Drives the cross-promotion and review-prompt flows against a real HomeActivity under
 * Robolectric. The promotion test serves a JSON promotion from a loopback HttpServer and points
 * PromotionManager at it. It waits for the fetch, then pauses and resumes Home until the dialog
 * appears, and clicks through to the store intent. Both managers are static singletons, so setUp
 * nulls them and tearDown stops the server and restores the URL; otherwise a dialog or loaded
 * promotion would carry into the next test. The review test seeds the stored show count, finds the
 * prompt among the shown dialogs by its title, and checks that a decline survives a fresh
 * singleton.
 */
package app.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.util.AppUtils;
import app.review.prompt.ReviewPromptManager;
import app.review.promotion.OpenStoreListener;
import app.review.promotion.PromotionInfo;
import app.review.promotion.PromotionManager;

import com.mobile.translator.ui.HomeActivity;
import com.snap.hi.translator.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Cross-promotion (PromotionManager, OpenStoreListener) and the review prompt (ReviewPromptManager) on Home. */
@RunWith(RobolectricTestRunner.class)
public class PromotionAndReviewTest {
    private Context app;
    /**
     * Only the fetch test creates a server; tearDown stops it when one was set.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Dropping both singletons makes getInstance build fresh managers, so a dialog, promotion
        // or dismissed flag from an earlier test cannot carry over.
        PromotionManager.sInstance = null;
        ReviewPromptManager.instance = null;
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // Restores the URL from the promotion.url system property, because the fetch test points
        // it at a loopback port that closes once the server stops.
        PromotionManager.sPromotionUrl = System.getProperty("promotion.url");
    }

    @Test
    public void fetchedPromotionShowsOnHomeAfterItsResumeCountAndOpensTheStore() throws Exception {
        // Port 0 lets the system pick a free loopback port, and the real port is read back when
        // the URL is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // activeCount is sent as the string "2", and the assertions below expect it parsed into
        // the int 2 on PromotionInfo.
        byte[] body = ("{\"appId\":\"com.example.other\",\"title\":\"Try Other\",\"message\":\"Another app\","
                + "\"activeCount\":\"2\",\"go\":\"Open\",\"resetTime\":0,\"cancel\":\"Later\"}").getBytes(StandardCharsets.UTF_8);
        server.createContext("/promotionInfo.json", exchange -> {
            // The length sent in the headers is the byte count of the UTF-8 body, not its
            // character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        PromotionManager.sPromotionUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/promotionInfo.json";
        PromotionManager manager = PromotionManager.getInstance();
        manager.fetch();
        long end = System.currentTimeMillis() + 10_000;
        // fetch returns before the response arrives, so the loop idles the main looper in 20 ms
        // slices until loading clears. After 10 seconds it gives up and leaves the asserts to
        // report the failure.
        while (manager.loading && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        PromotionInfo info = manager.promotionInfo;
        assertEquals("com.example.other", info.appId);
        assertEquals(2, info.activeCount);

        // setup runs create, start and resume, so one resume has already happened before the loop.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog shown = null;
        // Runs at most three pause/resume cycles and stops at the first one that leaves a dialog
        // on the manager; with activeCount 2 the dialog is expected within them.
        for (int i = 0; i < 3 && shown == null; i++) {
            home.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            shown = manager.dialog;
        }
        assertNotNull(shown);
        assertEquals("Try Other", ((TextView) shown.findViewById(R.id.review_prompt_dialog_title)).getText().toString());
        // The positive button should start a store intent for the promoted appId and store that
        // appId as the last promotion.
        shown.findViewById(R.id.review_prompt_positive).performClick();
        Intent market = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.other", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("com.example.other", AppUtils.getPromotionPreference(app, "key_last_promotion_appid", ""));

        // With the old reference cleared, any dialog seen after the next two resumes must be a new
        // one.
        manager.dialog = null;
        home.pause().resume().pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a promoted app is not offered again", manager.dialog);
    }

    @Test
    public void huaweiIdsOpenAppGallery() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromotionManager manager = PromotionManager.getInstance();
        manager.promotionInfo = new PromotionInfo();
        manager.promotionInfo.appId = "12:com.example.hw";
        // The appId carries a numeric prefix and a colon; the listener is expected to drop the
        // prefix and target the appmarket scheme and package instead of the default store.
        new OpenStoreListener(manager, activity).onClick(null, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("appmarket://details?id=com.example.hw", intent.getDataString());
        assertEquals("com.huawei.appmarket", intent.getPackage());
    }

    @Test
    public void reviewPromptShowsAtItsTriggerCountAndNeverAgainOnceDeclined() {
        // Seeds the stored show count before start reads it; with 4 saved, the single Home setup
        // below is expected to bring up the prompt.
        AppUtils.saveReviewPreference(app, "KEY_REVIEW_SHOW_COUNT", 4);
        ReviewPromptManager tracker = ReviewPromptManager.getInstance();
        tracker.start(app);
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog review = null;
        // Other dialogs may also be shown on Home, so the prompt is picked out by its title text
        // rather than by position.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.review_prompt_dialog_title);
            if (title != null && app.getString(R.string.review_prompt_title).contentEquals(title.getText())) review = d;
        }
        assertNotNull(review);
        review.findViewById(R.id.review_prompt_negative).performClick();
        assertTrue(tracker.dismissed);

        // The new singleton has to reload the decline from stored preferences, not from memory,
        // for the second assert to hold.
        ReviewPromptManager.instance = null;
        ReviewPromptManager.getInstance().start(app);
        assertTrue("declining is remembered", ReviewPromptManager.getInstance().dismissed);
    }
}
