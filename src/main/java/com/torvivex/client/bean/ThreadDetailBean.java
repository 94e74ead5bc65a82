/*
 * One entry in a thread page, held in PostDetialListBean's forummsginfo, with author fields,
 * dateline, floor, itemType, title, quote and urls, plus optional nested pdTypeBean and sheet.
 */
package com.torvivex.client.bean;

public class ThreadDetailBean {

	private String author;
	private String authorid;
	private String avatarUrl;
	private String dateline;
	/**
	 * floor and itemType are primitives that default to 0, so an unset floor cannot be told apart
	 * from floor 0.
	 */
	private int floor;
	private int itemType;
	/**
	 * nofollowUrl, pid and tid have setters but no getters; values set there are visible only in
	 * toString's JSON.
	 */
	private String nofollowUrl;
	/**
	 * pdTypeBean and sheet are separate nested beans; either may be null, and toString writes only
	 * the ones that are set.
	 */
	private PostDetailTypeBean pdTypeBean;
	private String pid;
	private String quote;
	private SheetBean sheet;
	private String tid;
	private String title;
	private String urls;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setNofollowUrl(String nofollowUrl) {
		this.nofollowUrl = nofollowUrl;
	}

	public PostDetailTypeBean getPdTypeBean() {
		return pdTypeBean;
	}

	public void setPdTypeBean(PostDetailTypeBean pdTypeBean) {
		this.pdTypeBean = pdTypeBean;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public SheetBean getSheet() {
		return sheet;
	}

	public void setSheet(SheetBean sheet) {
		this.sheet = sheet;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrls() {
		return urls;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}

	/**
	 * Building the JSON walks the whole sheet tree of rows, cells and contents, so the cost grows
	 * with table size, and a new Gson is made on each call.
	 */
	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
