/*
 * One forum node in the home listing, shown as a row by PlateSubListAdapter, which reads the title
 * and today's post count. Only fid, imgurl, title and todayposts can change after mapping; the
 * rest are read-only. hasChild is false and node is 0 when the JSON leaves them out.
 */
package com.torvivex.client.bean;

public class HomeChildren {

	private String fid;
	private boolean hasChild;
	private String imgurl;
	private int node;
	private String path;
	private String title;
	private String todayposts;
	private String type;
	private String typeid;
	private String urls;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getNode() {
		return node;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTodayposts() {
		return todayposts;
	}

	public void setTodayposts(String todayposts) {
		this.todayposts = todayposts;
	}

	public String getType() {
		return type;
	}

	public String getTypeid() {
		return typeid;
	}

	public String getUrls() {
		return urls;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
