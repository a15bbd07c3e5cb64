/*
 * Loads flash-sale offer settings from a JSON config on a background thread into a BillingProduct,
 * and serves the result and localized strings to callers. getInstance returns a lazily created
 * shared instance. loadConfig clears loaded, fetches the JSON through
 * UpdateManager.loadConfigWithFallback, builds a new BillingProduct from the keys it knows,
 * publishes it in saleInfo, caches the localizable block and then sets loaded. The ReentrantLock
 * is held from parsing through publishing, and getSaleInfo takes the same lock, so a reader that
 * arrives mid-load waits until that load has finished.
 */
package app.promo;

import android.content.Context;
import android.text.TextUtils;

import app.localization.LocalizedConfig;
import app.update.UpdateManager;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashSaleManager extends LocalizedConfig {
    /**
     * Set by the first getInstance call and reused by every later one.
     */
    public static FlashSaleManager instance;
    /**
     * Stays null until a load with a non-null config finishes; each later load replaces it with a
     * new object.
     */
    public BillingProduct saleInfo;
    /**
     * Used both as the value of getFileName and as the name passed to the fallback loader.
     */
    public String fileName = "flash_sale.json";
    /**
     * Cleared when a load starts and set when its thread ends, even when no config was found, so
     * it reports completion rather than success.
     */
    public boolean loaded;
    /**
     * Shared between the loader thread and getSaleInfo to guard saleInfo.
     */
    public ReentrantLock lock = new ReentrantLock();

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * The read happens under the lock, so a caller blocks while a load is building and publishing
     * a product; before the first successful load it returns null.
     */
    public BillingProduct getSaleInfo() {
        try {
            lock.lock();
            return saleInfo;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static FlashSaleManager getInstance() {
        if (instance == null) {
            synchronized (FlashSaleManager.class) {
                if (instance == null) {
                    instance = new FlashSaleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached localized text for the key, or the key itself when the lookup gives null
     * or an empty string, so a missing translation falls back to the standard text.
     */
    public String getLocalized(String standard) {
        String localized = getLocalizedString(standard);
        return !TextUtils.isEmpty(localized) ? localized : standard;
    }

    @Override
    public void loadConfig(final Context context) {
        // Cleared before the worker starts, so a caller polling loaded waits for this load and not
        // an earlier one.
        loaded = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null config ends the load at once: loaded becomes true and saleInfo keeps
                // whatever it held before.
                JSONObject jsonObject = UpdateManager.loadConfigWithFallback(context, fileName);
                if (jsonObject == null) {
                    loaded = true;
                    return;
                }
                // Held until the end of the run, across parsing, publishing saleInfo and caching
                // localizable, so getSaleInfo blocks until all of it is done.
                lock.lock();

                // Every key below is optional. A missing key leaves its field at the default, and
                // a value that cannot be read only prints a stack trace, so one bad entry does not
                // stop the others.
                BillingProduct info = new BillingProduct();
                if (jsonObject.has("sale_title")) {
                    try {
                        info.title = jsonObject.getString("sale_title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("sale_discount_left")) {
                    try {
                        jsonObject.getString("sale_discount_left");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("sale_discount")) {
                    try {
                        jsonObject.getString("sale_discount");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("sale_discount_right")) {
                    try {
                        jsonObject.getString("sale_discount_right");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Each array element that is an object becomes a Privilege, with its text copied
                // when present. Elements that are not objects are skipped, and if the value is not
                // an array at all, privileges keeps its default.
                if (jsonObject.has("sale_privilege")){
                    ArrayList<BillingProduct.Privilege> privilege = new ArrayList<>();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("sale_privilege");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject subJob = null;
                            try {
                                subJob = jsonArray.getJSONObject(index);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (subJob != null) {
                                BillingProduct.Privilege tmp = new BillingProduct.Privilege();
                                if (subJob.has("text")) {
                                    try {
                                        tmp.text = subJob.getString("text");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                privilege.add(tmp);
                            }
                        }
                        // Assigned only after the loop completes, so a partly read array is never
                        // published.
                        info.privileges = privilege;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("sale_label")) {
                    try {
                        info.planText = jsonObject.getString("sale_label");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Two separate keys feed two separate fields: sale_original_price goes into
                // originalPriceVal, while original_price below goes into originalPrice.
                if (jsonObject.has("sale_original_price")) {
                    try {
                        info.originalPriceVal = jsonObject.getString("sale_original_price");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("original_price")) {
                    try {
                        info.originalPrice = jsonObject.getString("original_price");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("sku")) {
                    try {
                        info.sku = jsonObject.getString("sku");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("price")) {
                    try {
                        info.price = jsonObject.getString("price");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The price_period key is stored in priceUnits.
                if (jsonObject.has("price_period")) {
                    try {
                        info.priceUnits = jsonObject.getString("price_period");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("purchase_title1")) {
                    try {
                        info.purchaseText1 = jsonObject.getString("purchase_title1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("purchase_title2")) {
                    try {
                        info.purchaseText2 = jsonObject.getString("purchase_title2");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("subs_info")) {
                    try {
                        info.subsInfo = jsonObject.getString("subs_info");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject.has("discount_diff")) {
                    ArrayList<BillingProduct.DiscountDiff> discountDiffs = new ArrayList<>();
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("discount_diff");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject subJob = null;
                            try {
                                subJob = jsonArray.getJSONObject(index);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (subJob != null) {
                                BillingProduct.DiscountDiff discountDiff = new BillingProduct.DiscountDiff();
                                if (subJob.has("country")) {
                                    try {
                                        subJob.getString("country");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (subJob.has("promo_price")) {
                                    try {
                                        subJob.getString("promo_price");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (subJob.has("original_price")) {
                                    try {
                                        subJob.getString("original_price");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (subJob.has("discount")) {
                                    try {
                                        subJob.getString("discount");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                discountDiffs.add(discountDiff);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Replaced with a freshly built object rather than mutated in place, so anyone
                // holding the previous BillingProduct keeps a consistent one.
                saleInfo = info;

                //可本地化内容
                if (jsonObject.has("localizable")) {
                    try {
                        // localizable must be a JSON object. It is handed to the inherited
                        // cacheLocalizable, which backs getLocalized.
                        JSONObject localizeObj = jsonObject.getJSONObject("localizable");
                        cacheLocalizable(localizeObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Unlocked before loaded is set, so a caller that sees loaded as true can read
                // saleInfo without blocking.
                lock.unlock();
                loaded = true;
            }
        }).start();
    }
}
