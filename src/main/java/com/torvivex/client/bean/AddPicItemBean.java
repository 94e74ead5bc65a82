/*
 * Mutable state of one picture slot in a post's picture list. It holds the local picture and
 * thumbnail paths, the slot position, the upload path and status, progress kept as text, the image
 * URL and description, and an addPic flag. It implements Serializable, so instances can be put
 * into an Intent or Bundle as extras, and toString gives its JSON form.
 */
package com.torvivex.client.bean;

import java.io.Serializable;

public class AddPicItemBean implements Serializable {

	private boolean addPic;
	private String imgDesc;
	private String imgUrl;
	private String picPath;
	/**
	 * position and uploadStatus default to 0 and addPic to false until set.
	 */
	private int position;
	private String progress;
	private String thumbPath;
	private String uploadPath;
	private int uploadStatus;

	public boolean isAddPic() {
		return addPic;
	}

	public void setAddPic(boolean addPic) {
		this.addPic = addPic;
	}

	public String getImgDesc() {
		return imgDesc;
	}

	public void setImgDesc(String imgDesc) {
		this.imgDesc = imgDesc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getUploadPath() {
		return uploadPath;
	}

	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
