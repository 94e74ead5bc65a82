/*
 * One page of PostsBean rows plus its PageInfo, both settable and readable.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * 我的帖子/搜索结果的一页; getNowPage就是pageInfo里的当前页
 */
public class MyThreadDataBean {

	private List<PostsBean> data;
	private PageInfo pageInfo;

	public List<PostsBean> getData() {
		return data;
	}

	public void setData(List<PostsBean> data) {
		this.data = data;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	/**
	 * Returns null instead of throwing when pageInfo is unset; because it is a derived getter and
	 * not a field, toString's JSON shows nowPage only inside pageInfo.
	 */
	public String getNowPage() {
		return pageInfo == null ? null : pageInfo.getNowPage();
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
