/*
 * A Gallery that steps to the next item every 5 seconds while attached to a window, using a
 * Runnable that reposts itself on a Handler. Detaching pauses it, and destroy() stops it so that a
 * later attach does not restart it.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/**
 * 自动轮播的画廊：显示在窗口上时每隔5秒翻到下一项，destroy() 后停止
 */
@SuppressWarnings("deprecation")
public class AutoScrollGallery extends Gallery {
	private static final long PERIOD = 5000;
	private Handler handler = new Handler();
	private boolean destroyed = false;

	private Runnable scroll = new Runnable() {
		@Override
		public void run() {
			// With zero or one item there is nothing to advance, but the Runnable still reposts,
			// so scrolling starts once more items arrive.
			if (getCount() > 1) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			handler.postDelayed(this, PERIOD);
		}
	};

	public AutoScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps repeated attaches from queuing two loops.
		handler.removeCallbacks(scroll);
		if (!destroyed) {
			handler.postDelayed(scroll, PERIOD);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scroll);
		super.onDetachedFromWindow();
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacks(scroll);
	}
}
