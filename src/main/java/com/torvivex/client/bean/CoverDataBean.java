/*
 * Response wrapper for cover images: a list of CoverBean and a status string, with toString giving
 * the JSON form.
 */
package com.torvivex.client.bean;

import java.util.List;

public class CoverDataBean {

	private List<CoverBean> data;
	private String status;

	public List<CoverBean> getData() {
		return data;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
