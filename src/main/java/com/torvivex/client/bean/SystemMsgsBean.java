/*
 * Pairs a list of SystemMsgBean with nowPage and totalPage; nowPage can be set and read, while
 * totalPage can only be set.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * 系统消息的一页; 列表用setMyThreadsMsgsBean写入, 用getSystemMsgsBean读取, 是同一个值
 */
public class SystemMsgsBean {

	private List<SystemMsgBean> systemMsgsBean;
	private String nowPage;
	private String totalPage;

	public List<SystemMsgBean> getSystemMsgsBean() {
		return systemMsgsBean;
	}

	public void setMyThreadsMsgsBean(List<SystemMsgBean> systemMsgsBean) {
		this.systemMsgsBean = systemMsgsBean;
	}

	public String getNowPage() {
		return nowPage;
	}

	public void setNowPage(String nowPage) {
		this.nowPage = nowPage;
	}

	/**
	 * With no getter, totalPage shows up only in toString's JSON.
	 */
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
