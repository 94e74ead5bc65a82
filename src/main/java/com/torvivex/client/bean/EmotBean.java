/*
 * One sign-in mood option: a qdxq value and an image URL, which SignGridViewAdapter loads for each
 * face cell.
 */
package com.torvivex.client.bean;

public class EmotBean {

	private String qdxq;
	private String imgUrl;

	public String getQdxq() {
		return qdxq;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
