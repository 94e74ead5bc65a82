/*
 * Read-only pair of adname and adurl strings with no setters.
 */
package com.torvivex.client.bean;

public class TailBean {

	private String adname;
	private String adurl;

	public String getAdname() {
		return adname;
	}

	public String getAdurl() {
		return adurl;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
