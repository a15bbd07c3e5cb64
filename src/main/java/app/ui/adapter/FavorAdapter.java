package app.ui.adapter;

import android.widget.ImageView;

import com.mobile.translator.framework.model.FavorBean;
import com.snap.hi.translator.R;

import java.util.ArrayList;

import b.f.a.c.a.d_2;
import b.f.a.c.a.h_2;

public class FavorAdapter extends d_2 {
    public FavorAdapter(ArrayList<FavorBean> data) {
        super(R.layout.item_history_view, data);
    }

    @Override
    public void a(h_2 helper, Object obj) {
        FavorBean item = (FavorBean) obj;
        helper.c(R.id.tv_history_source, item.getSourceText());
        helper.c(R.id.tv_history_target, item.getTargetText());
        // The radio is shown only while the item is open and is registered for child clicks. Its
        // on/off image is set only while open.
        helper.d(R.id.favor_radio, item.isOpen());
        helper.a(R.id.favor_radio);
        if (item.isOpen()) {
            int radioResId = item.isSelect() ? R.drawable.favor_radio_on : R.drawable.share_radio_off;
            ((ImageView) helper.b(R.id.favor_radio)).setImageResource(radioResId);
        }
    }
}
