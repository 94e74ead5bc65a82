/*
 * Reports a pick in the floating menu: either the main entry, or a child item with its tag.
 */
package com.torvivex.client.listener;

import com.torvivex.client.floatview.FloatMenuItem;

/**
 * 浮动菜单的选择
 */
public interface FloatChildMenuLinster {
	void didSelectedMain();

	void didSelectedItem(FloatMenuItem item, Integer tag);
}
