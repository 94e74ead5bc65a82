/*
 * A page of jokes: the JokeDetailBean list plus current and total page numbers, kept as strings
 * that callers must parse.
 */
package com.torvivex.client.bean;

import java.util.List;

public class JokeDataBean {

	private List<JokeDetailBean> data;
	private String nowPage;
	private String totalPage;

	public List<JokeDetailBean> getData() {
		return data;
	}

	public String getNowPage() {
		return nowPage;
	}

	public String getTotalPage() {
		return totalPage;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
