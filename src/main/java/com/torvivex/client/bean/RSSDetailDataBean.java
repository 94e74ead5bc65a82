/*
 * Wraps a single RSSDetailBean under the key data; getData may return null.
 */
package com.torvivex.client.bean;

public class RSSDetailDataBean {

	private RSSDetailBean data;

	public RSSDetailBean getData() {
		return data;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
