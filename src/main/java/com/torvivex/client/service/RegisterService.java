/*
 * Posts a new account's user name, password, repeated password and email to the register endpoint
 * and reports the outcome to a Handler. No token is sent. Only message 5 carries data, and that
 * data is the server text.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册：4 注册成功，5 服务器错误信息（String），7 失败（无响应或解析出错）
 */
public class RegisterService {

	private Context mContext;

	public RegisterService(Context context) {
		this.mContext = context;
	}

	public void register(final Handler handler, final String username, final String password,
			final String checkpwd, final String email) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("username", username);
				hm.put("password", password);
				// The repeated password goes to the server as "password2"; nothing here compares
				// the two passwords.
				hm.put("password2", checkpwd);
				hm.put("email", email);
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getReqPath("registerPath"), hm);
				if (response == null) {
					// A null response and an unparsable one both end as 7, so the caller cannot
					// tell them apart.
					handler.sendEmptyMessage(7);
					return 0;
				}
				try {
					JSONObject resJsonObject = new JSONObject(response);
					if ("0".equals(resJsonObject.getString("erron"))) {
						handler.sendEmptyMessage(4);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 5;
						msg.obj = resJsonObject.getString("msg");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(7);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
