/*
 * Binds each PrivilegeItem to an item_vip_privilege row. The row shows a bullet drawable chosen by
 * position and the item's text resolved through StoreConfig.getLocalized.
 */
package app.vip.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.vip.model.PrivilegeItem;
import app.vip.model.StoreConfig;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.snap.hi.translator.R;

import java.util.List;

public class PrivilegeImageAdapter extends BaseQuickAdapter<PrivilegeItem, BaseViewHolder> {
    public PrivilegeImageAdapter(@Nullable List<PrivilegeItem> data) {
        super(R.layout.item_vip_privilege, data);
    }

    @Override
    public void convert(BaseViewHolder helper, PrivilegeItem item) {
        ImageView image1 = helper.getView(R.id.image1);
        // Only the first four rows get a bullet shape, alternating between two drawables
        switch (helper.getLayoutPosition()) {
            case 0:
                image1.setImageResource(R.drawable.shape_o);
                break;
            case 1:
                image1.setImageResource(R.drawable.shape_p);
                break;
            case 2:
                image1.setImageResource(R.drawable.shape_o);
                break;
            case 3:
                image1.setImageResource(R.drawable.shape_p);
                break;
        }
        TextView text1 = helper.getView(R.id.text1);
        // StoreConfig.getLocalized falls back to the key, so a text with no translation is shown
        // as written.
        text1.setText(StoreConfig.getInstance().getLocalized(item.text));
    }
}
