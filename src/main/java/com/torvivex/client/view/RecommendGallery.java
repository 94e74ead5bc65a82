/*
 * A Gallery that asks the given ViewPager not to intercept on every touch event it dispatches, so
 * horizontal swipes scroll the gallery instead of switching pages.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 焦点页的推荐图画廊：手指在画廊上时不让外层的 ViewPager 截获左右滑动
 */
@SuppressWarnings("deprecation")
public class RecommendGallery extends Gallery {
	private ViewPager mPager = null;

	public RecommendGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** pager 为 null 时不做处理 */
	public void setPager(ViewPager pager) {
		mPager = pager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mPager != null) {
			// Asked on every event, because a ViewGroup clears this request when a new gesture
			// starts.
			mPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
