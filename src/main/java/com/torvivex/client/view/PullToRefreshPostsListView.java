/*
 * A ListView with a pull-down header and a load-more footer. The header is measured once and
 * hidden by a negative top padding equal to its height. Dragging down from the top reveals a third
 * of the finger travel and moves through PULL and RELEASE to REFRESHING, which calls the refresh
 * listener. The footer, wrapped in a FrameLayout, moves through LOAD_MORE, LOADING and LOAD_OVER;
 * it loads on a tap or when scrolling stops at the last row. Callers end each cycle with
 * onRefreshComplete or one of the onLoad methods. Scroll direction is also reported as a bar hide
 * or show.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;

import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 自带的下拉头是位置0（不可点击），调用者的数据从 position-1 开始；
 * 底部是“加载更多”，滚到底或点击时加载。
 */
public class PullToRefreshPostsListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public interface OnHideOrShowListener {
		/** 1：隐藏标题栏，0：显示 */
		void onHideOrShowBar(int type);
	}

	// 拖动距离与下拉头露出高度之比
	private static final int RATIO = 3;
	/**
	 * Header states, protected so subclasses can reset the header.
	 */
	protected static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/**
	 * Footer states; load() only fires from LOAD_MORE.
	 */
	private static final int LOAD_MORE = 0, LOADING = 1, LOAD_OVER = 2;

	private View headView;
	private ImageView arrowIv;
	private ProgressBar headPb;
	private TextView tipsTv, lastUpdatedTv;
	/**
	 * Natural header height: the pull needed to reach RELEASE, and the negative padding that hides
	 * the header.
	 */
	private int headHeight;
	private int state = DONE;
	/**
	 * Y where the current pull began with the header in view; -1 while no pull is tracked.
	 */
	private int startY = -1;
	protected boolean refreshable = true;
	/** 下拉头的提示文字 */
	protected int pullTextId = R.string.pull_down_refresh, releaseTextId = R.string.release_to_refresh;

	private View footerView, footerContent;
	private ProgressBar footPb;
	private TextView footTv;
	private int loadState = LOAD_MORE;

	/**
	 * First visible position at the previous scroll callback, compared to tell the scroll
	 * direction.
	 */
	private int lastFirstItem = 0;
	/**
	 * Last state reported to the bar listener, so each change is reported once.
	 */
	private boolean barHidden = false;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private OnHideOrShowListener hideOrShowListener;

	public PullToRefreshPostsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.pull_down_refresh_head, null);
		arrowIv = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headPb = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTv = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTv = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with unspecified specs because it is not attached yet, which gives its natural
		// height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// Not selectable, and counted by getHeaderViewsCount, which hasData relies on.
		addHeaderView(headView, null, false);
		// DONE applies the negative padding, so the list starts with the header hidden.
		changeState(DONE);

		// 放在 FrameLayout 里，隐藏内容时这一行不占高度
		footerContent = inflater.inflate(R.layout.listfooter_more, null);
		footPb = (ProgressBar) footerContent.findViewById(R.id.pull_to_refresh_progress);
		footTv = (TextView) footerContent.findViewById(R.id.load_more);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		footerView = new FrameLayout(context);
		((FrameLayout) footerView).addView(footerContent);
		addFooterView(footerView, null, false);
		setFooter(LOAD_MORE, R.string.load_more);
		// The list listens to its own scroll for auto-loading and bar hiding; a caller that sets
		// another scroll listener replaces this one.
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setonLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public void setOnHideOrShowListener(OnHideOrShowListener listener) {
		hideOrShowListener = listener;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	/** 有数据行（下拉头、底部以外的行）时才能加载更多 */
	protected boolean hasData() {
		// E.g. one header, one footer and three posts give a count of 5, which is more than 2; an
		// empty list gives exactly 2.
		return getCount() > getHeaderViewsCount() + getFooterViewsCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing, or when refresh is turned off, touches go straight to the ListView.
		if (refreshable && state != REFRESHING) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Tracking starts only once the header row is first visible, so a drag that began
				// lower starts pulling when it reaches the top.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = y;
				}
				// Divided by RATIO: with headHeight 60, a 240 px drag gives dy 80, which reaches
				// RELEASE; a 120 px drag gives 40, which stays in PULL with padding -20, showing
				// 40 px of the header.
				int dy = startY < 0 ? 0 : (y - startY) / RATIO;
				if (dy > 0) {
					changeState(dy >= headHeight ? RELEASE : PULL);
					headView.setPadding(0, dy - headHeight, 0, 0);
				} else if (state != DONE) {
					// Dragging back above the start point hides the header again.
					changeState(DONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a release past the full header height refreshes; a shorter pull snaps back.
				if (state == RELEASE) {
					startRefresh();
				} else if (state == PULL) {
					changeState(DONE);
				}
				// Cleared so the next gesture measures from its own start.
				startY = -1;
				break;
			}
		}
		// Always passed on, so the list still scrolls and clicks while the header is pulled.
		return super.onTouchEvent(event);
	}

	/**
	 * Updates arrow, spinner and text for the new state; for PULL and RELEASE the padding is left
	 * to onTouchEvent, which sets it from the drag.
	 */
	protected void changeState(int newState) {
		state = newState;
		arrowIv.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// The flipped arrow signals that releasing will refresh.
		arrowIv.setRotation(state == RELEASE ? 180 : 0);
		headPb.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		tipsTv.setText(state == REFRESHING ? R.string.refresh_ing : (state == RELEASE ? releaseTextId : pullTextId));
		if (state == DONE) {
			// DONE hides the header fully; REFRESHING pins it fully open.
			headView.setPadding(0, -headHeight, 0, 0);
		} else if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
		}
	}

	private void startRefresh() {
		changeState(REFRESHING);
		onPullRefresh();
	}

	/** 松手刷新时调用 */
	protected void onPullRefresh() {
		// With no listener nothing would end the refresh, so the header is closed at once.
		if (refreshListener != null) {
			refreshListener.onRefresh();
		} else {
			changeState(DONE);
		}
	}

	/** 不用手拉，直接显示下拉头并刷新 */
	public void simulatePullToRefresh() {
		// Scrolls to the header row so the opened header is visible.
		setSelection(0);
		startRefresh();
	}

	public void onRefreshComplete() {
		lastUpdatedTv.setText(getResources().getString(R.string.lately_refresh) + new Date().toLocaleString());
		changeState(DONE);
		// 刷新后从第1页开始，可以再加载更多
		if (loadState != LOADING) {
			setFooter(LOAD_MORE, R.string.load_more);
		}
	}

	public void resetHeaderViewState() {
		changeState(DONE);
	}

	private void load() {
		// Fires only from LOAD_MORE, which rules out a second load while LOADING or any after
		// LOAD_OVER, and only with a listener, an attached footer and at least one data row.
		if (loadState == LOAD_MORE && loadListener != null && getFooterViewsCount() > 0 && hasData()) {
			// Entering LOADING before calling out blocks repeat triggers until the caller reports
			// back.
			setFooter(LOADING, R.string.loading_next_page);
			loadListener.onLoad();
		}
	}

	private void setFooter(int newState, int textId) {
		loadState = newState;
		// Every footer state change makes the content visible again, undoing onLoadCancle.
		footerContent.setVisibility(View.VISIBLE);
		footPb.setVisibility(newState == LOADING ? View.VISIBLE : View.GONE);
		footTv.setText(textId);
	}

	/** 本页加载完，还可以加载更多 */
	public void onLoadComplete() {
		setFooter(LOAD_MORE, R.string.load_more);
	}

	/** 加载失败，可再点击加载 */
	public void onLoadError() {
		setFooter(LOAD_MORE, R.string.load_error);
	}

	/** 没有更多了 */
	public void onLoadOver() {
		setFooter(LOAD_OVER, R.string.load_over);
	}

	/** 隐藏底部，不再加载 */
	public void onLoadCancle() {
		setFooter(LOAD_OVER, R.string.load_over);
		// LOAD_OVER already stops load(); hiding the content also collapses the row while the
		// wrapper stays attached.
		footerContent.setVisibility(View.GONE);
	}

	public void removeFooterView() {
		removeFooterView(footerView);
	}

	/** 重新加上“加载更多”底部 */
	public void setFooterView() {
		// onLoadComplete resets the footer to LOAD_MORE, so a list that had reached LOAD_OVER can
		// load again.
		addFooterView(footerView, null, false);
		onLoadComplete();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer while it is
		// attached.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Reports only when the direction flips: e.g. with the bar shown, 3→5 sends 1, 5→7 sends
		// nothing, and 7→6 sends 0.
		if (hideOrShowListener != null && firstVisibleItem != lastFirstItem && (firstVisibleItem > lastFirstItem) != barHidden) {
			barHidden = !barHidden;
			hideOrShowListener.onHideOrShowBar(barHidden ? 1 : 0);
		}
		// Updated on every callback, even when no listener is set.
		lastFirstItem = firstVisibleItem;
	}
}
