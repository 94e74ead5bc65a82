/*
 * Pager adapter over a fixed list of prebuilt page views. Each page's key object is the view
 * itself, added to the container when needed and removed when dropped, so the same instances are
 * reused.
 */
package com.torvivex.client.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 页面列表的ViewPager适配器（引导页、社区、个人中心、皮肤）
 */
public class Torvivex_lib_GuidePagerAdapter extends PagerAdapter {

	private ArrayList<View> mViews;

	public Torvivex_lib_GuidePagerAdapter(ArrayList<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position), 0);
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}
}
