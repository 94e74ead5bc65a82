/*
 * Base for background jobs: execute hands doInBackground to one process-wide cached thread pool,
 * and the actual work is done by a TaskCallback that must be set with registerCallback first.
 * Subclasses define doInBackground to wrap the callback with their own reporting.
 */
package com.torvivex.client.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务：execute 把 doInBackground 放到共用线程池里执行，具体工作由注册的 TaskCallback 完成
 */
public abstract class UserTask<Params, Progress, Result> {

	private static final AtomicInteger sCount = new AtomicInteger(1);

	/**
	 * Cached pool: idle threads are reused and new ones made on demand. Threads are named
	 * "UserTask #1", "UserTask #2" and so on from the shared counter, and are daemons so they
	 * never keep the process alive.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "UserTask #" + sCount.getAndIncrement());
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Set by registerCallback; stays null if it is never called, and the subclasses'
	 * doInBackground then fails inside their catch blocks.
	 */
	protected TaskCallback<Params, Progress, Result> mCallback;

	public interface TaskCallback<Params, Progress, Result> {
		/** 在后台线程中执行 */
		Result call(UserTask<Params, Progress, Result> task, Params[] params) throws Exception;
	}

	public void registerCallback(TaskCallback<Params, Progress, Result> callback) {
		mCallback = callback;
	}

	/**
	 * Returns at once with this for chaining; the value doInBackground returns is thrown away, so
	 * results must be delivered by the callback or subclass.
	 */
	public UserTask<Params, Progress, Result> execute(final Params... params) {
		sExecutor.execute(new Runnable() {
			public void run() {
				doInBackground(params);
			}
		});
		return this;
	}

	protected abstract Result doInBackground(Params... params);
}
