/*
 * Serializable read-only pair of typeId and typeName strings, used as the element type of
 * PostDetailDataInfo's themetype list.
 */
package com.torvivex.client.bean;

import java.io.Serializable;

public class PostThemeType implements Serializable {

	private String typeId;
	private String typeName;

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
