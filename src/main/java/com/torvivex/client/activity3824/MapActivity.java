/*
 * Shows one point on a map, reading latitude and longitude from the part of the launch URI after
 * the colon, in the form "lat,lon". A missing intent or URI, or an unparsable number, shows an
 * error toast and finishes. Otherwise LocalMapView is created and follows this activity through
 * pause, resume, save, restore and destroy.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torvivex.client.view.LocalMapView;

/**
 * 用来加载显示MapParams的类
 */
public class MapActivity extends BaseActivity{
	private LocalMapView localMapView = null;
	private double sjLat4;
	private double sjLon4;//商家的经纬度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent !=null){
			Uri uri =intent.getData();
			if(uri!=null){
				String mapParmas = uri.getSchemeSpecificPart();//获取 ‘：’后面的信息 即经纬度
				// For "31.5, 121.5" the comma index is 4, giving lat "31.5" and lon "121.5" after
				// trimming. With no comma, lat is empty and parsing falls into the error path.
				int index = mapParmas.indexOf(",");
				String mLat = index < 0 ? "" : mapParmas.substring(0, index).trim();
				String mLon = mapParmas.substring(index + 1).trim();
				try {
					sjLat4 = Double.parseDouble(mLat);
					sjLon4 = Double.parseDouble(mLon);
				} catch (NumberFormatException e) {
					Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
					this.finish();
				}
				localMapView = new LocalMapView();
				// GeoPoint takes microdegrees, so 31.5 is multiplied by 1E6 and truncated to
				// 31500000.
				GeoPoint mLoc = new GeoPoint((int)(sjLat4*1E6), (int)(sjLon4*1E6));
				localMapView.initView(this, mLoc);
			}else{
				Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}else{
			Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// 没有地址参数时地图未创建
		if (localMapView != null) {
			localMapView.onDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		localMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		localMapView.onPause();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		localMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		localMapView.onSaveInstanceState(outState);
	}

}
