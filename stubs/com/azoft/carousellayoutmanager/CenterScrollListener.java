// Stand-in for com.azoft.carousellayoutmanager.CenterScrollListener (not served): when a scroll stops, the item
// nearest the centre is scrolled into the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(lm instanceof CarouselLayoutManager)) {
            return;
        }
        CarouselLayoutManager carousel = (CarouselLayoutManager) lm;
        View center = carousel.findCenterChild();
        if (center == null) {
            return;
        }
        int offset = Math.round(carousel.centerOf(center) - carousel.centerOfParent());
        if (offset != 0) {
            if (carousel.getOrientation() == CarouselLayoutManager.HORIZONTAL) {
                recyclerView.smoothScrollBy(offset, 0);
            } else {
                recyclerView.smoothScrollBy(0, offset);
            }
        }
    }
}
