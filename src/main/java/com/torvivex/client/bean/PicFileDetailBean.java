/*
 * Describes one entry with fileName, filePath, firstPicPath and an int counts, all with getters
 * and setters.
 */
package com.torvivex.client.bean;

public class PicFileDetailBean {

	/**
	 * counts is a primitive, so an unset value reads as 0 and cannot be told apart from an
	 * explicit 0.
	 */
	private int counts;
	private String fileName;
	private String filePath;
	private String firstPicPath;

	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFirstPicPath() {
		return firstPicPath;
	}

	public void setFirstPicPath(String firstPicPath) {
		this.firstPicPath = firstPicPath;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
