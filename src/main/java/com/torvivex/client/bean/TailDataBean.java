/*
 * Wraps one TailBean under data; getData may return null.
 */
package com.torvivex.client.bean;

public class TailDataBean {

	private TailBean data;

	public TailBean getData() {
		return data;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
