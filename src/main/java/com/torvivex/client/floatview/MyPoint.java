/*
 * Mutable pixel coordinate pair with public x and y fields.
 */
package com.torvivex.client.floatview;

/**
 * 浮动菜单按键的位置（像素）
 */
public class MyPoint {
	public int x;
	public int y;

	public MyPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
