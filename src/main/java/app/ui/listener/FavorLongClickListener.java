/*
 * Turns edit mode on or off for the favorites list, using the first row's open flag as the mode.
 * Turning it on marks every row open, selects the pressed row and records its id. It then swaps in
 * the close icon, sets the title to the count 1 and shows the delete button.
 */
package app.ui.listener;

import android.view.View;

import com.mobile.translator.framework.model.FavorBean;
import com.mobile.translator.ui.FavorActivity;
import com.snap.hi.translator.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 长按进入编辑模式
 */
public class FavorLongClickListener implements BaseQuickAdapter.OnItemLongClickListener {
    public final FavorActivity activity;

    public FavorLongClickListener(FavorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // An out-of-range position is reported as not consumed and changes nothing.
        if (activity.favorites.size() <= position) {
            return false;
        }
        // All rows are opened together, so checking row 0 is enough to tell the current mode.
        if (activity.favorites.size() > 0 && activity.favorites.get(0).isOpen()) {
            activity.resetSelection();
        } else {
            for (FavorBean bean : activity.favorites) {
                bean.setOpen(true);
            }
            activity.favorites.get(position).setSelect(true);
            activity.selectedIds.add(activity.favorites.get(position).getId());
            activity.adapter.notifyDataSetChanged();
            activity.backButton.setImageResource(R.drawable.camera_close_white);
            activity.titleText.setText("1");
            activity.deleteButton.setVisibility(View.VISIBLE);
        }
        // The handled press is reported as consumed, so its release is no tap that would toggle
        // the row again.
        return true;
    }
}
