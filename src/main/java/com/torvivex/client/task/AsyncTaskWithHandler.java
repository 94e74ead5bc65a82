/*
 * Runs a registered TaskCallback on the shared UserTask pool and reports its outcome to a Handler
 * as message codes: start, then finish on a normal return or error on any exception. Subclasses
 * change what is reported by overriding onStart or sendMsg, and the handler receives each message
 * on its own looper thread, not on the worker.
 */
package com.torvivex.client.task;

import android.content.Context;
import android.os.Handler;

/**
 * 带 Handler 的后台任务：call() 前发 1（开始），call() 结束后发 3（完成），call() 抛出异常时发 2（出错）。
 * 各 Service 自己的消息从 4 开始。
 */
public class AsyncTaskWithHandler extends UserTask<Integer, Void, Integer> {

	private static final int TASK_START = 1;
	private static final int TASK_ERROR = 2;
	private static final int TASK_FINISH = 3;

	protected Context mContext;
	protected Handler mHandler;

	public AsyncTaskWithHandler(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	protected void onStart() {
		sendMsg(TASK_START);
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// Runs on the worker thread before the callback, so the start message is queued ahead of
		// any finish or error message.
		onStart();
		try {
			Integer result = mCallback.call(this, params);
			sendMsg(TASK_FINISH);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the callback, including a NullPointerException when no callback
			// was registered, ends here: the handler gets the error code and the result is null.
			sendMsg(TASK_ERROR);
			return null;
		}
	}

	protected void sendMsg(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}
}
