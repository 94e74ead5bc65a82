/*
 * Wraps Android SharedPreferences behind static save and get pairs. Each pair reads or writes a
 * fixed set of keys in one named preferences file: "update", "first_visit", "login_info",
 * "upload_size", "skin_info", "set_up" or "auth_code". Writers fill an editor and call commit(),
 * so the data is written before the method returns. Readers fall back to a default for absent
 * keys, mostly the empty string. Files are shared between methods: "set_up" holds caller-chosen
 * keys next to "tx_size" and "float_side", and "auth_code" holds custom info, token and referer
 * together. The class itself keeps no state.
 */
package com.torvivex.client.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.plugin.config.TorvivexConfig;

public class SharedPreUtil {

	/**
	 * 保存获取升级的信息
	 * 
	 * @param context
	 */
	public static void saveUpdateData(Context context, UpdateBean update) {
		SharedPreferences preferences = context.getSharedPreferences("update", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("neekUpdate", update.getNeekUpdate());
		editor.putString("updateUrl", update.getUpdateUrl());
		editor.putString("versionCode", update.getVersionCode());
		editor.putString("versionShow", update.getVersionShow());
		editor.putString("fileSize", update.getFileSize());
		editor.putString("fileName", update.getFileName());
		editor.putString("content", update.getContent());
		editor.commit();
	}

	/**
	 * 获取升级信息
	 * 
	 * @param context
	 */
	public static UpdateBean getUpdateData(Context context) {
		// Every getter falls back to "", so before the first saveUpdateData the caller still gets
		// a non-null bean whose fields are all empty strings rather than null.
		SharedPreferences preferences = context.getSharedPreferences("update", Context.MODE_WORLD_READABLE);
		UpdateBean update = new UpdateBean();
		update.setNeekUpdate(preferences.getString("neekUpdate", ""));
		update.setUpdateUrl(preferences.getString("updateUrl", ""));
		update.setVersionCode(preferences.getString("versionCode", ""));
		update.setVersionShow(preferences.getString("versionShow", ""));
		update.setFileSize(preferences.getString("fileSize", ""));
		update.setFileName(preferences.getString("fileName", ""));
		update.setContent(preferences.getString("content", ""));
		return update;
	}

	/**
	 * 记录已经进入过，并保存当前版本号
	 * 
	 * @param context
	 */
	public static void setFirstVisit(Context context) {
		SharedPreferences sp = context.getSharedPreferences("first_visit", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor ed = sp.edit();
		// Storing the installed version code next to the flag is what lets isFirstVisit report
		// true again after the version code grows.
		ed.putBoolean("firstVisit", false);
		ed.putInt("previousVersion", AppInfoUtil.getVersionCode(context));
		ed.commit();
	}

	/**
	 * 判断是否第一次进入
	 * 
	 * @param context
	 */
	public static boolean isFirstVisit(Context context) {
		SharedPreferences sp = context.getSharedPreferences("first_visit", Context.MODE_WORLD_READABLE);
		boolean isFirstvisit = sp.getBoolean("firstVisit", true);
		// A missing version reads as -1, so any non-negative version code counts as newer.
		// Example: saved 5 and installed 6 gives true even though firstVisit is false; saved 5 and
		// installed 5 gives false, and so does installed 4.
		int preVersin = sp.getInt("previousVersion", -1);
		int curVersion = AppInfoUtil.getVersionCode(context);
		if (isFirstvisit || curVersion > preVersin) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 保存登陆用户信息
	 * 
	 * @param context
	 * @param loginData
	 */
	public static void saveLoginInfo(Context context, LoginData loginData) {

		SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("username", loginData.getUsername());
		ed.putString("password", loginData.getPassword());
		ed.commit();
	}

	/**
	 * 获取登陆用户信息
	 * 
	 * @param context
	 */
	public static LoginData getLoginInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		LoginData loginData = new LoginData();
		loginData.setUsername(sp.getString("username", ""));
		loginData.setPassword(sp.getString("password", ""));
		return loginData;
	}

	/**
	 * Both keys are overwritten with "" rather than removed, so getLoginInfo afterwards looks
	 * exactly as if nothing had been saved. Returns commit()'s success flag.
	 */
	public static boolean clearLoginInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("username", "");
		ed.putString("password", "");
		return ed.commit();
	}

	/**
	 * 保存当前图片的上传进度
	 * 
	 * @param context
	 * @param key
	 * @param val
	 */
	public static void saveUploadSize(Context context, String key, long val) {

		SharedPreferences sp = context.getSharedPreferences("upload_size", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong(key, val);
		ed.commit();
	}

	/**
	 * 获取当前图片的上传进度
	 * 
	 * @param context
	 * @param key
	 */
	public static long getUploadSize(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("upload_size", Context.MODE_WORLD_READABLE);

		try {
			// getLong throws ClassCastException when the key holds a value of another type, e.g.
			// one stored with putString. That case reports 0, the same as a missing key.
			return sp.getLong(key, 0);
		} catch (ClassCastException e) {
			return 0;
		}

	}

	/**
	 * 清除当前的上传进度
	 * 
	 * @param context
	 * @param key
	 */
	public static void clearUploadSize(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("upload_size", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor ed = sp.edit();
		// Removes only this key, leaving the progress stored under other keys intact.
		ed.remove(key);
		ed.commit();
	}

	/**
	 * 清除当前的上传进度
	 * 
	 * @param context
	 */
	public static void clearUploadSize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("upload_size", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor ed = sp.edit();
		// Empties every key in "upload_size", discarding the progress for all entries at once.
		ed.clear();
		ed.commit();
	}

	/**
	 * 获取当前皮肤信息
	 * 
	 * @param context
	 * @param key
	 */
	public static String getSkinInfo(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("skin_info", Context.MODE_WORLD_READABLE);
		// No writer for "skin_info" exists in this class; absent keys read as "".
		return sp.getString(key, "");
	}

	/**
	 * 保存一些设置相关的值
	 * 
	 * @param context
	 * @param key
	 * @param val
	 */
	public static void saveSetUpInfo(Context context, String key, String val) {

		// Shares "set_up" with the fixed "tx_size" and "float_side" keys, so a caller passing
		// either of those names reads or replaces the same value.
		SharedPreferences sp = context.getSharedPreferences("set_up", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, val);
		ed.commit();
	}

	/**
	 * 获取一些设置相关的值
	 * 
	 * @param context
	 * @param key
	 */
	public static String getSetUpInfo(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("set_up", Context.MODE_WORLD_READABLE);
		return sp.getString(key, "");
	}

	/**
	 * 帖子正文内容大小
	 * 
	 * @param context
	 * @param val
	 */
	public static void saveDetailTxContentSize(Context context, String val) {

		SharedPreferences sp = context.getSharedPreferences("set_up", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("tx_size", val);
		ed.commit();
	}

	/**
	 * 帖子正文内容大小
	 * 
	 * @param context
	 */
	public static String getDetailTxContentSize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("set_up", Context.MODE_WORLD_READABLE);
		// Unlike the other getters, the default here is "m" rather than "".
		return sp.getString("tx_size", "m");
	}

	/**
	 * 保存浮动按钮的方向
	 * 
	 * @param context
	 * @param val
	 */
	public static void saveFloatSide(Context context, String val) {

		SharedPreferences sp = context.getSharedPreferences("set_up", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor ed = sp.edit();
		// There is no dedicated getter. getSetUpInfo(context, "float_side") reads this value and
		// returns "" when it is unset.
		ed.putString("float_side", val);
		ed.commit();
	}

	/**
	 * 保存校验登陆的信息
	 * 
	 * @param context
	 * @param customInfo
	 */
	public static void saveCustomInfo(Context context, String customInfo) {
		SharedPreferences sp = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("customInfo", customInfo);
		ed.commit();
	}

	/**
	 * 获取校验登陆的信息
	 * 
	 * @param context
	 */
	public static String getCustomInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
		return sp.getString("customInfo", "");
	}

	/**
	 * 保存校验登陆之后的码
	 * 
	 * @param context
	 * @param token
	 */
	public static void saveToken(Context context, String token) {
		// Null, empty and the literal text "null" are dropped without writing, so a previously
		// saved token stays in place. Only clearToken removes it.
		if (token == null || "".equals(token) || "null".equals(token))
			return;
		SharedPreferences sp = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("token", token);
		ed.commit();
	}

	/**
	 * 获取校验登陆之后的码
	 * 
	 * @param context
	 */
	public static String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
		return sp.getString("token", "");
	}

	/**
	 * 清除校验登陆之后的码
	 * 
	 * @param context
	 */
	public static boolean clearToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// clear() removes every key in "auth_code": customInfo and requestReferer as well as
		// token. Afterwards getCustomInfo returns "" and getReferer returns its computed default.
		ed.clear();
		return ed.commit();
	}

	/**
	 * 保存请求的Referer
	 * 
	 * @param context
	 * @param requestReferer
	 */
	public static void saveReferer(Context context, String requestReferer) {

		SharedPreferences sp = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("requestReferer", requestReferer);
		ed.commit();
	}

	/**
	 * 获取请求的Referer，未保存时为站点地址
	 * 
	 * @param context
	 */
	public static String getReferer(Context context) {
		SharedPreferences sp = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
		// The default is recomputed on each call, so until saveReferer runs, or after clearToken,
		// the result follows whatever TorvivexConfig.getWebUrl() returns at that moment.
		return sp.getString("requestReferer", TorvivexConfig.getWebUrl());
	}
}
