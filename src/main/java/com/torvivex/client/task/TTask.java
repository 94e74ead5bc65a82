/*
 * A TimerTask that advances an ad Gallery by one item on each tick, handing the view call to a
 * Handler so it runs on that handler's looper thread.
 */
package com.torvivex.client.task;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Gallery;

import com.torvivex.client.util.Tm;

import java.util.TimerTask;

/**
 * 广告轮播：每次定时到达时通过 handler 在界面线程把 Gallery 滚到下一项
 */
public class TTask extends TimerTask {

	private Handler mHandler;
	private Gallery mGallery;

	public TTask(Context context, Handler handler, Gallery gallery, Tm tm, long delay, long period) {
		mHandler = handler;
		mGallery = gallery;
	}

	@Override
	public void run() {
		// run() executes on the Timer thread, which must not touch views, so the scroll is posted
		// to the handler instead of done here.
		mHandler.post(new Runnable() {
			public void run() {
				// Simulates a right D-pad press, which makes the Gallery move to its next item;
				// the event argument is passed as null.
				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		});
	}
}
