/*
 * Holds a null-or-empty string check and an input filter that caps an EditText at maxLen
 * characters, cutting off what doesn't fit and optionally toasting a tip.
 */
package com.torvivex.client.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 文本工具
 */
public class TextUtil {

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 限制输入框最多 maxLen 个字符，超出的部分不输入；tip 不为 null 时超出时提示
	 */
	public static void textFilter(final Context context, EditText editText, final int maxLen, final String tip) {
		// setFilters replaces any filters already on the field with this single one.
		editText.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// keep is the room left once the replaced span dest[dstart, dend) is removed; e.g.
				// maxLen 10, 8 chars in dest, 2 being replaced gives keep 4.
				int keep = maxLen - (dest.length() - (dend - dstart));
				if (keep >= end - start) {
					// Null lets the input through unchanged.
					return null;
				}
				if (tip != null) {
					Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
				}
				// When keep is zero or less the field is already full, so nothing is inserted.
				return keep <= 0 ? "" : source.subSequence(start, start + keep);
			}
		} });
	}
}
