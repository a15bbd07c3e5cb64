/*
 * Binds document page models into a draggable grid of cards, two cards across the given width.
 * Each bind sizes the card, its inner container and the item view from itemWidth and a spacing
 * dimension. It then loads the page image and labels the card with its one-based position, padded
 * to two digits.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.translator.model.DocPageModel;
import com.snap.hi.translator.R;

import java.util.List;

import app.util.AppUtils;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class DocPageAdapter extends BaseItemDraggableAdapter {
    /**
     * Full row width in pixels that every size in convert is derived from; it is read on each
     * bind, so a change only affects items bound afterwards.
     */
    public int itemWidth;

    public DocPageAdapter(List<DocPageModel> pages, int itemWidth) {
        super(R.layout.item_document_result, pages);
        this.itemWidth = itemWidth;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        DocPageModel docPageModel = (DocPageModel) item;
        View cardView = helper.getView(R.id.card);
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        // The total horizontal gap is two and a half spacing units. With itemWidth 1000 and
        // spacing 16, space is 40 and each card is (1000 - 40) / 2 = 480 wide.
        int space = (int) (mContext.getResources().getDimensionPixelSize(R.dimen.spacing) * 2.5F);
        params.width = (itemWidth - space) / 2;
        cardView.setLayoutParams(params);
        View cardViewContainer = helper.getView(R.id.cardView);
        ViewGroup.LayoutParams cardViewParams = cardViewContainer.getLayoutParams();
        // The inner container takes 97% of the card width at a 3:4 width-to-height ratio, so a 480
        // card gives 465 wide by 465 * 4 / 3 = 620 high.
        int width = (int) (params.width * 0.97f);
        cardViewParams.width = width;
        cardViewParams.height = width * 4 / 3;
        cardViewContainer.setLayoutParams(cardViewParams);

        ViewGroup.LayoutParams itemParams = helper.itemView.getLayoutParams();
        itemParams.width = itemWidth / 2;
        helper.itemView.setLayoutParams(itemParams);

        ImageView ivDoc = helper.getView(R.id.iv_doc);
        AppUtils.loadImage(mContext, ivDoc, docPageModel.getFile());
        TextView tvPageNumber = helper.getView(R.id.tv_page_number);
        // The label comes from the layout position, not the model, so it follows a page's current
        // slot when rebound: position 4 shows "05" and position 11 shows "12".
        int number = helper.getLayoutPosition() + 1;
        tvPageNumber.setText((number < 10 ? "0" : "") + number);
    }
}
