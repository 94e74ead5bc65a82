/*
 * Describes one feed entry with an id, name, image and source URLs, a mark, and a nested
 * ContentBean. Only the nested content's isRead flag has a setter, so read state is the one value
 * that can change after the object is filled.
 */
package com.torvivex.client.bean;

public class WeiXinDyItem {

	private ContentBean content;
	private String id;
	private String imageUrl;
	private String mark;
	private String name;
	private String sourceurl;

	public ContentBean getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getMark() {
		return mark;
	}

	public String getName() {
		return name;
	}

	public String getSourceurl() {
		return sourceurl;
	}

	/**
	 * Nested article content; isRead starts false until setIsRead is called, and its accessor is
	 * getIsRead rather than isIsRead.
	 */
	public static class ContentBean {

		private String id;
		private String imgUrl;
		private boolean isRead;
		private String publishtime;
		private String sourceurl;
		private String title;

		public String getId() {
			return id;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public boolean getIsRead() {
			return isRead;
		}

		public void setIsRead(boolean isRead) {
			this.isRead = isRead;
		}

		public String getPublishtime() {
			return publishtime;
		}

		public String getSourceurl() {
			return sourceurl;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * Serializes the nested content as well, so the output reflects any isRead change made through
	 * setIsRead.
	 */
	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
