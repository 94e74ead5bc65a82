/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): the map renderer. There are no
 * map tiles here; the view shows the centre point as text.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MapView extends TextView {

	private MapController mController = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public MapController getController() {
		return mController;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void destroy() {
	}
}
