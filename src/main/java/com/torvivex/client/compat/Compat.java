/*
 * Computes one GridView column's pixel width from the view width, padding, horizontal spacing and
 * column count.
 */
package com.torvivex.client.compat;

import android.content.Context;
import android.os.Build;
import android.widget.GridView;

/**
 * 不同系统版本的兼容处理
 */
public class Compat {

	/**
	 * 按列数算出GridView一列的宽度; GridView还没布局时按屏幕宽度算
	 */
	public static int getGridViewColumnWidth(GridView gridView, Context c, int numColumns) {
		int width = gridView.getWidth();
		if (width <= 0) {
			width = c.getResources().getDisplayMetrics().widthPixels;
		}
		width -= gridView.getPaddingLeft() + gridView.getPaddingRight();
		// getHorizontalSpacing从API 16才有
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			width -= gridView.getHorizontalSpacing() * (numColumns - 1);
		}
		// Example: 720 px wide, padding 10 on each side, spacing 5, 3 columns gives (720 - 20 -
		// 10) / 3 = 230; numColumns must be positive.
		return width / numColumns;
	}
}
