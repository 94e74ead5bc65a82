/*
 * A page of forum data: forumlist as untyped maps, pageinfo, subforumlist strings and threadtypes
 * of ThreadType, all settable.
 */
package com.torvivex.client.bean;

import java.util.List;
import java.util.Map;

public class PostsDataBean {

	/**
	 * Each map is keyed by String with Object values; when Gson fills them, JSON numbers come back
	 * as Double and nested objects as maps, so readers must cast.
	 */
	private List<Map<String,Object>> forumlist;
	private PageInfo pageinfo;
	private List<String> subforumlist;
	private List<ThreadType> threadtypes;

	public List<Map<String,Object>> getForumlist() {
		return forumlist;
	}

	public void setForumlist(List<Map<String,Object>> forumlist) {
		this.forumlist = forumlist;
	}

	public PageInfo getPageinfo() {
		return pageinfo;
	}

	public void setPageinfo(PageInfo pageinfo) {
		this.pageinfo = pageinfo;
	}

	public List<String> getSubforumlist() {
		return subforumlist;
	}

	public void setSubforumlist(List<String> subforumlist) {
		this.subforumlist = subforumlist;
	}

	public List<ThreadType> getThreadtypes() {
		return threadtypes;
	}

	public void setThreadtypes(List<ThreadType> threadtypes) {
		this.threadtypes = threadtypes;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
