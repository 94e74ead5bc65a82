/*
 * Read-only system message with author, authoravatar, dateline, id and message strings, plus an
 * int status.
 */
package com.torvivex.client.bean;

public class SystemMsgBean {

	private String author;
	private String authoravatar;
	private String dateline;
	private String id;
	private String message;
	/**
	 * status is a primitive, so a missing value reads as 0, which cannot be told apart from a real
	 * 0.
	 */
	private int status;

	public String getAuthor() {
		return author;
	}

	public String getAuthoravatar() {
		return authoravatar;
	}

	public String getDateline() {
		return dateline;
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
