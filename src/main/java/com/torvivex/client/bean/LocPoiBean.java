/*
 * A place with a name and an address, both settable, so it can be filled in code as well as mapped
 * from JSON.
 */
package com.torvivex.client.bean;

public class LocPoiBean {

	private String addr;
	private String name;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
