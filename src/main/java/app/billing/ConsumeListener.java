/*
 * Consume callback that only logs: when the manager's debug flag is set, it writes the response
 * code of the result under tag "b"; the purchase token and any failure code cause no other action.
 */
package app.billing;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import app.util.StringUtils;

/**
 * 구매 소비 콜백 클래스
 */
public class ConsumeListener implements ConsumeResponseListener
{

    final public BillingManager manager;

    public ConsumeListener(BillingManager manager)
    {
        this.manager = manager;
    }

    /**
     * 구매 소비 콜백 실행
     */
    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, String purchaseToken)
    {
        if (this.manager.debug)
            Log.e("b", StringUtils.newBuilder("\u6d88\u8017\u5b8c\u6210:").append(billingResult.getResponseCode()).toString());
    }
}
