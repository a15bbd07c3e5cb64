/*
 * Reports the success or failure of a billing operation.
 */
package app.billing.listener;

public interface BillingCallback {
    void onSuccess();
    void onFailure();
}
