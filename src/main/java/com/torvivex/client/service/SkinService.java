/*
 * Downloads a theme archive for a given name on a background task and relays progress, completion
 * and failure to the caller's Handler, always with themeName in msg.obj. downloadSkin and
 * downloadStyle differ only in the config key for the base URL, the remote suffix (_android.zip or
 * _style.zip) and the local folder (/theme/skin or /theme/style). Each call builds its own
 * listener, registers it on the DownloadOptions under the remote URL, and then starts
 * TorvivexDownload.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.download.TorvivexDownloadListener;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.io.File;

/**
 * 皮肤服务
 * 
 */
public class SkinService {

	/**
	 * Context passed to each task, the DownloadOptions builder and TorvivexDownload.
	 */
	private Context mContext;

	public SkinService(Context context) {
		mContext = context;
	}

	/**
	 * 下载皮肤
	 * 
	 * @param handler
	 * @param themeName
	 */
	public void downloadSkin(final Handler handler, final String themeName) {
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> t,
					Integer[] param) throws Exception {
				// Remote name is base + themeName + "_android.zip", for example "blue" becomes
				// base + "blue_android.zip", while the local file is saved as blue.zip.
				String path = TorvivexConfig.getTorvivexPath("skinPath");
				path += themeName + "_android.zip";
				if (path != null && !"".equals(path)) {
					String filePath = FileManager.getTorvivexSDFilePath(
							"/theme/skin", themeName + ".zip");
					File saveFile = new File(filePath);
					// Creates the theme folder before the download starts, so the file has a
					// directory to be written into.
					if (!saveFile.getParentFile().exists()) {
						saveFile.getParentFile().mkdirs();
					}
					TorvivexDownloadListener listener = new TorvivexDownloadListener() {

						// Each downloadSkin call creates a new listener, so every download tracks
						// its own highest reported percent.
						int lastProgress = 0; // 上次进度信息
						@Override
						public void onDownloadStarted(String downloadUri) {
							
						}

						@Override
						public void onDownloadSize(String downloadUri, long totalSize,
								long completedSize) {
							int progress = 0;
							// The totalSize check avoids dividing by zero. An unknown size leaves
							// progress at 0, which never exceeds lastProgress, so no message is
							// sent. For example, 500 of 2000 bytes gives 25. A percent is sent in
							// arg1 with what 4097 only when it rises, so repeated callbacks at the
							// same percent send nothing.
							if (totalSize > 0) {
								progress = (int) (100 * completedSize / totalSize);
							}
							if (progress > lastProgress) {
								lastProgress = progress;
								Message msg = handler.obtainMessage();
								msg.what = 4097;
								msg.obj = themeName;
								msg.arg1 = lastProgress;
								msg.sendToTarget();
							}
						}

						@Override
						public void onDownloadComplete(String downloadUri,
								File savedFile) {
							// Completion sends 4098 with the theme name; savedFile is not
							// forwarded.
							Message msg = handler.obtainMessage();
							msg.what = 4098;
							msg.obj = themeName;
							msg.sendToTarget();
						}

						@Override
						public void onDecodeComplete(String downloadUri,
								File savedFile) {
							
						}

						@Override
						public void onDownloadPaused(String downloadUri) {

						}

						@Override
						public void onDownloadCancelled(String downloadUri) {

						}

						@Override
						public void onDownloadFailed(String downloadUri,
								FailReason failReason) {
							// Failure sends 4099 with the theme name; failReason is not passed on.
							Message msg = handler.obtainMessage();
							msg.what = 4099;
							msg.obj = themeName;
							msg.sendToTarget();
						}
					};
					// The options carry the remote URL and the local file path. The listener is
					// registered under the same path string used as the uri, which links its
					// callbacks to this download.
					DownloadOptions options = new DownloadOptions.Builder()
							.context(mContext).uri(path).fPath(filePath)
							.showProgress(true).build();
					options.registerReceiver(path, listener);
					TorvivexDownload.download(mContext, options);
				} else {
					handler.sendEmptyMessage(5);
				}
				return 0;
			}
		});
		task.execute(0);
	}
	
	/**
	 * Mirrors downloadSkin, but reads themePath, fetches themeName + "_style.zip" and saves to
	 * /theme/style. It sends the same 4097, 4098 and 4099 codes with the theme name.
	 */
	public void downloadStyle(final Handler handler, final String themeName){
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> t,
					Integer[] param) throws Exception {
				String path = TorvivexConfig.getTorvivexPath("themePath");
				path += themeName + "_style.zip";
				if (path != null && !"".equals(path)) {
					String filePath = FileManager.getTorvivexSDFilePath(
							"/theme/style", themeName + ".zip");
					File saveFile = new File(filePath);
					if (!saveFile.getParentFile().exists()) {
						saveFile.getParentFile().mkdirs();
					}
					TorvivexDownloadListener listener = new TorvivexDownloadListener() {

						int lastProgress = 0; // 上次进度信息
						@Override
						public void onDownloadStarted(String downloadUri) {
							
						}

						@Override
						public void onDownloadSize(String downloadUri, long totalSize,
								long completedSize) {
							int progress = 0;
							if (totalSize > 0) {
								// Same percent rule as downloadSkin: integer division of 100 *
								// completedSize by totalSize, sent only when it exceeds the last
								// value sent.
								progress = (int) (100 * completedSize / totalSize);
							}
							if (progress > lastProgress) {
								lastProgress = progress;
								Message msg = handler.obtainMessage();
								msg.what = 4097;
								msg.obj = themeName;
								msg.arg1 = lastProgress;
								msg.sendToTarget();
							}
						}

						@Override
						public void onDownloadComplete(String downloadUri,
								File savedFile) {
							Message msg = handler.obtainMessage();
							msg.what = 4098;
							msg.obj = themeName;
							msg.sendToTarget();
						}

						@Override
						public void onDecodeComplete(String downloadUri,
								File savedFile) {
							
						}

						@Override
						public void onDownloadPaused(String downloadUri) {

						}

						@Override
						public void onDownloadCancelled(String downloadUri) {

						}

						@Override
						public void onDownloadFailed(String downloadUri,
								FailReason failReason) {
							Message msg = handler.obtainMessage();
							msg.what = 4099;
							msg.obj = themeName;
							msg.sendToTarget();
						}
					};
					DownloadOptions options = new DownloadOptions.Builder()
							.context(mContext).uri(path).fPath(filePath)
							.showProgress(true).build();
					options.registerReceiver(path, listener);
					TorvivexDownload.download(mContext, options);
				} else {
					handler.sendEmptyMessage(5);
				}
				return 0;
			}
		});
		task.execute(0);
	}
}
