/*
 * Static helpers for querying installed packages and launching an app by package name.
 */
package com.torvivex.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torvivex.client.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息工具
 */
public class AppInfoUtil {

	/**
	 * 获取手机上已安装的应用（包名、版本号）
	 */
	public static ArrayList<AppInfo> getLocalAppInfo(Context context) {
		ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
		// Flag 0 asks the package manager for basic info only, which still includes package name
		// and version.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			AppInfo info = new AppInfo();
			info.packageName = packageInfo.packageName;
			info.versionName = packageInfo.versionName;
			info.versionCode = packageInfo.versionCode;
			appInfos.add(info);
		}
		return appInfos;
	}

	/**
	 * 本应用的版本号，取不到时为0
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Also the result when the package manager cannot find this app's own package.
			return 0;
		}
	}

	/**
	 * 打开已安装的应用
	 */
	public static void openApplication(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// The intent is null when the package is not installed or has no launcher activity, and
		// then nothing is started.
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
