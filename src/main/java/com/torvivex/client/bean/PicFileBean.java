/*
 * Wraps a settable list of PicFileDetailBean; the list is stored by reference, so later edits to
 * it show through getPicFileList.
 */
package com.torvivex.client.bean;

import java.util.List;

public class PicFileBean {

	private List<PicFileDetailBean> picFileList;

	public List<PicFileDetailBean> getPicFileList() {
		return picFileList;
	}

	public void setPicFileList(List<PicFileDetailBean> picFileList) {
		this.picFileList = picFileList;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
