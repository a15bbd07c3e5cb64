package app.billing.listener;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

/**
 * Both Bundle arguments may be null in every callback, so read them only after a check.
 */
public interface PurchaseListener {
    /**
     * 购买成功
     *
     * @param purchase 购买凭证
     * @param extras   附加数据
     */
    void onPurchased(Purchase purchase, @Nullable Bundle extras);

    /**
     * 账号恢复成功
     *
     * @param purchase 购买凭证
     * @param ext   账号恢复结果
     */
    void onPurchaseRestored(Purchase purchase, @Nullable Bundle ext);

    /**
     * 服务已断开
     */
    void onDisconnected();

    /**
     * 错误
     *
     * @param ext 错误结果
     */
    void onError(@Nullable Bundle ext);
}
