/*
 * Loads the three store configurations, starts the Home or Launcher activity, then finds the
 * dialog fragment shown under the shared m_tag and checks its texts, buy buttons, links and the
 * order in which dialogs follow each other. setUp starts the loads and polls until all three
 * report loaded, because they finish asynchronously while the main looper must keep running.
 * Helpers check that a buy button opens a new unpaid dialog, that a link starts WebActivity with a
 * given URL, and read the first row of a RecyclerView after forcing a layout. The default Locale
 * is saved when the test instance is created and restored after each test, because one test
 * switches it.
 */
package app.purchase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.util.AppUtils;
import app.promo.BillingProduct;
import app.promo.FlashSaleManager;
import app.promo.PromoManager;
import app.store.data.StoreManager;
import app.store.promo.PriceUpdater;
import app.store.promo.StorePromoDialog;
import app.store.promo.SmallStorePromoDialog;
import app.vip.model.StoreConfig;

import com.android.billingclient.api.SkuDetails;
import com.mobile.translator.promo.PromoObject;
import com.mobile.translator.ui.HomeActivity;
import com.mobile.translator.ui.LauncherActivity;
import com.snap.hi.translator.R;

import io.candy.api.web.WebActivity;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The store dialogs as Home shows them: filled from app_store.json / small_store.json / flash_sale.json, buying answers
 * unpaid, links open WebActivity, closing the big dialogs leads to the small offers.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreDialogsTest {
    private Context app;
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        StoreConfig.getInstance().init(app);
        StoreManager.getInstance().init(app);
        FlashSaleManager.getInstance().init(app);
        // All three flags must be true before any activity is built; otherwise the dialogs would
        // read configurations that are not loaded yet.
        waitFor(() -> StoreConfig.getInstance().loaded && StoreManager.getInstance().loaded
                && FlashSaleManager.getInstance().loaded);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void storeDialogIsFilledAnswersUnpaidAndLeadsToTheSmallStore() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        View store = dialogView(home, StoreDialog.class);
        assertEquals("Photo Translator Premium", text(store, R.id.text1));
        // $3.33 is the 3-month $9.99 price spread over three months.
        assertEquals("Only $3.33 a month", text(store, R.id.plan1));
        assertEquals("$9.99 for 3 months", text(store, R.id.plan2));
        assertEquals("Start now", text(store, R.id.button));
        assertEquals("No ads", firstRowText(store.findViewById(R.id.recyclerView)));

        // assertUnpaid clicks buy, expects a new unpaid dialog and closes it with the negative
        // button.
        assertUnpaid(store.findViewById(R.id.button));
        store.findViewById(R.id.btn_policy).performClick();
        assertWebPage(home, "https://privacy.example/html/privacy_policy.html");
        store.findViewById(R.id.btn_unsubscribe).performClick();
        assertWebPage(home, "https://support.google.com/googleplay/answer/7018481?hl=en&ref_topic=1689236");

        // Closing the big dialog puts SmallStoreDialog under the same tag; closing that one leaves
        // nothing under m_tag.
        store.findViewById(R.id.view_dismiss).performClick();
        idle();
        View small = dialogView(home, SmallStoreDialog.class);
        assertEquals("Upgrade to Premium", text(small, R.id.text1));
        assertEquals("Continue", text(small, R.id.purchase_text1));
        assertEquals("$9.99 for 3 months", text(small, R.id.purchase_text2));
        assertUnpaid(small.findViewById(R.id.click_purchase));
        small.findViewById(R.id.view_dismiss).performClick();
        idle();
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("m_tag"));
    }

    @Test
    public void promoCountryStartsTheFlashSaleWithCountdownAndThePromoOffer() {
        // With the default locale set to Japan, the launcher flow ends up launching flash_sale_jp.
        Locale.setDefault(Locale.JAPAN);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = null;
        // Polls for up to 20 × 500 ms = 10 s of looper time until the launcher starts its next
        // activity.
        for (int i = 0; i < 20 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull(next);
        assertTrue(AppUtils.getBooleanPref("key_launched"));
        PromoObject promo = LitePal.where("tag=?", "flash_sale_jp").findFirst(PromoObject.class);
        assertEquals(3, promo.getPeriod());

        // Home is built from the launcher's intent, so it opens on the sale dialog.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle();
        View sale = dialogView(home, StorePromoDialog.class);
        assertEquals("Flash sale", text(sale, R.id.text_title));
        assertEquals("Ends in 3 days", text(sale, R.id.slogan));
        assertEquals("$4.99", text(sale, R.id.tv_price));
        assertEquals("/ 3 months", text(sale, R.id.tv_price_units));
        assertEquals("$4.99 for the first 3 months", text(sale, R.id.purchase_text2));
        assertEquals("No ads", firstRowText(sale.findViewById(R.id.rv_privilege)));
        // After 1.1 s the 3-day countdown shows 2 days, 23 hours and 59-odd minutes. The five
        // digits are day tens and ones, hour tens and ones, and minute tens: "02235".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("02235", text(sale, R.id.day_tens) + text(sale, R.id.day_ones) + text(sale, R.id.hour_tens)
                + text(sale, R.id.hour_ones) + text(sale, R.id.min_tens));

        assertUnpaid(sale.findViewById(R.id.click_purchase));
        sale.findViewById(R.id.btn_privacy_policy).performClick();
        assertWebPage(home, "https://vendor.example/html/privacy_policy.html");

        // Dismissing the sale leads to SmallStorePromoDialog with the discounted offer.
        sale.findViewById(R.id.btn_dismiss).performClick();
        idle();
        View offer = dialogView(home, SmallStorePromoDialog.class);
        assertEquals("Upgrade to Premium", text(offer, R.id.text1));
        assertEquals("Get 50% off", text(offer, R.id.purchase_text1));
        assertEquals("$4.99 for the first 3 months", text(offer, R.id.purchase_text2));
        assertUnpaid(offer.findViewById(R.id.click_purchase));
    }

    @Test
    public void theEndOfTheCountdownEndsThePromoAndClosesTheDialog() {
        PromoManager manager = PromoManager.getInstance();
        // Backdates the start to 2 s short of the 5-day period, so the countdown ends within the
        // 3-second idle below.
        manager.launch("flash_short", 5);
        PromoObject promo = LitePal.where("tag=?", "flash_short").findFirst(PromoObject.class);
        promo.setLaunchTime(System.currentTimeMillis() - 5 * 24 * 3600_000L + 2_000L);
        promo.save();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        View sale = dialogView(home, StorePromoDialog.class);
        // The slogan shows the configured period, not the time left.
        assertEquals("Ends in 5 days", text(sale, R.id.slogan));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(AppUtils.getBooleanPref("key_launched"));
        assertTrue(LitePal.where("tag=?", "flash_short").findFirst(PromoObject.class).isEnd());
        // The end of the countdown both marks the row ended and removes the dialog.
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("m_tag"));

        // An ended row blocks a new launch under the same tag.
        manager.launch("flash_short", 5);
        assertFalse("an ended promo does not start again", AppUtils.getBooleanPref("key_launched"));
    }

    @Test
    public void storePricesReplaceTheConfiguredOnes() throws Exception {
        SkuDetails details = new SkuDetails("{\"productId\":\"vip_3months_9.99\",\"type\":\"subs\","
                + "\"price\":\"\u20ac12.00\",\"price_amount_micros\":12000000,\"price_currency_code\":\"EUR\"}");
        TextView plan2 = new TextView(app), subs = new TextView(app), plan1 = new TextView(app);
        plan2.setText("$9.99 for 3 months");
        subs.setText("Renews at $9.99");
        plan1.setText("Only $3.33 a month");
        // The labels take the store price in place of the configured $9.99, and the monthly label
        // is recomputed: €12.00 / 3 = €4.00.
        new PriceLabelsUpdater(null, plan2, subs, plan1).onSkuDetails(details);
        assertEquals("\u20ac12.00 for 3 months", text(plan2));
        assertEquals("Renews at \u20ac12.00", text(subs));
        assertEquals("Only \u20ac4.00 a month", text(plan1));

        BillingProduct sale = new BillingProduct();
        sale.price = "$4.99";
        TextView price = new TextView(app), purchase = new TextView(app), info = new TextView(app);
        purchase.setText("$4.99 for the first 3 months");
        info.setText("Then $9.99");
        // The sale price $4.99 in the price and purchase labels becomes €12.00; the info label,
        // which holds a different price, is left unchanged.
        new PriceUpdater(null, price, purchase, sale, info).onSkuDetails(details);
        assertEquals("\u20ac12.00", text(price));
        assertEquals("\u20ac12.00 for the first 3 months", text(purchase));
        assertEquals("Then $9.99", text(info));
    }

    private void assertUnpaid(View buy) {
        Dialog before = ShadowDialog.getLatestDialog();
        buy.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Comparing with the dialog seen before the click proves that a new dialog opened, not
        // that an older one is still showing.
        assertTrue(dialog != before && dialog.isShowing());
        assertEquals(app.getString(R.string.label_google_purchase_title), text(dialog.findViewById(R.id.simple_dialog_title)));
        dialog.findViewById(R.id.simple_button_negative).performClick();
        assertFalse(dialog.isShowing());
    }

    private void assertWebPage(HomeActivity home, String url) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Skips other started activities until one targets WebActivity.
        while (intent != null && !WebActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(url, intent.getStringExtra(WebActivity.EXTRA_URL));
    }

    private View dialogView(HomeActivity home, Class<? extends Fragment> type) {
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("m_tag");
        assertTrue("expected " + type.getSimpleName() + " but was " + f, type.isInstance(f));
        return f.getView();
    }

    private static String firstRowText(RecyclerView list) {
        // A RecyclerView creates no view holders until it is measured and laid out, so a
        // 720-pixel-wide layout is forced before row 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 720, 1000);
        return text(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text1));
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails after 20 s of wall time. Each round advances the main looper by 20 ms of virtual time
     * and sleeps 10 ms so that background loading threads can progress.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
