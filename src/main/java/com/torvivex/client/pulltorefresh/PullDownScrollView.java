/*
 * A vertical LinearLayout that inserts the header from setPullDownElastic at index 0, hidden by a
 * negative top padding, above the scrolling content at index 1. onInterceptTouchEvent takes over a
 * downward drag only while that content is scrolled to the top. onTouchEvent then reveals the
 * header by a third of the drag and moves between DONE, PULL and RELEASE. Lifting in RELEASE
 * enters REFRESHING and calls the listener; the header stays shown until finishRefresh is called.
 * Without a header, touch handling is left to LinearLayout.
 */
package com.torvivex.client.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器：里面放一个 ScrollView，内容滚到顶部后继续下拉露出下拉头，松手刷新
 */
public class PullDownScrollView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}

	/**
	 * Package-visible so PullDownElasticImp can compare the state it receives.
	 */
	static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	// 拖动距离与下拉头露出高度之比
	private static final int RATIO = 3;

	private RefreshListener mRefreshListener;
	private PullDownElasticImp mElastic;
	private View mHead;
	private int mHeadHeight;
	private int mState = DONE;
	private int mStartY;
	private int mTouchSlop;

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setPullDownElastic(PullDownElasticImp elastic) {
		mElastic = elastic;
		mHead = elastic.getElasticLayout();
		// Measured with unspecified specs before being added, so mHeadHeight is known for the
		// hiding padding before the first layout.
		mHead.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHead.getMeasuredHeight();
		addView(mHead, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setState(DONE);
	}

	/** 刷新结束，收起下拉头并显示最近刷新时间 */
	public void finishRefresh(String lastUpdateLabel) {
		if (mElastic != null) {
			mElastic.setLastUpdateText(lastUpdateLabel);
			setState(DONE);
		}
	}

	private void setState(int state) {
		mState = state;
		mElastic.changeElasticState(state);
		if (state == DONE) {
			// A top padding of minus its own height hides the header. REFRESHING shows it fully,
			// while PULL and RELEASE leave the padding to onTouchEvent.
			mHead.setPadding(0, -mHeadHeight, 0, 0);
		} else if (state == REFRESHING) {
			mHead.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = (int) ev.getY();
		}
		// 内容在顶部且向下拖动时由本控件处理
		return mElastic != null && mState != REFRESHING && ev.getAction() == MotionEvent.ACTION_MOVE
				&& ev.getY() - mStartY > mTouchSlop && getChildCount() > 1 && getChildAt(1).getScrollY() == 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mElastic == null || mState == REFRESHING) {
			return super.onTouchEvent(ev);
		}
		// With a header 60 high, a 240-pixel drag gives dy 80: RELEASE with padding 20. A 90-pixel
		// drag gives dy 30: PULL with padding -30.
		int dy = ((int) ev.getY() - mStartY) / RATIO;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (dy > 0) {
				setState(dy >= mHeadHeight ? RELEASE : PULL);
				mHead.setPadding(0, dy - mHeadHeight, 0, 0);
			} else {
				setState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting outside RELEASE, or with no listener set, just hides the header.
			if (mState == RELEASE && mRefreshListener != null) {
				setState(REFRESHING);
				mRefreshListener.onRefresh(this);
			} else {
				setState(DONE);
			}
			break;
		}
		return true;
	}
}
