/*
 * Every back-key press in a subclass goes to onKeyCodeBackDown. Its boolean result is ignored and
 * the key is always reported as consumed. Other keys get the default handling.
 */
package com.torvivex.client.activity3824;

import android.view.KeyEvent;

/**
 * 发帖界面基类：返回键交给onKeyCodeBackDown处理（放弃编辑确认框等）。
 */
public abstract class BasePostThreadActivity extends BaseActivity {

	protected abstract boolean onKeyCodeBackDown();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键总被消费，是否离开由onKeyCodeBackDown决定
			onKeyCodeBackDown();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
