/*
 * Mutable holder for a list of WeiXinDyItem children; toString prints the whole list as JSON
 * through Gson.
 */
package com.torvivex.client.bean;

import java.util.List;

public class WXDYBean {

	private List<WeiXinDyItem> childs;

	public List<WeiXinDyItem> getChilds() {
		return childs;
	}

	public void setChilds(List<WeiXinDyItem> childs) {
		this.childs = childs;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
