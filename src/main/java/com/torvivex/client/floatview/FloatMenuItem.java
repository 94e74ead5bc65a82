/*
 * Image button for a floating menu that stores four MyPoint positions for its animation and
 * reports its size from its drawable rather than from layout.
 */
package com.torvivex.client.floatview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 浮动菜单的按键：图片按键，记录动画的开始、结束、过近、过远四个位置。
 */
public class FloatMenuItem extends ImageView {

	/**
	 * Unset until the menu assigns them, so each getter returns null before that.
	 */
	private MyPoint startPoint;
	private MyPoint endPoint;
	private MyPoint nearPoint;
	private MyPoint farPoint;

	/**
	 * The resId image is set at construction, and getViewWidth and getViewHeight depend on it
	 * being there.
	 */
	public FloatMenuItem(Context context, AttributeSet attrs, int resId) {
		super(context, attrs);
		setImageResource(resId);
	}

	/** 布局前取图片高度 */
	public int getViewHeight() {
		// Intrinsic size is used because measured size is zero before layout; a drawable without
		// an intrinsic size returns -1.
		return getDrawable().getIntrinsicHeight();
	}

	public int getViewWidth() {
		return getDrawable().getIntrinsicWidth();
	}

	public MyPoint getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(MyPoint startPoint) {
		this.startPoint = startPoint;
	}

	public MyPoint getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(MyPoint endPoint) {
		this.endPoint = endPoint;
	}

	public MyPoint getNearPoint() {
		return nearPoint;
	}

	public void setNearPoint(MyPoint nearPoint) {
		this.nearPoint = nearPoint;
	}

	public MyPoint getFarPoint() {
		return farPoint;
	}

	public void setFarPoint(MyPoint farPoint) {
		this.farPoint = farPoint;
	}
}
