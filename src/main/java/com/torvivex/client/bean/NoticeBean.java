/*
 * Read-only notice with author, authoravatar, dateline and message strings, all null until filled
 * by reflection such as Gson.
 */
package com.torvivex.client.bean;

public class NoticeBean {

	private String author;
	private String authoravatar;
	private String dateline;
	private String message;

	public String getAuthor() {
		return author;
	}

	public String getAuthoravatar() {
		return authoravatar;
	}

	public String getDateline() {
		return dateline;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
