/*
 * Static helpers for reducing Set-Cookie headers to "name=value;" pairs and merging a cookie
 * string so each name appears once.
 */
package com.torvivex.client.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cookie 字符串处理
 */
public class CookieUtils {

	/**
	 * 从一个 Set-Cookie 值中取出 "name=value;" 部分（去掉 path、expires 等属性）
	 */
	public static String subCookie(String setCookie) {
		if (setCookie == null) {
			return "";
		}
		// "sid=abc; path=/" gives "sid=abc;"; a value with no ';' gets one added, and null gives
		// "".
		int end = setCookie.indexOf(';');
		if (end < 0) {
			return setCookie.trim() + ";";
		}
		return setCookie.substring(0, end + 1).trim();
	}

	/**
	 * 去重：同名的 cookie 只保留后出现的值，去掉空项
	 */
	public static String filterCookie(String cookies) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (cookies != null) {
			String[] items = cookies.split(";");
			for (int i = 0; i < items.length; i++) {
				String item = items[i].trim();
				if (item.length() == 0) {
					continue;
				}
				int eq = item.indexOf('=');
				// An item without '=' is keyed by its whole text.
				String name = eq < 0 ? item : item.substring(0, eq);
				// Removing first moves a repeated name to the end of the insertion order:
				// "a=1;b=2;a=3" gives "b=2;a=3;".
				map.remove(name);
				map.put(name, item);
			}
		}
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = map.values().iterator();
		while (it.hasNext()) {
			sb.append(it.next()).append(';');
		}
		return sb.toString();
	}
}
