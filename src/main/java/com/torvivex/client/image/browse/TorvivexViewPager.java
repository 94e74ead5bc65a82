/*
 * ViewPager subclass that adds no behaviour; its two constructors allow creation from code and
 * from layout XML, and the adapter finds views in it by tag.
 */
package com.torvivex.client.image.browse;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 可在布局中使用的ViewPager（图片浏览、左右滑动详情、皮肤页）
 */
public class TorvivexViewPager extends ViewPager {

	public TorvivexViewPager(Context context) {
		super(context);
	}

	public TorvivexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
