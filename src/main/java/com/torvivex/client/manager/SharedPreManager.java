/*
 * Thin wrapper over private SharedPreferences files. setData stores an Integer as an int and
 * anything else as its String.valueOf text, and commits synchronously. getData reads the value
 * back as an int or a String.
 */
package com.torvivex.client.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名和键存取 SharedPreferences（int 或 String）
 */
public class SharedPreManager {

	public static void setData(Context context, String fileName, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			// Null is stored as the text "null". A Long or Boolean is stored as a string too, so
			// it must be read back with a class other than Integer.
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	/**
	 * Integer.class 未保存时为0，其它按 String 取，未保存时为 ""
	 */
	public static Object getData(Context context, String fileName, String key, Class<?> clazz) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		if (clazz == Integer.class) {
			return sp.getInt(key, 0);
		}
		return sp.getString(key, "");
	}
}
