/*
 * One home section: a title, a urls string and its HomeChildren list. The title and the children
 * can be replaced after mapping, while urls is read-only.
 */
package com.torvivex.client.bean;

import java.util.List;

public class HomeListBean {

	private List<HomeChildren> childrens;
	private String title;
	private String urls;

	public List<HomeChildren> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<HomeChildren> childrens) {
		this.childrens = childrens;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrls() {
		return urls;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
