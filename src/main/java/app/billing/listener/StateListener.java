/*
 * Reports that the billing service connected, failed to connect, or closed.
 */
package app.billing.listener;

public interface StateListener {

    /** 服务器链接成功*/
    void onConnected();

    /** 服务器链接失败 */
    void onBillingFailed();

    /** 链接关闭 */
    void onBillingClosed();
}
