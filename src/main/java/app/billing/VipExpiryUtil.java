/*
 * Computes a VIP expiry by stepping a purchase time forward in whole periods until it reaches a
 * network time, then stores the account and expiry in IAP preferences. updateExpiry does all of
 * this in a NetworkTimeService listener on its background thread, casting the callback to
 * RestoreCallback for the manager, context and account.
 */
package app.billing;

import android.util.Log;

import app.util.AppUtils;
import app.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class VipExpiryUtil {
    /**
     * VIP到期更新回调
     */
    public interface ExpiryCallback {
    }

    //增加months个月
    public static long addMonths(long purchaseTime, int months) {
        // Calendar.add clamps the day, so 31 January plus one month gives the last day of
        // February.
        Date purchaseDate = new Date(purchaseTime);
        Calendar c = Calendar.getInstance();
        c.setTime(purchaseDate);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
    }

    //请求网络时间，更新VIP到期时间。monthCount（有效期:月数）
    public static void updateExpiry(final long purchaseTime, final int monthCount, final ExpiryCallback callback) {
        NetworkTimeService.getInstance().requestNetworkTime(new NetworkTimeService.TimeListener() {
            @Override
            public void onTimeReceived(long networkTime) {
                // A zero time, such as from a response with no Date header, ends the work here and
                // nothing is saved.
                if (networkTime <= 0L) {
                    if (null != callback) {
                        RestoreCallback restoreCallback = (RestoreCallback) callback;
                    }
                    return;
                }
                if (BillingManager.getInstance().debug) {
                    Log.e("p", StringUtils.newBuilder("购买日期:")
                            .append(purchaseTime)
                            .toString());
                }
                Date purchaseDate = new Date(purchaseTime);
                Calendar c = Calendar.getInstance();
                c.setTime(purchaseDate);
                long expiredTime = purchaseTime;
                // Each pass adds monthCount months and one day until the result reaches
                // networkTime. For example, with a purchase on 10 January, one month and a network
                // time of 20 March, the passes give 11 February, then 12 March, and 13 April is
                // kept.
                do {
                    c.add(Calendar.MONTH, monthCount);
                    //增加一天
                    c.add(Calendar.DATE, 1);
                    expiredTime = c.getTimeInMillis();
                } while (networkTime > expiredTime);
                if (null != callback) {
                    RestoreCallback restoreCallback = (RestoreCallback) callback;
                    if (restoreCallback.manager.debug) {
                        Log.w("b", StringUtils.newBuilder("恢复账号:")
                                .append(restoreCallback.account)
                                .append(" 过期时间:")
                                .append(expiredTime)
                                .toString());
                    }
                    // The account and the expiry are saved as two separate preferences, with the
                    // expiry in epoch milliseconds.
                    AppUtils.saveIapPreference(restoreCallback.manager.context,
                            "key_account_google", restoreCallback.account);
                    AppUtils.saveIapPreference(restoreCallback.manager.context,
                            "key_vip_expired_time", expiredTime);
                }
                Log.e("p", new StringBuilder().append("过期日期:").append(expiredTime).toString());
            }
        });
    }
}
