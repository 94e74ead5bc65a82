/*
 * Requests one page of jokes from the platform's jokePath on a background task, passing the site
 * ids, a joke id and the page number. The response is mapped to JokeDataBean. A null bean or a
 * null data list sends 2; otherwise message 4 carries the bean in obj. The caller's handler is the
 * only output, and each call starts a new task.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.JokeDataBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.util.HashMap;

/**
 * 每日笑话：4 一页笑话（JokeDataBean），2 失败
 */
public class JokeService {

	private Context mContext;

	public JokeService(Context context) {
		this.mContext = context;
	}

	public void getJokeInfo(final Handler handler, final int page, final String jokeId) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				// jokeId goes into the map exactly as given, including null.
				postParams.put("id", jokeId);
				// 页码小于1时服务端按第1页返回
				postParams.put("p", String.valueOf(page));
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getTorvivexPath("jokePath"), postParams);
				JokeDataBean jokeDataBean = JsonUtil.parseJson2Object(response, JokeDataBean.class);
				if (jokeDataBean == null || jokeDataBean.getData() == null) {
					handler.sendEmptyMessage(2);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = jokeDataBean;
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
