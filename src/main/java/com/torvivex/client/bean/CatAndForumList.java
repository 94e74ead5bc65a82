/*
 * Pairs a list of group maps with a list holding the child maps of each group. Both lists are
 * stored as given, not copied, so later changes made by the caller show up here.
 */
package com.torvivex.client.bean;

import java.util.List;
import java.util.Map;

/**
 * 版块分组和各组的子版块; 分组用setGroups写入, 读取时getGroup和getGroups是同一个值
 */
public class CatAndForumList {

	private List<Map<String, String>> groups;
	private List<List<Map<String, String>>> childs;

	public CatAndForumList(List<Map<String, String>> groups,
			List<List<Map<String, String>>> childs) {
		this.groups = groups;
		this.childs = childs;
	}

	public List<Map<String, String>> getGroup() {
		return groups;
	}

	public List<Map<String, String>> getGroups() {
		return groups;
	}

	public void setGroups(List<Map<String, String>> groups) {
		this.groups = groups;
	}

	public List<List<Map<String, String>>> getChilds() {
		return childs;
	}

	public void setChilds(List<List<Map<String, String>>> childs) {
		this.childs = childs;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
