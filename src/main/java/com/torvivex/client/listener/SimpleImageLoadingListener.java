/*
 * A no-op ImageLoadingListener, so callers override only the events they need. AsyncImageLoader
 * calls onLoadingStarted on every request, so even this empty method always runs.
 */
package com.torvivex.client.listener;

import android.graphics.Bitmap;

import com.torvivex.client.image.browse.FailReason;

/**
 * ImageLoadingListener 的空实现，按需覆盖
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {

	public void onLoadingStarted(Object tag, String imageUri) {
	}

	public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
	}

	public void onLoadingFailed(Object tag, String imageUri, FailReason failReason) {
	}

	public void onLoadingSize(Object tag, String imageUri, long size, long done) {
	}
}
