/*
 * Draws a divider drawable between the children of a RecyclerView laid out vertically or
 * horizontally. getItemOffsets reserves the divider's thickness after each item, and onDraw paints
 * into that gap for every visible child except the last. In vertical mode with padding, each gap
 * is first filled white across the row and the divider is inset on both sides.
 */
package app.print;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {
	public Drawable divider;
	public int orientation;
	public Paint paint;
	/**
	 * Inset in pixels on the left and right of vertical dividers; horizontal dividers ignore it.
	 */
	public int padding;

	public DividerDecoration(Context context, int orientation, @DrawableRes int res, int padding) {
		this.divider = context.getResources().getDrawable(res);
		this.padding = padding;
		paint = new Paint();
		paint.setColor(context.getResources().getColor(android.R.color.white));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// Only LinearLayoutManager.VERTICAL or HORIZONTAL is accepted; any other value throws.
		if (orientation == LinearLayoutManager.VERTICAL || orientation == LinearLayoutManager.HORIZONTAL)
			this.orientation = orientation;
		else
			throw new IllegalArgumentException("invalid orientation");
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			// 分割线左右坐标，这里适当扣除一定的边距
			int left = parent.getPaddingLeft();
			// The divider spans the list's width inside its horizontal padding.
			int right = parent.getWidth() - parent.getPaddingRight();
			// 获取最后一个位置的索引，判断当前item的位置，如果在最后，就不绘制分割线，否则最后一个item下面会有一条多余分割线
			int lastIndex = parent.getChildCount() - 1;
			// 遍历绘制每个item的分割线（ViewHolder）
			for (int i = 0; i < lastIndex; i++) {
				View child = parent.getChildAt(i);
				// 注意这里必须使用child的布局参数，而不能用parent的布局参数，否则得出的top和bottom不正确
				ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				// 分割线粗细等于drawable的intrinsicHeight
				int top = child.getBottom() + params.bottomMargin;
				// The child's margin is added so the divider sits in the reserved gap: with bottom
				// 200, bottomMargin 8 and an intrinsic height of 2, it covers y 208 to 210.
				int bottom = top + divider.getIntrinsicHeight();
				// With padding 16 in a 0–1080 row, white fills 0–1080 and the divider covers
				// 16–1064.
				if (padding > 0) {
					// 先用白色填满整行，再在两侧留出边距绘制分割线
					c.drawRect(left, top, right, bottom, paint);
					// 设置分割线的左右坐标
					divider.setBounds(left + padding, top, right - padding, bottom);
				} else {
					// 设置分割线的左右坐标
					divider.setBounds(left, top, right, bottom);
				}
				// 绘制
				divider.draw(c);
			}
		} else {
			int top = parent.getPaddingTop();
			int bottom = parent.getHeight() - parent.getPaddingBottom();
			// With zero or one child, lastIndex is at most 0 and nothing is drawn.
			int lastIndex = parent.getChildCount() - 1;
			for (int i = 0; i < lastIndex; i++) {
				View child = parent.getChildAt(i);
				ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				int left = child.getRight() + params.rightMargin;
				int right = left + divider.getIntrinsicWidth();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		// Every item, the last one included, gets a gap the thickness of the divider below it, or
		// to its right in horizontal mode.
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		}
		else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}
}
