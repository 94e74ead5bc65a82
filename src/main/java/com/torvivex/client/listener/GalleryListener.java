/*
 * Lets a gallery send its host a message as two ints, what and obj.
 */
package com.torvivex.client.listener;

/**
 * 图片画廊向宿主发消息
 */
public interface GalleryListener {
	void sendGalleryMsg(int what, int obj);
}
