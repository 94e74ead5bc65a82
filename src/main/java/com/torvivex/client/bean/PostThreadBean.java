/*
 * Four settable strings: fid, subject, message and typeid.
 */
package com.torvivex.client.bean;

public class PostThreadBean {

	private String fid;
	private String message;
	private String subject;
	/**
	 * typeid is a plain string like fid; nothing here checks it against a PostThemeType typeId.
	 */
	private String typeid;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
