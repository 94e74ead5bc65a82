/*
 * Update-check and download callbacks: preparation, byte progress, the finished file, an error, an
 * update being needed, and opening the new app.
 */
package com.torvivex.client.listener;

import java.io.File;

/**
 * 版本更新检查与安装包下载的回调
 */
public interface DownloadListener {
	void onPreDownload();

	void onDownloadSize(long totalSize, long size);

	void onDownloaded(File file);

	void onError();

	void onNeedUpdate();

	void onOpenNewApplication();
}
