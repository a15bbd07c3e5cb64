/*
 * OkHttp callback that reads a country code from a JSON response body, caches the raw body in
 * preferences with a seven-day expiry, and then starts that country's promotion through
 * PromoManager.launchForCountry. Failures, a missing body, a missing or empty code and unparsable
 * JSON all end the callback without any effect.
 */
package app.promo;

import android.text.TextUtils;

import app.util.AppUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IpCountryCallback implements Callback {

    public final PromoManager manager;

    public IpCountryCallback(PromoManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.body() == null) {
            return;
        }
        String s = response.body().string();
        try {
            JSONObject obj = new JSONObject(s);
            String countryCode = obj.optString("countryCode");
            if (TextUtils.isEmpty(countryCode)) {
                return;
            }

            // Stored only after a country code was found, so a response without one is never
            // cached.
            AppUtils.putPreference("key_ip_cookie", s);
            // The expiry is now plus 7*24*60*60*1000 = 604,800,000 ms; this product fits in an
            // int, so it does not overflow before it is added to the long time.
            AppUtils.putPreference("key_cookie_expired", System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000);

            PromoManager.launchForCountry(manager, countryCode);

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }
}
