/*
 * Plain pair of ints used when sorting by distance. Both stay 0 until set.
 */
package com.torvivex.client.location;

/**
 * 附近排序用的点：id为数据在列表中的位置，radius为到当前位置的距离（米），未知时为Integer.MAX_VALUE。
 */
public class MDBYPoint {
	private int id;
	private int radius;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
}
