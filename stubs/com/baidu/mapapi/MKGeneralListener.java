/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.MKGeneralListener): the listener for the map
 * engine's network and key-check states. The stand-in has no map engine that calls it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
