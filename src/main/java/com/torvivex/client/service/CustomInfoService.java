/*
 * Fetches the forum's floor labels from customInfoPath and saves the data array as JSON text. With
 * async false the request runs on the calling thread; otherwise it runs inside an
 * AsyncTaskWithoutHandler whose result is ignored. Nothing is saved when the response is null,
 * when erron is not "0", or when parsing fails, so the labels saved earlier remain.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 楼层文字（如 楼主、沙发、板凳）：取到后存入SharedPreUtil.saveCustomInfo，下次打开帖子时使用
 */
public class CustomInfoService {

	/**
	 * @param async true时在后台线程请求，false时在当前线程请求
	 */
	public static void getCustomInfo(final Context context, boolean async) {
		if (!async) {
			requestCustomInfo(context);
			return;
		}
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(context);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				requestCustomInfo(context);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	private static void requestCustomInfo(Context context) {
		// Posted with an empty parameter map.
		String response = HttpDataUtil.postData(context, TorvivexConfig.getReqPath("customInfoPath"), new HashMap<String, String>());
		if (response == null) {
			return;
		}
		try {
			JSONObject resJsonObject = new JSONObject(response);
			if ("0".equals(resJsonObject.getString("erron"))) {
				// data是楼层文字的JSON数组：第0项是通用后缀，第n项是第n楼的名称
				SharedPreUtil.saveCustomInfo(context, resJsonObject.getJSONArray("data").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
