/*
 * Holds the latest tail in memory for the whole process: insertData replaces it, and getTail
 * returns whatever was last stored.
 */
package com.torvivex.client.service;

import com.torvivex.client.bean.TailBean;
import com.torvivex.client.bean.TailDataBean;

/**
 * 小尾巴广告：启动接口（StrartUpService）每次启动下发，保存在内存里，发帖和回复时取用
 */
public class TailService {

	private static final TailService instance = new TailService();

	private TailBean tail = null;

	private TailService() {

	}

	public static TailService getInstance() {
		return instance;
	}

	/**
	 * 保存启动接口下发的小尾巴
	 */
	public void insertData(TailDataBean tailDataBean) {
		// A null tailDataBean throws here, and a bean with null data clears the stored tail.
		tail = tailDataBean.getData();
	}

	/**
	 * 获得小尾巴，没有时为null
	 */
	public TailBean getTail() {
		return tail;
	}
}
