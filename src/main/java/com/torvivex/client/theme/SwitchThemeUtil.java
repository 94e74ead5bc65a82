/*
 * Singleton entry point for changing the skin or the style: each switch updates the shared
 * ThemeLoader, which reloads and saves the package, then tells every registered listener to
 * redraw.
 */
package com.torvivex.client.theme;

import android.app.Activity;
import android.content.Context;

/**
 * 换皮肤/换主题, 换完通知所有界面刷新
 */
public class SwitchThemeUtil {

	private static final SwitchThemeUtil instance = new SwitchThemeUtil();

	private SwitchThemeUtil() {
	}

	public static SwitchThemeUtil getInstance() {
		return instance;
	}

	/**
	 * @param mode
	 *            1: 换成已下载的皮肤name; 0: 恢复应用自带的皮肤(name为包名)
	 */
	public void switchSkin(Activity activity, int mode, String name) {
		ThemeResManager.ThemeLoader loader = ThemeResManager.getInstance(activity).getThemeLoader();
		// Any mode other than 1 passes null, which the loader turns into the empty name for the
		// built-in skin, and the given name is ignored.
		loader.setSkin(activity, mode == 1 ? name : null);
		loader.notifySwitch();
	}

	/**
	 * 换主题, styleName对应/theme/style下已下载的包, 自带主题没有包
	 */
	public void switchStyle(Context c, String styleName) {
		ThemeResManager.ThemeLoader loader = ThemeResManager.getInstance(c).getThemeLoader();
		loader.setStyle(c, styleName);
		loader.notifySwitch();
	}
}
