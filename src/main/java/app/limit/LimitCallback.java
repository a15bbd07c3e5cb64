/*
 * Callbacks LimitCheckerImpl uses to report blocked input and an exhausted recognition quota.
 */
package app.limit;

public interface LimitCallback {

    void setLimitExceeded(boolean exceeded);

    void onQuotaExhausted();
}
