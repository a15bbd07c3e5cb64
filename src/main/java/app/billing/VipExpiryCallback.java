/*
 * Receives network time for the expiry check started by BillingManager.checkVipExpiry. Once that
 * time is past the stored expiry, it erases the stored Google account and expiry; for example, a
 * stored account with the default expiry of 0 is erased at any positive time.
 */
package app.billing;

import android.util.Log;

import app.util.AppUtils;

public class VipExpiryCallback implements NetworkTimeService.TimeListener {

    public final BillingManager manager;
    public final long expiryTime;

    public VipExpiryCallback(BillingManager billingManager, long vipExpireTime) {

        manager = billingManager;
        expiryTime = vipExpireTime;
    }

    @Override
    public void onTimeReceived(long timeInMillis) {
        if (manager.debug)
            Log.w("b", "检测会员是否过期:" + "当前时间-" + timeInMillis + ",过期时间:" + expiryTime);
        if (timeInMillis > expiryTime && manager.context != null) {
            AppUtils.saveIapPreference(manager.context, "key_account_google", "");
            AppUtils.saveIapPreference(manager.context, "key_vip_expired_time", 0L);
        }
    }
}
