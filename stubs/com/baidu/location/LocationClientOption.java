/*
 * Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption). The stand-in
 * LocationClient has one fixed source and reads none of these options.
 */
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPoiDistance(float poiDistance) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
