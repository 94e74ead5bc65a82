/*
 * Read-only push payload with pushType, remark, tid, title and url strings; nothing here ties
 * pushType to which of tid or url is set.
 */
package com.torvivex.client.bean;

public class PushBean {

	private String pushType;
	private String remark;
	private String tid;
	private String title;
	private String url;

	public String getPushType() {
		return pushType;
	}

	public String getRemark() {
		return remark;
	}

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
