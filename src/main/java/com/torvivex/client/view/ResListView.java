/*
 * Keeps a pinned group header in place while the list scrolls. Each onScroll passes the first
 * visible position to configureHeaderView. That method asks the adapter for a header state and
 * sends back a margin through configureQQHeader. The margin comes from where the top row's bottom
 * sits against three dimension resources, and child 1 of the top rows is shown or hidden to match.
 * The adapter must implement QQHeaderAdapter.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torvivex.client.activity3824.R;

public class ResListView extends ListView implements AbsListView.OnScrollListener {


	private Context mContext;
	private int mHeaderViewHeight;
	private int mHeaderViewHeightBottom;
	private int mHeaderViewPadding;
	private QQHeaderAdapter mAdapter;

	public ResListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}

	public ResListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	public ResListView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	private void init(Context context) {
		mHeaderViewHeight = (int) mContext.getResources().getDimension(
				R.dimen.group_head_height);
		mHeaderViewHeightBottom = (int) mContext.getResources().getDimension(
				R.dimen.group_head_height_bottom);
		mHeaderViewPadding = (int) mContext.getResources().getDimension(
				R.dimen.group_head_paddig);
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			// Any non-null adapter is cast to QQHeaderAdapter, so one that does not implement it
			// throws ClassCastException here.
			mAdapter = (QQHeaderAdapter) adapter;
		}
	}

	public void configureHeaderView(int position) {
		if (mAdapter != null) {
			int state = mAdapter.getQQHeaderState(position);
			switch (state) {
			case QQHeaderAdapter.PINNED_HEADER_GONE:
				View firstView = getChildAt(0);
				int bottom = firstView.getBottom();
				// Once the top row's bottom passes above the padding line, the header sits at
				// margin 0 and that row's own child 1 is hidden.
				if (bottom < mHeaderViewPadding) {
					mAdapter.configureQQHeader(position, 0);
					((ViewGroup) firstView).getChildAt(1).setVisibility(
							View.INVISIBLE);
					break;
				}
				((ViewGroup) firstView).getChildAt(1).setVisibility(
						View.VISIBLE);
				if (bottom < mHeaderViewHeightBottom
						&& bottom > mHeaderViewPadding) {
					// Between the padding and the bottom height, the header is offset as the row
					// leaves; for example, height 40, bottom height 60 and a row bottom of 50 give
					// 40 + (60 - 50) = 50.
					int margin = mHeaderViewHeight
							+ (mHeaderViewHeightBottom - bottom);
					mAdapter.configureQQHeader(position, margin);
				}
				break;
			case QQHeaderAdapter.PINNED_HEADER_VISIBLE:
				mAdapter.configureQQHeader(position, 0);
				break;
			case QQHeaderAdapter.PINNED_HEADER_PUSHED_UP:
				int margin = 0;
				firstView = getChildAt(0);
				View secondView = getChildAt(1);
				bottom = firstView.getBottom();
				// While the top row's bottom is above the header height, the header is pushed up
				// by the difference; for example, height 40 and bottom 30 give 10.
				if (bottom < mHeaderViewHeight) {
					margin = mHeaderViewHeight - bottom;
					mAdapter.configureQQHeader(position, margin);
					break;
				}
				if (secondView != null) {
					((ViewGroup) secondView).getChildAt(1).setVisibility(
							View.VISIBLE);
				}
				mAdapter.configureQQHeader(position, margin);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mAdapter != null) {
			configureHeaderView(firstVisibleItem);
		}
	}

	/**
	 * 锁定header加载数据接口 请在setAdapter实现此接口
	 */
	public static interface QQHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		int getQQHeaderState(int position);

		void configureQQHeader(int position, int margin);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
