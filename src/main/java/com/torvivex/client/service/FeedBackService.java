/*
 * Sends a feedback title and body to the platform's feedBackPath on a background task, together
 * with the site url, uid and aid from TorvivexConfig. The outcome reaches the given handler as an
 * empty message: 4 when the JSON status is "1", and 2 for a null response or any other status.
 * Title and content are fixed at construction, so every send posts the same text.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈：4 提交成功，2 提交失败
 */
public class FeedBackService {

	private Context mContext;
	private String title;
	private String content;

	public FeedBackService(Context context, String title, String content) {
		this.mContext = context;
		this.title = title;
		this.content = content;
	}

	public void send(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("title", title);
				postParams.put("content", content);
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getTorvivexPath("feedBackPath"), postParams);
				// A response that is not JSON, or has no status field, throws out of call, and
				// neither message is sent from here.
				if (response != null && "1".equals(new JSONObject(response).getString("status"))) {
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(2);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
