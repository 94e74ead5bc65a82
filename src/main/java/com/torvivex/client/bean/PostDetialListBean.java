/*
 * One page of a thread: the forummsginfo list of ThreadDetailBean, an imgList, navigation strings,
 * pageinfo and a read-only title.
 */
package com.torvivex.client.bean;

import java.util.List;

public class PostDetialListBean {

	/**
	 * Every list and nested bean here may be null until set; toString nests them all, so it walks
	 * each ThreadDetailBean along with its sheet and pdTypeBean.
	 */
	private List<ThreadDetailBean> forummsginfo;
	private ImgListBean imgList;
	private List<String> navigation;
	private PageInfo pageinfo;
	private String title;

	public List<ThreadDetailBean> getForummsginfo() {
		return forummsginfo;
	}

	public void setForummsginfo(List<ThreadDetailBean> forummsginfo) {
		this.forummsginfo = forummsginfo;
	}

	public ImgListBean getImgList() {
		return imgList;
	}

	public void setImgList(ImgListBean imgList) {
		this.imgList = imgList;
	}

	public List<String> getNavigation() {
		return navigation;
	}

	public void setNavigation(List<String> navigation) {
		this.navigation = navigation;
	}

	public PageInfo getPageinfo() {
		return pageinfo;
	}

	public void setPageinfo(PageInfo pageinfo) {
		this.pageinfo = pageinfo;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
