/*
 * Runs the same background flow as AsyncTaskWithHandler, but sends no start message, so the
 * handler only ever sees the finish or error message.
 */
package com.torvivex.client.task;

import android.content.Context;
import android.os.Handler;

/**
 * 同 AsyncTaskWithHandler，但不发开始消息（1），用于不显示加载中的刷新
 */
public class AsyncTaskNoProgress extends AsyncTaskWithHandler {

	public AsyncTaskNoProgress(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * The empty body replaces the parent's sendMsg(1), so no start message goes out while
	 * doInBackground and sendMsg stay as inherited.
	 */
	@Override
	protected void onStart() {
	}
}
