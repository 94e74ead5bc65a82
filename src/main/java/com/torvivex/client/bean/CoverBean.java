/*
 * One cover image entry: its URL and an imgLength value, both read-only strings.
 */
package com.torvivex.client.bean;

public class CoverBean {

	private String imgLength;
	private String imgUrl;

	public String getImgLength() {
		return imgLength;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
