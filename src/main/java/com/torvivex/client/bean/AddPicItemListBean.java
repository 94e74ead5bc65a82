/*
 * Serializable holder of picture items keyed by string. The getter returns the stored map itself,
 * so changes made through it affect this bean.
 */
package com.torvivex.client.bean;

import java.io.Serializable;
import java.util.HashMap;

public class AddPicItemListBean implements Serializable {

	private HashMap<String,AddPicItemBean> picsHashMap;

	public HashMap<String,AddPicItemBean> getPicsHashMap() {
		return picsHashMap;
	}

	public void setPicsHashMap(HashMap<String,AddPicItemBean> picsHashMap) {
		this.picsHashMap = picsHashMap;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
