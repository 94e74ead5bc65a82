/*
 * Turns the pull-to-refresh list into a paged thread view: pulling the header asks for the
 * previous page, and the load-more footer is replaced by a page bar with previous, page-number and
 * next controls. A tap on the bar calls the matching OnLoadListener method and sets mLoading.
 * Further taps are ignored until onLoadComplete or onLoadError clears it. The bar starts hidden
 * and appears when setPageNumber or onLoadError runs.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;

/**
 * 帖子详情的列表：下拉头占位置0，下拉加载上一页；底部是翻页栏（上一页、页码/跳页、下一页）
 */
public class ThreadDetailListView extends PullToRefreshPostsListView implements View.OnClickListener {

	public interface OnRefreshListener extends PullToRefreshPostsListView.OnRefreshListener {
	}

	public interface OnLoadListener {
		void onLoadPageUp();

		void onLoadPageDown();

		void onLoadPageTo();
	}

	private OnLoadListener mLoadListener;
	private View mPageBar;
	private TextView mPageNumberTv;
	// 翻页请求未返回时不再响应翻页栏
	private boolean mLoading = false;

	public ThreadDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Header texts are set before changeState so the new prompts show at once.
		pullTextId = R.string.pull_down_load_before_page;
		releaseTextId = R.string.release_to_loading_page;
		changeState(DONE);
		removeFooterView();
		mPageBar = LayoutInflater.from(context).inflate(R.layout.foot_bar_page, null);
		mPageNumberTv = (TextView) mPageBar.findViewById(R.id.page_number);
		mPageNumberTv.setOnClickListener(this);
		mPageBar.findViewById(R.id.page_up).setOnClickListener(this);
		mPageBar.findViewById(R.id.page_down).setOnClickListener(this);
		// The wrapper row collapses when the bar inside it is GONE.
		FrameLayout footer = new FrameLayout(context);
		footer.addView(mPageBar);
		addFooterView(footer, null, false);
		invisibilyPageNumber();
	}

	/**
	 * Overloads rather than overrides the parent setter because the listener type differs; the
	 * parent's load listener is left as it was.
	 */
	public void setonLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mLoadListener == null || mLoading) {
			return;
		}
		mLoading = true;
		if (v.getId() == R.id.page_up) {
			mLoadListener.onLoadPageUp();
		} else if (v.getId() == R.id.page_down) {
			mLoadListener.onLoadPageDown();
		} else {
			// Any other clicked view is the page number, which asks to jump to a page.
			mLoadListener.onLoadPageTo();
		}
	}

	/**
	 * Starts a previous-page load from code and sets mLoading; unlike onClick it does not check
	 * mLoading first.
	 */
	public void onLoadPageUp() {
		if (mLoadListener != null) {
			mLoading = true;
			mLoadListener.onLoadPageUp();
		}
	}

	@Override
	public void onLoadComplete() {
		// Replaces the parent's footer update: only the tap lock is released.
		mLoading = false;
	}

	@Override
	public void onLoadError() {
		mLoading = false;
		// The page-number slot shows the error text, and the bar is shown so a tap can retry.
		mPageNumberTv.setText(R.string.load_error);
		onHideOrShow(0, false);
	}

	/** 页码，如 "2/5"，并显示翻页栏 */
	public void setPageNumber(String now, String total) {
		mPageNumberTv.setText(now + "/" + total);
		onHideOrShow(0, false);
	}

	public void invisibilyPageNumber() {
		onHideOrShow(0, true);
	}

	/**
	 * 翻页栏的隐藏（hide 为 true）或显示；type 0 为翻页栏，也是唯一的一种
	 */
	public void onHideOrShow(int type, boolean hide) {
		// type is ignored; only hide decides.
		mPageBar.setVisibility(hide ? View.GONE : View.VISIBLE);
	}
}
