/*
 * Home configuration entry: an integer home value and a name. home is 0 when the JSON leaves it
 * out.
 */
package com.torvivex.client.bean;

public class HomeConfigBean {

	private int home;
	private String name;

	public int getHome() {
		return home;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
