/*
 * Reads torvivex.properties once, when the class loads, into a static Properties object that every
 * getter queries. Interface URLs join a host to a path found under a prefixed key. A missing path
 * key gives null rather than a half-built URL. If loading fails, the stack trace is printed and
 * every lookup returns null.
 */
package com.torvivex.client.plugin.config;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 站点配置：从随应用发布的 torvivex.properties（classpath 根目录）读取网站地址、接口地址、uid、aid 等。
 * 论坛接口 = reqHost + "req."+key，平台接口 = torvivexHost + "vendor."+key；未配置的 key 返回 null。
 */
public class TorvivexConfig {

	private static Properties props = new Properties();

	static {
		try {
			InputStream in = TorvivexConfig.class.getClassLoader().getResourceAsStream("torvivex.properties");
			props.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 论坛服务器接口地址 */
	public static String getReqPath(String key) {
		String path = props.getProperty("req." + key);
		// For key "x", a property req.x of "p" with reqHost "H/" gives "H/p". No separator is
		// added, so the host must end in one.
		return path == null ? null : props.getProperty("reqHost") + path;
	}

	/** 平台接口地址 */
	public static String getTorvivexPath(String key) {
		String path = props.getProperty("vendor." + key);
		return path == null ? null : getTorvivexHost() + path;
	}

	/** 平台地址，以 / 结尾 */
	public static String getTorvivexHost() {
		return props.getProperty("torvivexHost");
	}

	/** 论坛网站地址 */
	public static String getWebUrl() {
		return props.getProperty("webUrl");
	}

	/** 站点 id */
	public static String getUid() {
		return props.getProperty("uid");
	}

	/** 应用 id */
	public static String getAid() {
		return props.getProperty("aid");
	}

	/** 小版本号，整数 */
	public static String getFixVersion() {
		return props.getProperty("fixVersion");
	}

	/** 第三方 SDK 的 key，如 weiXinID、xunFeiKey */
	public static String getSDKKey(String key) {
		return props.getProperty("sdk." + key);
	}
}
