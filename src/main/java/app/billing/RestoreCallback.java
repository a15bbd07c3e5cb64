package app.billing;

/**
 * Expiry callback for account restore; carries the account to save with the new expiry.
 */
public class RestoreCallback implements VipExpiryUtil.ExpiryCallback {

    public final BillingManager manager;
    public final String sku;
    public final String account;

    public RestoreCallback(BillingManager billingManager, String account) {

        manager = billingManager;
        sku = null;
        this.account = account;
    }
}
