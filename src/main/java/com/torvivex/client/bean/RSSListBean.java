/*
 * Read-only list entry with id, imgurl, publishtime and title, plus a settable isRead flag that
 * defaults to false; publishtime stays an unparsed string.
 */
package com.torvivex.client.bean;

public class RSSListBean {

	private String id;
	private String imgurl;
	private boolean isRead;
	private String publishtime;
	private String title;

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
