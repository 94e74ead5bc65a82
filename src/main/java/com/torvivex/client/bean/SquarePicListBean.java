/*
 * A page of Lv2GvItemBean items with nowPage and totalPage strings; the page fields are settable
 * but the data list is not, so only reflection fills it.
 */
package com.torvivex.client.bean;

import java.util.List;

public class SquarePicListBean {

	private List<Lv2GvItemBean> data;
	private String nowPage;
	private String totalPage;

	public List<Lv2GvItemBean> getData() {
		return data;
	}

	public String getNowPage() {
		return nowPage;
	}

	public void setNowPage(String nowPage) {
		this.nowPage = nowPage;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
