/*
 * Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one location result,
 * built by the stand-in LocationClient.
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String addrStr;
	private String poi;

	BDLocation(double latitude, double longitude, String addrStr, String poi) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.poi = poi;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** 周边POI, JSON文本 {"p":[{"name":..,"addr":..}, ..]} */
	public String getPoi() {
		return poi;
	}
}
