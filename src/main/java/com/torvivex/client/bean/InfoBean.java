/*
 * Has no fields, so its Gson output is always the empty object {}.
 */
package com.torvivex.client.bean;

public class InfoBean {

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
