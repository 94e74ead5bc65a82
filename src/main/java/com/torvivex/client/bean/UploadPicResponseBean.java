/*
 * Wraps the list of uploaded-image entries under data; getData returns that list, or null when it
 * was never set.
 */
package com.torvivex.client.bean;

import java.util.List;

public class UploadPicResponseBean {

	private List<UploadPicResponseDataBean> data;

	public List<UploadPicResponseDataBean> getData() {
		return data;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
