/*
 * Exercises PromoManager in two ways: through the IP-country callback and by calling launch
 * directly. Results are read from the AppUtils preferences and from the PromoObject rows that
 * LitePal stores per tag. reply builds a canned 200 JSON response, so IpCountryCallback can be
 * driven with a null Call and no network.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.AppUtils;

import com.mobile.translator.promo.PromoObject;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/** When the flash sale runs: settings.json promo_data by country (IP lookup path), its period, its end. */
@RunWith(RobolectricTestRunner.class)
public class PromoManagerTest {

    private static Response reply(String json) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/json").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), json)).build();
    }

    @Test
    public void theIpCountryStartsThePromoOfItsCountryOnly() throws Exception {
        PromoManager manager = PromoManager.getInstance();
        IpCountryCallback callback = new IpCountryCallback(manager);
        // A failed lookup stores no cookie.
        callback.onResponse(null, reply("{\"status\":\"fail\"}"));
        assertEquals("", AppUtils.preferences.getString("key_ip_cookie", ""));

        // A country with no promo still stores a cookie expiry more than six days ahead, but does
        // not launch a promo.
        callback.onResponse(null, reply("{\"countryCode\":\"US\"}"));
        assertFalse("no promo for US and no global tag", AppUtils.getBooleanPref("key_launched"));
        long expires = AppUtils.preferences.getLong("key_cookie_expired", 0);
        assertTrue(expires > System.currentTimeMillis() + 6 * 24 * 3600_000L);

        // JP has a promo: the launch flag is set, the manager keeps the tag, and a row is saved
        // with period 3 and not ended.
        callback.onResponse(null, reply("{\"countryCode\":\"JP\"}"));
        assertTrue(AppUtils.getBooleanPref("key_launched"));
        assertEquals("flash_sale_jp", manager.tag);
        PromoObject promo = LitePal.where("tag=?", "flash_sale_jp").findFirst(PromoObject.class);
        assertEquals(3, promo.getPeriod());
        assertFalse(promo.isEnd());
    }

    @Test
    public void aPromoEndsWhenItsPeriodHasPassed() {
        PromoManager manager = PromoManager.getInstance();
        manager.launch("week", 7);
        PromoObject promo = LitePal.where("tag=?", "week").findFirst(PromoObject.class);
        long launched = promo.getLaunchTime();
        // A second launch of a running tag keeps the original launch time instead of restarting
        // it.
        manager.launch("week", 7);
        assertEquals("a second launch keeps the first start", launched,
                LitePal.where("tag=?", "week").findFirst(PromoObject.class).getLaunchTime());

        // Backdating the start by 8 days puts it past the 7-day period, so the next launch marks
        // the row ended and clears the launch flag.
        promo.setLaunchTime(System.currentTimeMillis() - 8 * 24 * 3600_000L);
        promo.save();
        manager.launch("week", 7);
        assertFalse(AppUtils.getBooleanPref("key_launched"));
        assertTrue(LitePal.where("tag=?", "week").findFirst(PromoObject.class).isEnd());

        // An empty tag launches nothing.
        manager.launch("", 3);
        assertFalse(AppUtils.getBooleanPref("key_launched"));
    }
}
