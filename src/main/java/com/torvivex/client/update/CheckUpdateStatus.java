/*
 * Handles app updates from the update info saved in SharedPreUtil: checkUpdate only reports
 * whether an update is due, downAPKFile downloads the apk on its own thread, and
 * openNewApplication writes a crash log before asking for a restart. Download progress and results
 * go to the DownloadListener through a main-looper Handler, while onNeedUpdate, onPreDownload and
 * onOpenNewApplication are called directly on the caller's thread.
 */
package com.torvivex.client.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.download.TorvivexDownloadListener;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.listener.DownloadListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 检测升级、下载新版本apk、崩溃后重新打开应用; 结果通过DownloadListener在主线程回调
 */
public class CheckUpdateStatus {

	private Context mContext;
	private DownloadListener mListener;
	/**
	 * Bound to the main looper, so posted listener calls run on the UI thread whatever thread
	 * creates this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public CheckUpdateStatus(Context context, DownloadListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * 启动时保存的升级信息表明有新版本时, 通知需要升级
	 */
	public void checkUpdate() {
		UpdateBean update = SharedPreUtil.getUpdateData(mContext);
		// Needs the exact string "true" and a non-empty URL; otherwise nothing is reported.
		if ("true".equals(update.getNeekUpdate()) && !TextUtils.isEmpty(update.getUpdateUrl())) {
			mListener.onNeedUpdate();
		}
	}

	/**
	 * 在后台下载升级信息里的apk, 存到/apk目录(支持断点续传)
	 */
	public void downAPKFile() {
		final UpdateBean update = SharedPreUtil.getUpdateData(mContext);
		// Called on the caller's thread before the worker starts, so it always comes before any
		// progress or result callback.
		mListener.onPreDownload();
		new Thread() {
			@Override
			public void run() {
				File apk = null;
				String url = update.getUpdateUrl();
				if (!TextUtils.isEmpty(url)) {
					String fPath = FileManager.getTorvivexSDFilePath("/apk", update.getFileName());
					File dir = new File(fPath).getParentFile();
					// Creates the parent directory, since the download writes straight to fPath.
					if (!dir.exists()) {
						dir.mkdirs();
					}
					DownloadOptions options = new DownloadOptions.Builder().context(mContext).uri(url).fPath(fPath)
							.showProgress(true).build();
					options.registerReceiver(url, new TorvivexDownloadListener() {
						long lastPercent = -1;

						public void onDownloadSize(String downloadUri, final long totalSize, final long completedSize) {
							// Integer percent: 512 of 2048 bytes gives 25. Because only changes
							// are posted, the UI thread gets about one update per percent, not one
							// per chunk.
							long percent = 100 * completedSize / totalSize;
							// 百分比变化时才通知
							if (percent != lastPercent) {
								lastPercent = percent;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mListener.onDownloadSize(totalSize, completedSize);
									}
								});
							}
						}

						public void onDownloadStarted(String downloadUri) {
						}

						public void onDownloadComplete(String downloadUri, File savedFile) {
						}

						public void onDecodeComplete(String downloadUri, File savedFile) {
						}

						public void onDownloadPaused(String downloadUri) {
						}

						public void onDownloadCancelled(String downloadUri) {
						}

						public void onDownloadFailed(String downloadUri, FailReason failReason) {
						}
					});
					// An empty URL skips the download and leaves apk null, which ends in onError
					// below.
					apk = TorvivexDownload.download(mContext, options);
				}
				// A final copy so the posted Runnable can read the result.
				final File file = apk;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (file != null) {
							mListener.onDownloaded(file);
						} else {
							mListener.onError();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 应用崩溃后: 把异常写入/log目录(下次启动时上传), 再重新打开应用
	 */
	public void openNewApplication(Throwable ex) {
		if (ex != null) {
			// The file is named "crash_<current millis>.log", so each crash gets its own file.
			File log = new File(FileManager.getTorvivexSDFilePath("/log", "crash_" + System.currentTimeMillis() + ".log"));
			log.getParentFile().mkdirs();
			PrintWriter pw = null;
			try {
				pw = new PrintWriter(log);
				ex.printStackTrace(pw);
			} catch (IOException e) {
			} finally {
				if (pw != null) {
					pw.close();
				}
			}
		}
		// Runs even when ex is null, and directly on the calling thread rather than through the
		// handler.
		mListener.onOpenNewApplication();
	}
}
