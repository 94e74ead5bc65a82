/*
 * Fetches the horoscope data from the platform endpoint, keyed by site url, uid and aid, and sends
 * it to a Handler. JsonUtil maps the whole reply into a StartDataBean. Message 4 carries that
 * bean, and 2 reports any failure.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.StartDataBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.util.HashMap;

/**
 * 星座运势：4 十二星座（StartDataBean，白羊到双鱼），2 失败
 */
public class StarFortuneService {

	private Context mContext;

	public StarFortuneService(Context context) {
		this.mContext = context;
	}

	public void getStartInfo(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getTorvivexPath("starPath"), postParams);
				StartDataBean startDataBean = JsonUtil.parseJson2Object(response, StartDataBean.class);
				// A missing bean and a bean whose data is null both count as failure, so message 4
				// always carries non-null data.
				if (startDataBean == null || startDataBean.getData() == null) {
					handler.sendEmptyMessage(2);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = startDataBean;
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
