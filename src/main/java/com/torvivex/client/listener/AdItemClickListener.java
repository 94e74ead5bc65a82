/*
 * Receives a click on an ad entry as the target's tid and title.
 */
package com.torvivex.client.listener;

/**
 * 帖子详情里广告项的点击
 */
public interface AdItemClickListener {
	void onAdItemClick(String tid, String title);
}
