/*
 * Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener): the callback
 * interface of LocationClient. See LocationClient for what the stand-in reports.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
