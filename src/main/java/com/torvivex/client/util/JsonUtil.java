/*
 * JSON helpers: generic mapping of a JSON string to a class with one shared Gson instance, and
 * plain org.json walking of dictation results into one string.
 */
package com.torvivex.client.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析工具（对象映射交给 gson，字段名即 JSON 的键）
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	/**
	 * 把 JSON 映射成 clazz 的对象；json 为空、格式不对或 clazz 为 null 时返回 null
	 */
	public static <T> T parseJson2Object(String json, Class<T> clazz) {
		// Null input returns null at once; an empty string is passed on to Gson.
		if (json == null || clazz == null) {
			return null;
		}
		try {
			// Any exception during mapping is logged with the class's simple name and turned into
			// null.
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			LogUtil.e("JsonUtil", clazz.getSimpleName() + ": " + e);
			return null;
		}
	}

	/**
	 * 讯飞听写结果：把 ws[].cw[0].w 的词连成一句
	 */
	public static String parseIatResult(String json) {
		StringBuilder sb = new StringBuilder();
		try {
			// {"ws":[{"cw":[{"w":"hello"}]},{"cw":[{"w":"world"}]}]} gives "helloworld", with no
			// separator; on a JSON error, the words read so far are returned.
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				sb.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			LogUtil.e("JsonUtil", "parseIatResult: " + e);
		}
		return sb.toString();
	}
}
