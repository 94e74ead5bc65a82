/*
 * Read-only child entry with desc, id, image, name and parentid strings; parentid is a plain
 * string, and nothing here checks it against a PlateBean id.
 */
package com.torvivex.client.bean;

public class PlateChildBean {

	private String desc;
	private String id;
	private String image;
	private String name;
	private String parentid;

	public String getDesc() {
		return desc;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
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
