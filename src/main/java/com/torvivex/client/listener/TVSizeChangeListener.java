/*
 * Notified when the body-text size code changes.
 */
package com.torvivex.client.listener;

/**
 * 正文字号改变（"l"、"m"、"h"）
 */
public interface TVSizeChangeListener {
	void onSizeChange(String size);
}
