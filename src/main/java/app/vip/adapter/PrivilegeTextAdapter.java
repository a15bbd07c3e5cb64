/*
 * Binds each PrivilegeItem to an item_vip_privilege2 row. The row shows only the item's text,
 * passed through StoreManager.getLocalizedText.
 */
package app.vip.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import app.store.data.StoreManager;
import app.vip.model.PrivilegeItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.snap.hi.translator.R;

import java.util.List;

public class PrivilegeTextAdapter extends BaseQuickAdapter<PrivilegeItem, BaseViewHolder> {
    public PrivilegeTextAdapter(@Nullable List<PrivilegeItem> data) {
        super(R.layout.item_vip_privilege2, data);
    }

    @Override
    public void convert(BaseViewHolder helper, PrivilegeItem item) {
        TextView text1 = helper.getView(R.id.text1);
        text1.setText(StoreManager.getInstance().getLocalizedText(item.text));
    }
}
