/*
 * Tells a view to reapply the current theme.
 */
package com.torvivex.client.listener;

/**
 * 换肤通知
 */
public interface ThemeSwitchListener {
	void switchTheme();
}
