/*
 * Read-only detail with address, phone, title, deputytitle, content, times and coordinates, all
 * kept as strings with no setters.
 */
package com.torvivex.client.bean;

public class PlazaContentBean {

	private String addr;
	private String content;
	private String dateline;
	private String deputytitle;
	/**
	 * starttime and endtime are separate raw strings; no ordering between them is checked here.
	 */
	private String endtime;
	private String id;
	/**
	 * lat and lng stay strings, so any numeric use needs parsing, and a null or non-numeric value
	 * reaches the getters unchanged.
	 */
	private String lat;
	private String lng;
	private String phone;
	private String starttime;
	private String title;

	public String getAddr() {
		return addr;
	}

	public String getContent() {
		return content;
	}

	public String getDateline() {
		return dateline;
	}

	public String getDeputytitle() {
		return deputytitle;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getId() {
		return id;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getPhone() {
		return phone;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
