/*
 * Carries one uploaded image's imgUrl, read-only, and prints it as JSON through Gson.
 */
package com.torvivex.client.bean;

public class UploadPicResponseDataBean {

	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
