/*
 * Callback set for one download's lifecycle, covering start, progress, completion, decode
 * completion, pause, cancel and failure, each keyed by the download uri.
 */
package com.torvivex.client.download;

import com.torvivex.client.image.browse.FailReason;

import java.io.File;

/**
 * 文件下载状态回调, 由DownloadOptions按下载状态分发
 */
public interface TorvivexDownloadListener {

	void onDownloadStarted(String downloadUri);

	/**
	 * Receives total and completed sizes exactly as sent; DownloadOptions delivers it only when
	 * progress display was enabled.
	 */
	void onDownloadSize(String downloadUri, long totalSize, long completedSize);

	void onDownloadComplete(String downloadUri, File savedFile);

	void onDecodeComplete(String downloadUri, File savedFile);

	void onDownloadPaused(String downloadUri);

	void onDownloadCancelled(String downloadUri);

	void onDownloadFailed(String downloadUri, FailReason failReason);
}
