/*
 * Wraps a settable list of PlazaItemBean; getData returns the same list object, so changing an
 * item's isRead through it changes it here too.
 */
package com.torvivex.client.bean;

import java.util.List;

public class PlazaListBean {

	private List<PlazaItemBean> data;

	public List<PlazaItemBean> getData() {
		return data;
	}

	public void setData(List<PlazaItemBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
