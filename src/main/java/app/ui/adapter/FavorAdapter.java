/*
 * Shows saved favourite translations as rows of source and target text. Each row has a radio icon
 * that appears only while the bean is in open mode, and the icon then reflects the bean's
 * selection.
 */
package app.ui.adapter;

import android.widget.ImageView;

import com.mobile.translator.framework.model.FavorBean;
import com.snap.hi.translator.R;

import java.util.ArrayList;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class FavorAdapter extends BaseQuickAdapter {
    public FavorAdapter(ArrayList<FavorBean> data) {
        super(R.layout.item_history_view, data);
    }

    @Override
    public void convert(BaseViewHolder helper, Object obj) {
        FavorBean item = (FavorBean) obj;
        helper.setText(R.id.tv_history_source, item.getSourceText());
        helper.setText(R.id.tv_history_target, item.getTargetText());
        // setGone with true shows the view, so the radio is visible only when isOpen is true.
        // Clicks on it reach the adapter's child click listener, not the row click listener.
        helper.setGone(R.id.favor_radio, item.isOpen());
        helper.addOnClickListener(R.id.favor_radio);
        if (item.isOpen()) {
            int radioResId = item.isSelect() ? R.drawable.favor_radio_on : R.drawable.share_radio_off;
            ((ImageView) helper.getView(R.id.favor_radio)).setImageResource(radioResId);
        }
    }
}
