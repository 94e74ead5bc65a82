/*
 * Wraps the ad list together with an isscroll flag kept as a string. Both are read-only and filled
 * by JSON mapping.
 */
package com.torvivex.client.bean;

import java.util.List;

public class AdListBean {

	private List<AdBean> data;
	private String isscroll;

	public List<AdBean> getData() {
		return data;
	}

	public String getIsscroll() {
		return isscroll;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
