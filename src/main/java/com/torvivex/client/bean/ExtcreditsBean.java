/*
 * One extra credit entry with a title and a value, both read-only strings.
 */
package com.torvivex.client.bean;

public class ExtcreditsBean {

	private String title;
	private String value;

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
