/*
 * Serializable wrapper for a list of PostDetailTypeBean image entries. The list is stored and
 * returned by reference.
 */
package com.torvivex.client.bean;

import java.io.Serializable;
import java.util.List;

public class ImgListBean implements Serializable {

	private List<PostDetailTypeBean> imgList;

	public List<PostDetailTypeBean> getImgList() {
		return imgList;
	}

	public void setImgList(List<PostDetailTypeBean> imgList) {
		this.imgList = imgList;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
