/*
 * Read-only detail with id, content and sourceurl strings; there are no setters, so only
 * reflection fills them.
 */
package com.torvivex.client.bean;

public class RSSDetailBean {

	private String content;
	private String id;
	private String sourceurl;

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getSourceurl() {
		return sourceurl;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
