/*
 * Holds the community configuration list, where each item is a mark and a name string. Neither
 * class has setters, so JSON mapping fills them.
 */
package com.torvivex.client.bean;

import java.util.List;

public class CommunityConfigBean {

	private List<Item> data;

	public List<Item> getData() {
		return data;
	}

	public static class Item {

		private String mark;
		private String name;

		public String getMark() {
			return mark;
		}

		public String getName() {
			return name;
		}
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
