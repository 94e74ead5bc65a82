/*
 * A page of favourites: the FavsBean list plus paging info. Both are settable, so the object can
 * be built in code as well as mapped from JSON.
 */
package com.torvivex.client.bean;

import java.util.List;

public class FavDataBean {

	private List<FavsBean> data;
	private PageInfo pageInfo;

	public List<FavsBean> getData() {
		return data;
	}

	public void setData(List<FavsBean> data) {
		this.data = data;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
