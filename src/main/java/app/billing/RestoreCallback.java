package app.billing;

/**
 * Expiry callback for account restore; the account argument is not stored.
 */
public class RestoreCallback implements VipExpiryUtil.ExpiryCallback {

    public final BillingManager manager;
    public final String sku;

    public RestoreCallback(BillingManager billingManager, String account) {

        manager = billingManager;
        sku = null;
    }
}
