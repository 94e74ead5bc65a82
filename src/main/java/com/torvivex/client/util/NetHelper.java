/*
 * Reports connectivity by asking ConnectivityManager for the active network; HttpTest only
 * delegates to that check and sends no request.
 */
package com.torvivex.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetHelper {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 网络变化时检测是否有网（在广播里调用，主线程上不发请求）
	 */
	public static boolean HttpTest(Context context) {
		return isNetworkAvailable(context);
	}
}
