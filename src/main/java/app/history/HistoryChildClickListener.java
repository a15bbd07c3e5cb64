/*
 * Turns a click on a history row's "more" button into a popup type and an anchor card from that
 * row, then hands both with the position to HistoryFragment.showPopup.
 */
package app.history;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.snap.hi.translator.R;

public class HistoryChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {

    public final HistoryFragment fragment;

    public HistoryChildClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        View anchorView = null;
        int type = -1;
        // Type codes are album 0, camera 1, PDF 2 and document scan 5, the same numbers
        // HistoryItemClickListener reads from a record's getType.
        switch (view.getId()) {
            case R.id.item_album_more:
                type = 0;
                anchorView = fragment.adapter.getViewByPosition(fragment.recyclerView, position, R.id.album_card_view);
                break;

            case R.id.item_camera_more:
                type = 1;
                anchorView = fragment.adapter.getViewByPosition(fragment.recyclerView, position, R.id.camera_card_view);
                break;

            case R.id.item_pdf_more:
                type = 2;
                anchorView = fragment.adapter.getViewByPosition(fragment.recyclerView, position, R.id.pdf_card_view);
                break;

            case R.id.btn_doc_scan_more:
                type = 5;
                anchorView = fragment.adapter.getViewByPosition(fragment.recyclerView, position, R.id.card);
                break;
            default:
                // Clicks on any other child view end here, so showPopup is reached only from the
                // four known buttons.
                return;
        }
        HistoryFragment.showPopup(fragment, anchorView, type, position);

    }
}
