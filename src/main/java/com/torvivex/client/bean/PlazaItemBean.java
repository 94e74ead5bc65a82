/*
 * List item with location, ids, image fields, title, type and views as read-only strings, plus an
 * isRead flag that is its only settable field.
 */
package com.torvivex.client.bean;

public class PlazaItemBean {

	private String addr;
	private String fid;
	private String id;
	private String image;
	private String imageUrl;
	/**
	 * isRead defaults to false and setIsRead is its only writer in this class; toString writes it
	 * under the key isRead.
	 */
	private boolean isRead;
	private String lat;
	private String lng;
	private String tid;
	private String title;
	private String type;
	private String views;

	public String getAddr() {
		return addr;
	}

	public String getFid() {
		return fid;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getViews() {
		return views;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
