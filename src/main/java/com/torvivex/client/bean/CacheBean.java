/*
 * One cache row with id, JSON payload, cache time and type. cacheTime and type have setters but no
 * getters, and cid and jsonData have both.
 */
package com.torvivex.client.bean;

/**
 * 缓存表的一行; DBBaseService按字段名反射读写, 所以只有String字段(字段名即列名), 不加别的字段
 */
public class CacheBean {

	private String cid;
	private String jsonData;
	private String cacheTime;
	private String type;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	public void setCacheTime(String cacheTime) {
		this.cacheTime = cacheTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
