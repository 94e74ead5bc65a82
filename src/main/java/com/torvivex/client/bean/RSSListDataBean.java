/*
 * Wraps a read-only data list of RSSListBean; it stays null if never filled.
 */
package com.torvivex.client.bean;

import java.util.List;

public class RSSListDataBean {

	private List<RSSListBean> data;

	public List<RSSListBean> getData() {
		return data;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
