/*
 * Binds image files to grid cells that each take half of the width passed to the constructor,
 * sizing a card and a 3:4 portrait preview from that width. Each cell loads the file's image by
 * absolute path and shows a two-digit page number taken from the cell's position.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.snap.hi.translator.R;

import java.io.File;
import java.util.List;

public class DocumentAdapter extends BaseQuickAdapter {

    public int columnWidth;

    public DocumentAdapter(List<File> list, int columnWidth) {
        super(R.layout.item_document_result, list);
        this.columnWidth = columnWidth;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        File file = (File) item;

        View card = helper.getView(R.id.card);
        ViewGroup.LayoutParams lp = card.getLayoutParams();
        // The gap is 2.5 times the spacing dimension, truncated, and is taken off the column width
        // before halving. For example, columnWidth 1000 and spacing 8 px give a gap of 20 and a
        // card width of 490.
        int spacing = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.spacing) * 2.5f);
        int width = (columnWidth - spacing) / 2;
        lp.width = width;
        card.setLayoutParams(lp);

        View cardView = helper.getView(R.id.cardView);
        ViewGroup.LayoutParams lp2 = cardView.getLayoutParams();
        // The inner card gets 97% of the card width and a 4:3 height-to-width ratio. A card of 490
        // gives 475 (from 475.3) by 633 in integer math.
        lp2.width = (int) (0.97f * lp.width);
        lp2.height = lp2.width * 4 / 3;
        cardView.setLayoutParams(lp2);


        ViewGroup.LayoutParams layoutParams = helper.itemView.getLayoutParams();
        layoutParams.width = columnWidth / 2;
        helper.itemView.setLayoutParams(layoutParams);

        ImageView imageView = helper.getView(R.id.iv_doc);
        AppUtils.loadImage(mContext, imageView, file.getAbsolutePath());

        TextView textView = helper.getView(R.id.tv_page_number);

        // Positions are zero-based, so one is added. Numbers below 10 get a leading zero: position
        // 0 shows "01" and position 9 shows "10".
        int pos = helper.getLayoutPosition() + 1;
        textView.setText((pos < 10 ? "0" : "") + pos);
    }
}
