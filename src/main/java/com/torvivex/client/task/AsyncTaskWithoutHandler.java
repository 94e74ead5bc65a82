/*
 * Runs a registered TaskCallback on the UserTask pool with no reporting at all; the result or null
 * on failure is returned from doInBackground, and execute discards it.
 */
package com.torvivex.client.task;

import android.content.Context;

/**
 * 不发消息的后台任务（发出即不管）
 */
public class AsyncTaskWithoutHandler extends UserTask<Integer, Void, Integer> {

	protected Context mContext;

	public AsyncTaskWithoutHandler(Context context) {
		mContext = context;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			return mCallback.call(this, params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
