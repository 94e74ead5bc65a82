/*
 * Builds the pull-to-refresh header from its layout and redraws it for each state
 * PullDownScrollView passes in. The child views are looked up once in the constructor.
 * changeElasticState sets the arrow, spinner and tip text together, so all three always match one
 * state. setLastUpdateText prefixes the label with the lately_refresh string.
 */
package com.torvivex.client.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;

/**
 * PullDownScrollView 的下拉头（pull_down_refresh_head 布局）：箭头、进度、提示和上次刷新时间
 */
public class PullDownElasticImp {
	private View mLayout;
	private ImageView mArrow;
	private ProgressBar mProgress;
	private TextView mTips, mLastUpdate;

	public PullDownElasticImp(Context context) {
		mLayout = LayoutInflater.from(context).inflate(R.layout.pull_down_refresh_head, null);
		mArrow = (ImageView) mLayout.findViewById(R.id.head_arrowImageView);
		mProgress = (ProgressBar) mLayout.findViewById(R.id.head_progressBar);
		mTips = (TextView) mLayout.findViewById(R.id.head_tipsTextView);
		mLastUpdate = (TextView) mLayout.findViewById(R.id.head_lastUpdatedTextView);
	}

	public View getElasticLayout() {
		return mLayout;
	}

	/** state 取 PullDownScrollView 的 DONE、PULL、RELEASE、REFRESHING */
	public void changeElasticState(int state) {
		// While refreshing, only the spinner shows. Otherwise the arrow shows, turned 180 degrees
		// in RELEASE and unrotated in DONE and PULL, and the tip text follows the same split.
		boolean refreshing = state == PullDownScrollView.REFRESHING;
		mArrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		mArrow.setRotation(state == PullDownScrollView.RELEASE ? 180 : 0);
		mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mTips.setText(refreshing ? R.string.refresh_ing : (state == PullDownScrollView.RELEASE ? R.string.release_to_refresh : R.string.pull_down_refresh));
	}

	public void setLastUpdateText(String label) {
		mLastUpdate.setText(mLayout.getResources().getString(R.string.lately_refresh) + label);
	}
}
