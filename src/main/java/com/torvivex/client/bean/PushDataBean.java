/*
 * Wraps one PushBean under data; getData returns null if none was filled.
 */
package com.torvivex.client.bean;

public class PushDataBean {

	private PushBean data;

	public PushBean getData() {
		return data;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
