/*
 * Asks the host to reply to the floor described by bean, showing replyHint.
 */
package com.torvivex.client.listener;

import com.torvivex.client.bean.ThreadDetailBean;

/**
 * 回复某一楼层
 */
public interface ReplyThreadListener {
	void reply(ThreadDetailBean bean, String replyHint);
}
