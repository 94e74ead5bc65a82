/*
 * Wraps one UpdateBean under the field data; toString prints it as JSON.
 */
package com.torvivex.client.bean;

public class UpdateDataBean {

	private UpdateBean data;

	public UpdateBean getData() {
		return data;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
