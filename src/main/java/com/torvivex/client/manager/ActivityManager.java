/*
 * Keeps a stack of live activities so the app can finish them all at once. Activities push
 * themselves on create and pop on destroy.
 */
package com.torvivex.client.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * 记录打开的 Activity，退出程序时全部关闭
 */
public class ActivityManager {

	private static final ActivityManager instance = new ActivityManager();
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return instance;
	}

	/** Activity 创建时加入 */
	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/** Activity 销毁时移除 */
	public void popActivity(Activity activity) {
		// Removes the activity wherever it sits in the stack, not only from the top.
		activityStack.remove(activity);
	}

	/** 关闭所有记录的 Activity */
	public void popAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// Activities already finishing are skipped, but every one is still removed from the
			// stack.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
