/*
 * Pairs a list of MyThreadMsgBean with page strings; the list can be set and read, while totalPage
 * can only be set and nowPage only read.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * 帖子消息的一页; MyMessageService只写totalPage, nowPage无人写入
 */
public class MyThreadsMsgBean {

	private List<MyThreadMsgBean> myThreadsMsgBean;
	private String nowPage;
	private String totalPage;

	public List<MyThreadMsgBean> getMyThreadsMsgBean() {
		return myThreadsMsgBean;
	}

	public void setMyThreadsMsgBean(List<MyThreadMsgBean> myThreadsMsgBean) {
		this.myThreadsMsgBean = myThreadsMsgBean;
	}

	public String getNowPage() {
		return nowPage;
	}

	/**
	 * There is no getter for totalPage, so the value set here surfaces only in toString's JSON.
	 */
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
