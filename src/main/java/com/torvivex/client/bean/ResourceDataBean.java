/*
 * One resource record with app details such as apkUrl, apkSize, the version fields and
 * packageName, plus name, icon, introduction, type, size and url.
 */
package com.torvivex.client.bean;

public class ResourceDataBean {

	private String apkSize;
	private String apkUrl;
	private String apkVersionCode;
	private String apkVersionNumber;
	/**
	 * category, downloads, groupId and isCategory are the only settable fields; the rest have
	 * getters only and keep whatever value they were filled with.
	 */
	private String category;
	private String downloads;
	/**
	 * groupId and isCategory are primitives that default to 0 and false, so toString always writes
	 * them, even when never set.
	 */
	private int groupId;
	private String icon;
	private String id;
	private String introduction;
	/**
	 * The getter is getIsCategory rather than isCategory, and toString writes the key isCategory.
	 */
	private boolean isCategory;
	private String name;
	private String packageName;
	private String size;
	private String type;
	private String url;

	public String getApkSize() {
		return apkSize;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getApkVersionCode() {
		return apkVersionCode;
	}

	public String getApkVersionNumber() {
		return apkVersionNumber;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDownloads() {
		return downloads;
	}

	public void setDownloads(String downloads) {
		this.downloads = downloads;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public String getIntroduction() {
		return introduction;
	}

	public boolean getIsCategory() {
		return isCategory;
	}

	public void setIsCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSize() {
		return size;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
