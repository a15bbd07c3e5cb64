/*
 * Drives BillingManager with a billing client that never connects, so every answer is the unpaid
 * or refused one. setUp clears the singleton, registers listeners that append one tag per callback
 * to calls, then runs init and idles the main looper, so each test starts with calls holding only
 * "ready". Tests then call the manager's purchase handler and its query and time callbacks
 * directly, and check the recorded tags and the stored preferences. The last test serves a
 * one-shot local HTTP reply whose Date header is taken as the network time.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.billing.listener.PurchaseListener;
import app.billing.listener.StateListener;
import app.util.AppUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.snap.hi.translator.R;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Play Billing 4.0.0 as the app uses it: no Play Store here, so every answer is the unpaid one. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private Context app;
    private BillingManager manager;
    /**
     * Keeps callbacks in arrival order, so an assertion checks both which callbacks fired and how
     * many times. JUnit builds a new test instance per test, so the list starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Clearing the static instance makes getInstance build a fresh manager, so listeners and
        // flags left by an earlier test in the same JVM cannot leak in.
        BillingManager.instance = null;
        manager = BillingManager.getInstance();
        manager.readyListeners.add(() -> calls.add("ready"));
        manager.purchaseListeners.add(new PurchaseListener() {
            @Override public void onPurchased(Purchase purchase, Bundle extras) { calls.add("purchased"); }
            @Override public void onPurchaseRestored(Purchase purchase, Bundle ext) { calls.add("restored"); }
            @Override public void onDisconnected() { calls.add("disconnected"); }
            @Override public void onError(Bundle ext) { calls.add("error"); }
        });
        // No test expects any of these three tags, so an exact assertion on calls also fails if
        // one of these callbacks fires.
        manager.vipStateListeners.add(new StateListener() {
            @Override public void onConnected() { calls.add("vip"); }
            @Override public void onBillingFailed() { calls.add("removeAd"); }
            @Override public void onBillingClosed() { calls.add("vipActive"); }
        });
        manager.init(app);
        // Idling runs work that init posted to the main thread, including the ready callback,
        // before any test reads calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        System.clearProperty("network.time.url");
    }

    @Test
    public void buyAnswersUnpaidWithTheUnavailableDialog() {
        assertNotNull(manager.billingClient);
        // The client exists but is not ready, so launching a purchase takes the not-ready path
        // checked below.
        assertFalse(manager.billingClient.isReady());
        assertEquals(Arrays.asList("ready"), calls);
        assertFalse(manager.testMode);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("product_id", "vip_3months_9.99");
        // The false return is the only direct result; what the user sees is the dialog that
        // ShadowDialog.getLatestDialog finds next.
        assertFalse(manager.launchPurchase(activity, "vip_3months_9.99", extras));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.label_google_purchase_title),
                ((TextView) dialog.findViewById(R.id.simple_dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.hint_google_purchase_message),
                ((TextView) dialog.findViewById(R.id.simple_dialog_message)).getText().toString());
        // The positive button must close the dialog and leave the VIP state unchanged.
        dialog.findViewById(R.id.simple_button_positive).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(manager.isVip());
    }

    @Test
    public void aPurchaseOfItsOwnIsRefusedUnsigned() throws Exception {
        // The same purchase JSON, for this app's package and not acknowledged, is sent twice: once
        // with an empty signature and once with a non-empty one that the manager still refuses.
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + app.getPackageName()
                + "\",\"productId\":\"vip_3months_9.99\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok\",\"acknowledged\":false}";
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Registering the product as a subscription makes the manager handle a known product type,
        // so the refusal is not caused by an unknown product.
        manager.skuTypes.put("vip_3months_9.99", BillingClient.SkuType.SUBS);
        manager.onPurchasesUpdated(ok, Arrays.asList(new Purchase(json, ""), new Purchase(json, "c2lnbmF0dXJl")));

        // One "error" per refused purchase: two purchases give two errors after "ready", and no
        // "purchased" tag.
        assertEquals(Arrays.asList("ready", "error", "error"), calls);
        assertFalse(manager.subscribed);
        assertFalse(manager.isVip());
        // Neither the remove-ads flag nor the VIP product key is written; the empty default shows
        // that nothing was saved.
        assertFalse(AppUtils.getRemoveAdFlag(app));
        assertEquals("", AppUtils.getIapPreference(app, "key_vip_sku", ""));
    }

    @Test
    public void restoredPurchasesWithoutAValidSignatureGrantNothing() throws Exception {
        // An account is stored first, so the test can see the unverified restore clear it.
        AppUtils.saveIapPreference(app, "key_account_google", "acc");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        Purchase lifetime = new Purchase("{\"productId\":\"pro_lifetime\",\"purchaseState\":0,\"purchaseToken\":\"l\"}", "");
        // The query listeners are called directly with an OK result, the way the client's
        // asynchronous answer would reach them.
        new InAppQueryListener(manager).onQueryPurchasesResponse(ok, Arrays.asList(lifetime));
        Purchase sub = new Purchase("{\"productId\":\"vip_3months_9.99\",\"purchaseState\":0,\"purchaseToken\":\"s\"}", "c2ln");
        new SubsQueryListener(manager).onQueryPurchasesResponse(ok, Arrays.asList(sub));
        // Idling lets work the listeners posted to the main thread finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // Only "ready": no restore and no error callback fires for restored purchases that fail
        // verification.
        assertEquals(Arrays.asList("ready"), calls);
        assertFalse(manager.subscribed);
        assertEquals("the stored account goes with the unverified subscription", "", AppUtils.getGoogleAccount(app));
    }

    @Test
    public void pendingAndCancelledPurchasesReportFailure() throws Exception {
        String pending = "{\"productId\":\"vip_3months_9.99\",\"purchaseState\":4,\"purchaseToken\":\"t\"}";
        // An OK result with a single purchase and a USER_CANCELED result with a null list must
        // each give exactly one error, so a null list is handled without throwing.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Arrays.asList(new Purchase(pending, "")));
        manager.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertEquals(Arrays.asList("ready", "error", "error"), calls);
        assertFalse(manager.isVip());
    }

    @Test
    public void expiryIsClearedOnlyOnceNetworkTimeIsPast() {
        AppUtils.saveIapPreference(app, "key_account_google", "acc");
        // The expiry is stored as 5000 ms since the epoch; the two callbacks below receive network
        // times equal to it and just past it.
        AppUtils.saveIapPreference(app, "key_vip_expired_time", 5000L);
        // A network time equal to the expiry (5000 vs 5000) is not past it, so the account stays.
        new VipExpiryCallback(manager, 5000L).onTimeReceived(5000L);
        assertEquals("acc", AppUtils.getGoogleAccount(app));
        // One millisecond later (5001 > 5000) the account is cleared and the expiry is set to 0.
        // The -1 default proves a 0 was written and the key was not merely removed.
        new VipExpiryCallback(manager, 5000L).onTimeReceived(5001L);
        assertEquals("", AppUtils.getGoogleAccount(app));
        assertEquals(0L, AppUtils.getIapPreference(app, "key_vip_expired_time", -1L));
    }

    @Test
    public void restoredAccountGetsItsExpiryFromTheNetworkDate() throws Exception {
        // Purchase 10 Jan, network time 20 Mar: 11 Feb, 12 Mar, then 13 Apr is saved with the account.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // A single-connection server thread reads the request without parsing it and answers
            // 200 with a Date header and no body.
            Thread t = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    // Content-Length 0 and Connection: close let the client finish reading without
                    // waiting for more bytes.
                    out.write(("HTTP/1.1 200 OK\r\nDate: Fri, 20 Mar 2026 12:00:00 GMT\r\nContent-Length: 0\r\n"
                            + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            t.start();
            // Points the time lookup at the local port; tearDown clears the property, so later
            // tests never reach the closed socket.
            System.setProperty("network.time.url", "http://127.0.0.1:" + server.getLocalPort() + "/");
            Calendar purchase = Calendar.getInstance();
            // clear() zeroes every field, milliseconds included, before set, so the purchase time
            // is exact.
            purchase.clear();
            purchase.set(2026, Calendar.JANUARY, 10, 12, 0, 0);
            // updateExpiry returns before the network answer arrives, so the test polls below for
            // the expiry that RestoreCallback stores.
            VipExpiryUtil.updateExpiry(purchase.getTimeInMillis(), 1, new RestoreCallback(manager, "acc"));
            long end = System.currentTimeMillis() + 10_000;
            // Polls for up to ten seconds, idling the main looper each round, because the result
            // may be delivered there while the socket thread runs in real time.
            while ((Long) AppUtils.getIapPreference(app, "key_vip_expired_time", 0L) == 0L && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            t.join(5000);
        }
        assertEquals("acc", AppUtils.getGoogleAccount(app));
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis((Long) AppUtils.getIapPreference(app, "key_vip_expired_time", 0L));
        // Month and day are read in the default time zone, the same zone the purchase Calendar was
        // set in.
        assertEquals(Calendar.APRIL, expiry.get(Calendar.MONTH));
        assertEquals(13, expiry.get(Calendar.DAY_OF_MONTH));
    }
}
