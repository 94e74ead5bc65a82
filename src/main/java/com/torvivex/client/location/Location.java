/*
 * Wraps one Baidu LocationClient, configured in the constructor for GPS, address results, bd09ll
 * coordinates and POI limits, and passes results to the registered listener. The same option
 * object is kept so each setter can change one value and reapply the whole configuration.
 * startLocation must run before requestLocation or requestPoi, which do nothing until the client
 * is started. openMapApp does not use the client and hands coordinates to an installed map app.
 */
package com.torvivex.client.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torvivex.client.activity3824.R;

/**
 * 百度定位功能模块
 * 
 * 
 */
public class Location {
	private LocationClient mLocClient = null;
	private LocationClientOption option;//相关配置选项


	/**
	 * 构造函数
	 * @param c 上下文
	 * @param locationListener 定位结果监听
	 */
	public Location(Context c,BDLocationListener locationListener){
		mLocClient = new LocationClient(c);
		// The listener is registered only here, and no method in this class unregisters it.
		mLocClient.registerLocationListener(locationListener);
		option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setPriority(2);// 定位优先级
		option.setPoiNumber(20);// 最多返回POI个数
		option.setPoiDistance(500);// poi查询距离
		option.disableCache(false);// 启用缓存定位
		option.setPoiExtraInfo(true);// 查询poi地址信息的时使用
		// Options take effect only when passed to setLocOption, which is why each setter below
		// calls it again after editing option.
		mLocClient.setLocOption(option);
	}
	
	/**
	 * 开始定位功能
	 */
	public void startLocation(){
		if (mLocClient != null) {
			mLocClient.start();
		}
	}
	
	/**
	 * 开始定位 获得返回结果为定位结果
	 */
	public void requestLocation(){
		// Does nothing when the client has not been started.
		if (mLocClient != null&&mLocClient.isStarted()) {
			mLocClient.requestLocation();
		}
	}

	/**
	 * 关闭定位功能
	 */
	public void stopLocation(){
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}
	
	/**
	 * 开始请求POI信息 返回结果为POI信息
	 */
	public void requestPoi() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestPoi();
		}
	}
	
	/**
	 * 设置poi数量
	 * @param num
	 */
	public void setPoiNum(int num){
		if (mLocClient != null && option != null) {
			option.setPoiNumber(num);
			mLocClient.setLocOption(option);
		}
	}
	
	/**
	 * 设置poi距离
	 * @param dis
	 */
	public void setPoiDistance(float dis){
		if (mLocClient != null && option != null) {
			option.setPoiDistance(dis);
			mLocClient.setLocOption(option);
		}
	}
	
	/**
	 * 设置Span
	 * @param time
	 */
	public void setScanSpan(int time){
		if (mLocClient != null && option != null) {
			option.setScanSpan(time);
			mLocClient.setLocOption(option);
		}
	}
	
	/**
	 * 打开手机里装的地图程序 根据经纬度标记地点
	 * @param activity
	 * @param lat 纬度
	 * @param lon 经度
	 */
	public static void openMapApp(Activity activity,String lat,String lon) {
		// Null or empty coordinates show an error toast and open nothing. Whitespace is trimmed
		// only after this check.
		if (lat == null || lon == null || "".equals(lat) || "".equals(lon)) {
			Toast.makeText(activity, R.string.sj_location_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		String mLat = lat.trim();
		String mLon = lon.trim();
		// Builds a geo URI: lat " 39.9" and lon "116.4 " give geo:39.9,116.4.
		Uri mUri = Uri.parse("geo:" + mLat + "," + mLon); 
		//打开地图程序
		Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
		activity.startActivity(mIntent);
	}
}
