/*
 * Wraps a list of LocPoiBean under the key p; toString renders it as JSON through a fresh Gson on
 * each call.
 */
package com.torvivex.client.bean;

import java.util.List;

public class LocPoiListBean {

	private List<LocPoiBean> p;

	public List<LocPoiBean> getP() {
		return p;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
