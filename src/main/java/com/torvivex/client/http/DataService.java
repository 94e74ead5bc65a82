/*
 * Wraps HttpDataUtil in short entry points. getData and postData fetch reply text and, when it is
 * not empty, let JsonUtil turn it into an instance of the given class. uploadLog sends each file
 * in the log folder on a background task. postMobileData reports success as a boolean.
 */
package com.torvivex.client.http;

import android.content.Context;

import com.torvivex.client.bean.MDBYMobileInfoBean;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.TextUtil;

import java.io.File;
import java.util.HashMap;

public class DataService {
	/**
	 * Yields null when HttpDataUtil.getData returns null or empty text, for example on a status
	 * other than 200 or 206 or on a transport error. Otherwise it returns whatever JsonUtil parses
	 * into clazz.
	 */
	public static Object getData(Context mContext,String path, Class<?> clazz) {
		Object object = null;
		String result = HttpDataUtil.getData(mContext,path);
		if (!TextUtil.isEmpty(result)){
			object = JsonUtil.parseJson2Object(result,clazz);
		}
		return object;
	}

	public static Object postData(Context context,String urls, Class<?> clazz,HashMap<String, String> map) {
		Object object = null;
		// The map is sent as a URL-encoded form body; a null map sends a POST with no body.
		String result = HttpDataUtil.postData(context,urls, map);
		if (!TextUtil.isEmpty(result)) {
			object = JsonUtil.parseJson2Object(result, clazz);
		}
		return object;
	}

	/**
	 * 上传文件日志
	 * 
	 * @param c
	 */
	public static void uploadLog(final Context c) {
		AsyncTaskWithoutHandler async = new AsyncTaskWithoutHandler(c);
		async.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] args) throws Exception {
				// The callback returns 0 on every path, so the task result carries no outcome.
				String filepath = FileManager.getTorvivexSDDirPath("/log");
				File file = new File(filepath);
				if (!file.exists()) {
					return 0;
				} else {
					File[] files = file.listFiles();
					if (files == null || files.length < 1) {
						return 0;
					} else {
						for (File logfile : files) {
							// A file is deleted only when the reply is exactly "true". A failed
							// upload leaves the file in place for a later call.
							String istrue = HttpDataUtil.upLoadFile(c, TorvivexConfig.getTorvivexPath("uploadLogPath"), logfile.getPath());
							if ("true".equals(istrue)) {
								logfile.delete();
							}
							// One-second pause after each file, so n files take at least n
							// seconds.
							Thread.sleep(1000);
						}
					}
				}
				return 0;
			}
		});
		async.execute(0);
	}

	public static boolean postMobileData(Context context,String urls, MDBYMobileInfoBean mInfo){
		try{
			String result = HttpDataUtil.postObject(context, urls, mInfo);
			// Only a reply of exactly "1" counts as success. Any exception thrown while posting is
			// swallowed and reported as false.
			if(result!=null && "1".equals(result)){
				return true;
			}
		}catch(Exception e){
			
		}
		return false;
	}
}
