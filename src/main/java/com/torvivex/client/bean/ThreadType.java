/*
 * Read-only holder for a thread type's nums, title and typeid strings; toString serializes all
 * three to JSON with Gson.
 */
package com.torvivex.client.bean;

public class ThreadType {

	private String nums;
	private String title;
	private String typeid;

	public String getNums() {
		return nums;
	}

	public String getTitle() {
		return title;
	}

	public String getTypeid() {
		return typeid;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
