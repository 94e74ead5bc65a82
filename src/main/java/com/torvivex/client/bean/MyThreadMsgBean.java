/*
 * Read-only message row with author details, dateline, note, page and tid strings plus an int
 * news; no setters exist.
 */
package com.torvivex.client.bean;

public class MyThreadMsgBean {

	private String author;
	private String authoravatar;
	private String authorid;
	private String dateline;
	/**
	 * news is a primitive, so an absent value reads as 0 rather than null, and toString always
	 * writes it.
	 */
	private int news;
	private String note;
	private String page;
	private String tid;

	public String getAuthor() {
		return author;
	}

	public String getAuthoravatar() {
		return authoravatar;
	}

	public String getAuthorid() {
		return authorid;
	}

	public String getDateline() {
		return dateline;
	}

	public int getNews() {
		return news;
	}

	public String getNote() {
		return note;
	}

	public String getPage() {
		return page;
	}

	public String getTid() {
		return tid;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
