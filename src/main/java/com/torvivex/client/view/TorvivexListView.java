/*
 * Pull-to-refresh list with the load-more footer removed. It keeps a typed reference to its
 * listener and overrides onPullRefresh, so a release with no data rows calls onGoRefresh and
 * closes the header; otherwise the normal onRefresh path runs.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只有下拉刷新的列表，下拉头占位置0。
 * 列表为空时下拉改为 onGoRefresh（像首次加载一样重新加载），下拉头立即收起。
 */
public class TorvivexListView extends PullToRefreshPostsListView {

	public interface OnRefreshListener extends PullToRefreshPostsListView.OnRefreshListener {
		void onGoRefresh();
	}

	private OnRefreshListener mListener;

	public TorvivexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		removeFooterView();
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mListener = listener;
		// Also registered with the parent so the normal onRefresh path still reaches it.
		super.setonRefreshListener(listener);
	}

	@Override
	protected void onPullRefresh() {
		if (mListener != null && !hasData()) {
			changeState(DONE);
			mListener.onGoRefresh();
		} else {
			super.onPullRefresh();
		}
	}
}
