/*
 * One favourite thread: ids (favid, fid, tid), subject, reply and view counts, last post data and
 * attachment. Every value, counts included, is a string, so callers parse numbers themselves and
 * get null for keys the JSON leaves out.
 */
package com.torvivex.client.bean;

public class FavsBean {

	private String attachment;
	private String favid;
	private String fid;
	private String lastpost;
	private String lastposter;
	private String replies;
	private String subject;
	private String tid;
	private String views;

	public String getAttachment() {
		return attachment;
	}

	public String getFavid() {
		return favid;
	}

	public String getFid() {
		return fid;
	}

	public String getLastpost() {
		return lastpost;
	}

	public String getLastposter() {
		return lastposter;
	}

	public String getReplies() {
		return replies;
	}

	public String getSubject() {
		return subject;
	}

	public String getTid() {
		return tid;
	}

	public String getViews() {
		return views;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
