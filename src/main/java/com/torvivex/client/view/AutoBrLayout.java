/*
 * A ViewGroup that flows children left to right and starts a new row when the next child would
 * pass the right padding. Measuring and layout share placeChildren: onMeasure runs it without
 * placing anything to get the total height, and onLayout runs it again to position each child.
 * Each row is as tall as its tallest child, and GONE children take no space.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局：子控件从左到右排列，一行放不下时换到下一行
 */
public class AutoBrLayout extends ViewGroup {

	public AutoBrLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each child may be up to the full width wide and as tall as it wants.
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Width is taken from the spec as given; height is the flow height, limited by the
		// parent's spec through resolveSize.
		setMeasuredDimension(width, resolveSize(placeChildren(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l, true);
	}

	/**
	 * 按行排放子控件，返回总高度；layout 为 false 时只计算
	 */
	private int placeChildren(int width, boolean layout) {
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Wrap only when the child overflows and the row already holds something, so a child
			// wider than the row still gets a row to itself.
			if (x + w > width - getPaddingRight() && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
		// Adds the last row and the bottom padding; with no visible children this is just the top
		// and bottom padding.
		return y + lineHeight + getPaddingBottom();
	}
}
