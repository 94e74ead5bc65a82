/*
 * Read-only node with id, name and parentid plus its childs list of PlateChildBean; getChilds
 * returns null when no list was filled.
 */
package com.torvivex.client.bean;

import java.util.List;

public class PlateBean {

	private List<PlateChildBean> childs;
	private String id;
	private String name;
	private String parentid;

	public List<PlateChildBean> getChilds() {
		return childs;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentid() {
		return parentid;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
