/*
 * Keeps the pull-to-refresh and load-more behaviour of PullToRefreshPostsListView unchanged; the
 * nested interfaces only re-declare the parent listeners under this class's name.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * “我的”各页的列表：下拉头占位置0，底部加载更多（不需要时 removeFooterView()）
 */
public class MyInfoListView extends PullToRefreshPostsListView {

	public interface OnRefreshListener extends PullToRefreshPostsListView.OnRefreshListener {
	}

	public interface OnLoadListener extends PullToRefreshPostsListView.OnLoadListener {
	}

	public MyInfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
