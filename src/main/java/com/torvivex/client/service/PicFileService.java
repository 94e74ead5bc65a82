/*
 * Keeps one process-wide, in-memory list of local picture folders and serves it through Handler
 * messages. initData rescans in the background and replaces the cached bean. getData scans only
 * when nothing is cached yet, then sends the cached bean. Both paths share getPicFiles, which asks
 * FileUtil for folders first and falls back to scanning four fixed directories.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PicFileBean;
import com.torvivex.client.bean.PicFileDetailBean;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 本机图片目录（相册）列表，缓存在内存里；拍照或保存图片后由initData重新读取
 */
public class PicFileService {

	private static final PicFileService instance = new PicFileService();

	/**
	 * Shared by both background tasks. Null means not yet scanned or nothing found, so getData
	 * rescans on each call until a scan finds at least one folder.
	 */
	private PicFileBean picFileBean = null;

	private PicFileService() {

	}

	public static PicFileService getInstance() {
		return instance;
	}

	/**
	 * 后台重新读取图片目录
	 */
	public void initData(final Context context) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(context);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				// Overwrites the cache even with null, so a scan that finds nothing clears a list
				// cached earlier.
				picFileBean = getPicFiles(context);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 取图片目录：what=4，obj为PicFileBean（没有图片目录时为null）
	 */
	public void getData(final Context context, final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(context, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				if (picFileBean == null) {
					picFileBean = getPicFiles(context);
				}
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = picFileBean;
				handler.sendMessage(msg);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 先查媒体库；媒体库里没有图片时（如还没扫描过）直接查常用的图片目录
	 */
	private PicFileBean getPicFiles(Context context) {
		PicFileBean bean = FileUtil.getPicFolder(context);
		if (bean != null) {
			return bean;
		}
		// Fallback scan: each listed directory counts only image files directly inside it, not in
		// its subfolders.
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		String[] dirs = { sdPath + "/DCIM/Camera", sdPath + "/Camera", sdPath + "/Pictures",
				FileManager.getTorvivexSDDirPath("/photo") };
		List<PicFileDetailBean> list = new ArrayList<PicFileDetailBean>();
		for (int i = 0; i < dirs.length; i++) {
			File dir = new File(dirs[i]);
			// listFiles returns null for a missing path or one that is not a directory, and the
			// null check below skips it.
			File[] pics = dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File f) {
					// The extension test is case-insensitive, so "IMG_01.JPG" is accepted, while
					// ".gif" or ".webp" files are not.
					String name = f.getName().toLowerCase();
					return f.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"));
				}
			});
			if (pics != null && pics.length > 0) {
				PicFileDetailBean detail = new PicFileDetailBean();
				detail.setCounts(pics.length);
				detail.setFileName(dir.getName());
				detail.setFilePath(dir.getPath());
				// The cover image is whichever file listFiles returned first.
				detail.setFirstPicPath(pics[0].getPath());
				list.add(detail);
			}
		}
		if (list.size() < 1) {
			return null;
		}
		bean = new PicFileBean();
		bean.setPicFileList(list);
		return bean;
	}
}
