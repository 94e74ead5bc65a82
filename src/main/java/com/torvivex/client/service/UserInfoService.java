/*
 * Fetches one user's profile on a background task and reports the outcome to the given Handler: 5
 * for no usable reply, 4 with the parsed UserBean, 7 with the server's msg text, 6 for a parse
 * failure.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.UserBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoService {

	public void getData(final Handler handler, final Context mContext,
			final String uid) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// Obtained before the request but sent only on the 4 and 7 paths; the other
				// outcomes use empty messages. Codes 6 and 7 here have the reverse meanings of
				// those in ThreadDetailService.
				Message msg = handler.obtainMessage();
				String urlPath = TorvivexConfig.getReqPath("userInfoPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", uid);
				postParams.put("token", SharedPreUtil.getToken(mContext));
				String res = HttpDataUtil.postData(mContext, urlPath,
						postParams);
				// The literal string "null" is treated the same as no reply.
				if (res == null || "".equals(res)||"null".equals(res)) {
					handler.sendEmptyMessage(5);
				} else {
					try {
						JSONObject resJsonObject = new JSONObject(res);
						String erron = resJsonObject.getString("erron");
						if ("0".equals(erron)) {
							UserBean userBean = JsonUtil
									.parseJson2Object(
											resJsonObject.getString("data"),
											UserBean.class);
							msg.what = 4;
							msg.obj = userBean;
							handler.sendMessage(msg);
						} else {
							msg.what = 7;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(6);
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);

	}
}
