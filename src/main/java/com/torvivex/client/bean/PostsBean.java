/*
 * One row in a post list, used by MyThreadDataBean, with subject, tid, replies, views, last post
 * info, forum name and attachment fields.
 */
package com.torvivex.client.bean;

public class PostsBean {

	private String attachment;
	private String attachmenturl;
	private String displayOrder;
	private String forumName;
	private String lastpost;
	private String lastposter;
	private String replies;
	private String subject;
	private String tid;
	/**
	 * type is the only settable field and has no getter, so a value set here appears only in
	 * toString's JSON.
	 */
	private String type;
	private String views;

	public String getAttachment() {
		return attachment;
	}

	public String getAttachmenturl() {
		return attachmenturl;
	}

	public String getDisplayOrder() {
		return displayOrder;
	}

	public String getForumName() {
		return forumName;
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

	public void setType(String type) {
		this.type = type;
	}

	public String getViews() {
		return views;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
