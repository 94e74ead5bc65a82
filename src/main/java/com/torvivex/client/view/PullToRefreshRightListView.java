/*
 * Behaves like its parent but starts with no footer, so load-more stays off until the caller adds
 * it back with setFooterView; the nested interfaces only re-declare the parent listeners.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 焦点页的列表：下拉头占位置0；“加载更多”底部由调用者用 setFooterView()/removeFooterView() 控制
 */
public class PullToRefreshRightListView extends PullToRefreshPostsListView {

	public interface OnRefreshListener extends PullToRefreshPostsListView.OnRefreshListener {
	}

	public interface OnLoadListener extends PullToRefreshPostsListView.OnLoadListener {
	}

	public PullToRefreshRightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 有数据后才加上底部
		removeFooterView();
	}
}
