/*
 * Stand-in for the support library's android.support.v7.widget.GridLayout (gridlayout-v7),
 * which is not served here: the framework's android.widget.GridLayout (API 14) has the same
 * members ThreadDetailAdapter uses (spec, FILL, LayoutParams, setRowCount, setColumnCount,
 * setUseDefaultMargins); they are inherited.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayout extends android.widget.GridLayout {

	public GridLayout(Context context) {
		super(context);
	}
}
