/*
 * Top-level home data: a read-only list of HomeListBean sections under forumlist.
 */
package com.torvivex.client.bean;

import java.util.List;

public class HomeDataBean {

	private List<HomeListBean> forumlist;

	public List<HomeListBean> getForumlist() {
		return forumlist;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
