/*
 * Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): device location.
 * There is no device here. Each result is the location set in the system properties
 * "baidu.location.lat", "baidu.location.lon" (degrees), "baidu.location.addr" (address text) and
 * "baidu.location.poi" (nearby places as the SDK's POI JSON text), or null ("no location") when
 * lat/lon are not set. start() reports once, requestLocation() and requestPoi() report again
 * while started. Results come on the main thread, as with the real SDK.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private BDLocationListener mListener;
	private boolean mStarted = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListener = listener;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		report(false);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		report(false);
	}

	public void requestPoi() {
		report(true);
	}

	private void report(final boolean poi) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mStarted || mListener == null) {
					return;
				}
				BDLocation location = null;
				String lat = System.getProperty("baidu.location.lat");
				String lon = System.getProperty("baidu.location.lon");
				if (lat != null && lon != null) {
					location = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lon),
							System.getProperty("baidu.location.addr"),
							System.getProperty("baidu.location.poi"));
				}
				if (poi) {
					mListener.onReceivePoi(location);
				} else {
					mListener.onReceiveLocation(location);
				}
			}
		});
	}
}
