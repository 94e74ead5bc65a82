/*
 * Reports a thread with a reason text on a background task and sends the result to a Handler. The
 * class holds no state: the Context comes with each call and is used both for the task and for
 * reading or clearing the token.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 举报帖子：4 成功（String），6 无响应或解析出错，7 服务器错误信息（String），16 需要登录。
 * 不发5：ThreadDetailView的举报handler把5当作发送成功
 */
public class ReportService {

	/**
	 * Posts the token, tid and reason (as "message"). The reply is read in the same erron order as
	 * the favourite requests: "0" succeeds, "000013" or "00006" clears the token and sends 16, and
	 * any other value sends 7 with the server text.
	 */
	public void sendData(final Handler handler, final Context context, final String tid, final String reason) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(context, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(context));
				postParams.put("tid", tid);
				postParams.put("message", reason);
				String response = HttpDataUtil.postData(context, TorvivexConfig.getReqPath("reportPath"), postParams);
				if (response == null) {
					// A missing response and a parse failure both use 6, the only failure code
					// besides 7 and 16.
					handler.sendEmptyMessage(6);
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					if ("0".equals(erron)) {
						msg.what = 4;
						msg.obj = resJsonObject.getString("msg");
					} else if ("000013".equals(erron) || "00006".equals(erron)) {
						SharedPreUtil.clearToken(context);
						msg.what = 16;
					} else {
						msg.what = 7;
						msg.obj = resJsonObject.getString("msg");
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
