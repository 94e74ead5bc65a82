/*
 * Serializable holder for a read-only themetype list; its element type, PostThemeType, is also
 * Serializable, which Java serialization requires of the elements.
 */
package com.torvivex.client.bean;

import java.io.Serializable;
import java.util.List;

public class PostDetailDataInfo implements Serializable {

	private List<PostThemeType> themetype;

	public List<PostThemeType> getThemetype() {
		return themetype;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
