/*
 * toString writes the public fields with Gson. Gson skips transient fields by default, which is
 * what keeps the Drawable out of the output.
 */
package com.torvivex.client.bean;

import android.graphics.drawable.Drawable;

/**
 * 本机已安装应用的信息; 字段直接读写, 另有两个getter
 */
public class AppInfo {

	// 图标不进JSON
	public transient Drawable appIcon;
	public String appName;
	public String packageName;
	public int versionCode;
	public String versionName;

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
