/*
 * Binds BillingProduct privileges to item_vip_privilege3 rows, localizing each text through
 * FlashSaleManager. StorePromoDialog uses it for the sale product's privilege list.
 */
package app.vip.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import app.promo.BillingProduct;
import app.promo.FlashSaleManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.snap.hi.translator.R;

import java.util.List;

public class SubsPrivilegeAdapter extends BaseQuickAdapter<BillingProduct.Privilege, BaseViewHolder> {
    public SubsPrivilegeAdapter(@Nullable List<BillingProduct.Privilege> data) {
        super(R.layout.item_vip_privilege3, data);
    }

    @Override
    public void convert(BaseViewHolder helper, BillingProduct.Privilege item) {
        TextView text1 = helper.getView(R.id.text1);
        text1.setText(FlashSaleManager.getInstance().getLocalized(item.text));
    }
}
