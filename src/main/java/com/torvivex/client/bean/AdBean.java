/*
 * Read-only holder for one advertisement entry, with every field a string. With no setters or
 * constructor, values arrive only through reflective mapping such as Gson.
 */
package com.torvivex.client.bean;

public class AdBean {

	private String adID;
	private String adTitle;
	private String adType;
	private String beginTime;
	private String endTime;
	private String fid;
	private String imgUrl;
	private String tid;
	private String webUrl;

	public String getAdID() {
		return adID;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getAdType() {
		return adType;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getFid() {
		return fid;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTid() {
		return tid;
	}

	public String getWebUrl() {
		return webUrl;
	}

	@Override
	public String toString() {
		// A new Gson is made on each call. By Gson's default, null fields are left out of the
		// JSON.
		return new com.google.gson.Gson().toJson(this);
	}
}
