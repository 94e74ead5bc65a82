/*
 * Mutable holder for one update description: its text, package file name and size, the neekUpdate
 * flag, download URL, version code and display version, all kept as strings. Each field has a
 * plain getter and setter with no checks, and toString renders the whole object as JSON through
 * Gson.
 */
package com.torvivex.client.bean;

public class UpdateBean {

	private String content;
	private String fileName;
	private String fileSize;
	private String neekUpdate;
	private String updateUrl;
	/**
	 * Kept as text, so compare versions only after parsing to a number, since string order puts
	 * "10" before "9".
	 */
	private String versionCode;
	private String versionShow;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getNeekUpdate() {
		return neekUpdate;
	}

	public void setNeekUpdate(String neekUpdate) {
		this.neekUpdate = neekUpdate;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionShow() {
		return versionShow;
	}

	public void setVersionShow(String versionShow) {
		this.versionShow = versionShow;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
