/*
 * Read-only user profile holding an avatar URL, counts, timestamps, a group title, an id, a user
 * name and a list of ExtcreditsBean entries. Every scalar value is a string, and toString dumps
 * every field, the nested list included, as JSON with Gson.
 */
package com.torvivex.client.bean;

import java.util.List;

public class UserBean {

	private String avtUrl;
	private String credits;
	private List<ExtcreditsBean> extcreditsBeans;
	private String friends;
	private String grouptitle;
	private String lastPost;
	private String lastVisit;
	private String olTime;
	private String regDate;
	private String threads;
	private String uId;
	private String userName;

	public String getAvtUrl() {
		return avtUrl;
	}

	public String getCredits() {
		return credits;
	}

	public List<ExtcreditsBean> getExtcreditsBeans() {
		return extcreditsBeans;
	}

	public String getFriends() {
		return friends;
	}

	public String getGrouptitle() {
		return grouptitle;
	}

	public String getLastPost() {
		return lastPost;
	}

	public String getLastVisit() {
		return lastVisit;
	}

	public String getOlTime() {
		return olTime;
	}

	public String getRegDate() {
		return regDate;
	}

	public String getThreads() {
		return threads;
	}

	/**
	 * Named getuId after the field uId, so callers must use this exact casing rather than getUId.
	 */
	public String getuId() {
		return uId;
	}

	public String getUserName() {
		return userName;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
