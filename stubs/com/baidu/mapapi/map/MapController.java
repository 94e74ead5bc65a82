/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapController): moves the stand-in
 * MapView's centre, which it shows as text. The zoom level is not shown.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint center) {
		mMapView.setText(center.getLatitudeE6() / 1E6 + ", " + center.getLongitudeE6() / 1E6);
	}

	public void setZoom(float zoom) {
	}
}
