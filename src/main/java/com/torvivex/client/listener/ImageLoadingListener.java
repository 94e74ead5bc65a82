/*
 * Receives image load events keyed by tag and URI. AsyncImageLoader calls them through its
 * main-thread handler, except onLoadingStarted, which it calls on the caller's thread.
 */
package com.torvivex.client.listener;

import android.graphics.Bitmap;

import com.torvivex.client.image.browse.FailReason;

/**
 * 图片加载的回调
 */
public interface ImageLoadingListener {
	void onLoadingStarted(Object tag, String imageUri);

	void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage);

	void onLoadingFailed(Object tag, String imageUri, FailReason failReason);

	/** 下载进度，done 为已完成的百分比 */
	void onLoadingSize(Object tag, String imageUri, long size, long done);
}
