// Stand-in for com.azoft.carousellayoutmanager.CarouselLayoutManager (carousel 1.2.4, not served): a linear
// RecyclerView layout that tracks the item nearest the centre, tells its listeners when that item changes and
// lets a post-layout listener transform the children after each layout or scroll.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends LinearLayoutManager, so items sit end to end as in a plain list; the library's manager
 * lays out and offsets items itself.
 */
public class CarouselLayoutManager extends LinearLayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    /** Transforms a child by its distance from the centre, in item sizes. */
    public interface PostLayoutListener {
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    private final List<OnCenterItemSelectionListener> listeners = new ArrayList<>();
    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 2;
    private int centerItemPosition = RecyclerView.NO_POSITION;

    /**
     * circleLayout is ignored, so the list never wraps round; in the library true makes the
     * carousel loop endlessly.
     */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
    }

    /**
     * Stored but read nowhere here, so every child the linear layout places stays; the library
     * lays out only this many items on each side of the centre.
     */
    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        listeners.add(listener);
    }

    /** Adapter position of the item nearest the centre (0 before the first layout). */
    public int getCenterItemPosition() {
        View child = findCenterChild();
        return child == null ? Math.max(centerItemPosition, 0) : getPosition(child);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformChildren();
        // told after the layout pass, which would not lay out again the views the listeners change
        postOnAnimation(this::selectCenterItem);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        selectCenterItem();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        selectCenterItem();
        return scrolled;
    }

    private void transformChildren() {
        float center = centerOfParent();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = getOrientation() == HORIZONTAL ? child.getWidth() : child.getHeight();
            if (postLayoutListener != null && size > 0) {
                postLayoutListener.transformChild(child, (centerOf(child) - center) / size, getOrientation());
            }
        }
    }

    private void selectCenterItem() {
        View centerChild = findCenterChild();
        int position = centerChild == null ? RecyclerView.NO_POSITION : getPosition(centerChild);
        if (position != RecyclerView.NO_POSITION && position != centerItemPosition) {
            centerItemPosition = position;
            for (OnCenterItemSelectionListener listener : new ArrayList<>(listeners)) {
                listener.onCenterItemChanged(position);
            }
        }
    }

    View findCenterChild() {
        float center = centerOfParent();
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(centerOf(child) - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    float centerOfParent() {
        return getOrientation() == HORIZONTAL ? (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f
                : (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
    }

    float centerOf(View child) {
        return getOrientation() == HORIZONTAL ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
    }
}
