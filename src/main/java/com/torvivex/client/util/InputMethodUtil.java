/*
 * Static helpers that hide or show the soft keyboard for a given view, or ask the input method
 * manager whether input is active.
 */
package com.torvivex.client.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public class InputMethodUtil {

	public static void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token; flag 0 hides without extra conditions.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void openInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested first, because showSoftInput acts on the view that has input focus.
		view.requestFocus();
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 输入法是否处于打开状态
	 */
	public static boolean isActive(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive with no view asks whether any view in this process is active for the input
		// method.
		return imm.isActive();
	}
}
