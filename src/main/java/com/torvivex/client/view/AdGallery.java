/*
 * A Gallery whose fling moves exactly one item by turning the gesture into a left or right D-pad
 * key press; it also stores a GalleryListener handed in through init.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.torvivex.client.listener.GalleryListener;

/**
 * 广告、图片画廊：一次滑动只翻一页
 */
@SuppressWarnings("deprecation")
public class AdGallery extends Gallery {
	/** 宿主注册的消息接收者 */
	public GalleryListener gListener = null;

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(GalleryListener listener) {
		gListener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocityX is a swipe to the right, which shows the previous item, hence
		// DPAD_LEFT.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returning true without calling super skips Gallery's own fling, which could scroll
		// several items.
		return true;
	}
}
