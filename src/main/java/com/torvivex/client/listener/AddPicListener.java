/*
 * Host hooks for adding a picture, editing one by list position, and resending.
 */
package com.torvivex.client.listener;

/**
 * 发帖添加图片的操作
 */
public interface AddPicListener {
	void onAddPic();

	void onEditPic(int position);

	void onReSend();
}
