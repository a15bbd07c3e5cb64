// Stand-in for com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener (not served): shrinks and fades
// carousel items by their distance from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {
    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float distance = Math.min(1f, Math.abs(itemPositionToCenterDiff));
        float scale = 1f - 0.2f * distance;
        child.setScaleX(scale);
        child.setScaleY(scale);
        // Fades too; the library's zoom listener never changes alpha.
        child.setAlpha(1f - 0.5f * distance);
    }
}
