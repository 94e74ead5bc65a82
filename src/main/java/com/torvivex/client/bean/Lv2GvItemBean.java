/*
 * Read-only item with id, title, imgUrl, digg and bury strings; there are no setters, so only
 * reflection, such as Gson filling the fields, sets them.
 */
package com.torvivex.client.bean;

public class Lv2GvItemBean {

	private String bury;
	private String digg;
	private String id;
	private String imgUrl;
	private String title;

	public String getBury() {
		return bury;
	}

	public String getDigg() {
		return digg;
	}

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
