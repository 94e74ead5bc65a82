/*
 * Page position held as strings: nextPage has only a getter, while nowPage and totalPage can also
 * be set; none is parsed or checked against the others here.
 */
package com.torvivex.client.bean;

public class PageInfo {

	private String nextPage;
	private String nowPage;
	private String totalPage;

	public String getNextPage() {
		return nextPage;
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
