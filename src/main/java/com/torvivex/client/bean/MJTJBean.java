/*
 * Groups three read-only lists: childs holds ItemBean id and mark pairs, while jiong and meng both
 * hold PrevItemBean imgUrl and title pairs.
 */
package com.torvivex.client.bean;

import java.util.List;

public class MJTJBean {

	private List<ItemBean> childs;
	private List<PrevItemBean> jiong;
	private List<PrevItemBean> meng;

	public List<ItemBean> getChilds() {
		return childs;
	}

	public List<PrevItemBean> getJiong() {
		return jiong;
	}

	public List<PrevItemBean> getMeng() {
		return meng;
	}

	/**
	 * Nested static classes, so they can be created without an MJTJBean instance; both offer
	 * getters only.
	 */
	public static class ItemBean {

		private String id;
		private String mark;

		public String getId() {
			return id;
		}

		public String getMark() {
			return mark;
		}
	}

	public static class PrevItemBean {

		private String imgUrl;
		private String title;

		public String getImgUrl() {
			return imgUrl;
		}

		public String getTitle() {
			return title;
		}
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
