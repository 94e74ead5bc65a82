/*
 * Runs the settings page's two background jobs. clearCache deletes the cached image and avatar
 * files on external storage and clears the forum database cache. versionDetect asks the platform
 * for update info for this build. It then stores the returned data and sends 4, records that no
 * update is needed and sends 5, or sends 2 when no usable data came back.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.bean.UpdateDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.manager.DataCleanManager;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 设置页：清除缓存（只有任务的1/2/3）、检测新版本（4 有新版本，5 没有，2 出错）
 */
public class SetUpService {

	private Context mContext;

	public SetUpService(Context context) {
		this.mContext = context;
	}

	/**
	 * 清除图片缓存文件和论坛数据缓存
	 */
	public void clearCache(Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				// Only the two picture cache directories are emptied. Other folders under the app
				// directory, such as the photo folder, are left alone.
				DataCleanManager.deleteFilesByDirectory(new File(FileManager.getTorvivexSDDirPath("/pic/image")));
				DataCleanManager.deleteFilesByDirectory(new File(FileManager.getTorvivexSDDirPath("/pic/headicon")));
				// The callback sends no message of its own.
				ForumDBService.delete(mContext);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 检测新版本，结果存入更新信息（SharedPreUtil.saveUpdateData）
	 */
	public void versionDetect(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("versionCode", String.valueOf(AppInfoUtil.getVersionCode(mContext)));
				postParams.put("fixVersion", TorvivexConfig.getFixVersion());
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getTorvivexPath("versionPath"), postParams);
				// JsonUtil maps the whole raw reply. A null bean and a bean without data are
				// treated alike, as failure.
				UpdateDataBean updateDataBean = JsonUtil.parseJson2Object(response, UpdateDataBean.class);
				if (updateDataBean == null || updateDataBean.getData() == null) {
					handler.sendEmptyMessage(2);
				} else if ("true".equals(updateDataBean.getData().getNeekUpdate())) {
					SharedPreUtil.saveUpdateData(mContext, updateDataBean.getData());
					handler.sendEmptyMessage(4);
				} else {
					SharedPreManager.setData(mContext, "update", "neekUpdate", "false");
					handler.sendEmptyMessage(5);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
