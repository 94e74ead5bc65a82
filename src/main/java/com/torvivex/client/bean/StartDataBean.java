/*
 * Wraps a read-only data list of StartDetailBean, null until filled.
 */
package com.torvivex.client.bean;

import java.util.List;

public class StartDataBean {

	private List<StartDetailBean> data;

	public List<StartDetailBean> getData() {
		return data;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
