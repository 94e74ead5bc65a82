/*
 * Shows a Baidu MapView centred on the given GeoPoint at zoom 16, and forwards the host activity's
 * lifecycle and state-saving calls to it. initView must run before any other method, because each
 * of them uses mMapView, which is null until then.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torvivex.client.activity3824.R;

/**
 * 地图页：以商家的经纬度为中心显示百度地图
 */
public class LocalMapView extends BaseView {
	private MapView mMapView = null;

	public void initView(Activity activity, GeoPoint point) {
		super.initView(activity);
		mActivity.setContentView(R.layout.map_activity_layout);
		mMapView = (MapView) mActivity.findViewById(R.id.local_map_view);
		mMapView.getController().setCenter(point);
		mMapView.getController().setZoom(16);
	}

	public void onResume() {
		mMapView.onResume();
	}

	public void onPause() {
		mMapView.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
		mMapView.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	public void onDestroy() {
		mMapView.destroy();
	}
}
