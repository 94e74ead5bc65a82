/*
 * One joke entry with id, title, content and source, all read-only strings filled by JSON mapping.
 */
package com.torvivex.client.bean;

public class JokeDetailBean {

	private String content;
	private String id;
	private String sourceFrom;
	private String title;

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getSourceFrom() {
		return sourceFrom;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
