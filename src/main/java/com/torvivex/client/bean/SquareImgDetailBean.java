/*
 * Read-only detail with title, imgUrl, content, digg and bury strings; it has Lv2GvItemBean's
 * fields minus id, plus content.
 */
package com.torvivex.client.bean;

public class SquareImgDetailBean {

	private String title;
	private String imgUrl;
	private String content;
	private String digg;
	private String bury;

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getContent() {
		return content;
	}

	public String getDigg() {
		return digg;
	}

	public String getBury() {
		return bury;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
