/*
 * Fetches one system notice's detail from the notice-detail endpoint on a background task and
 * reports the outcome to the caller's Handler. getMsg posts the saved token and the notice id. It
 * then turns the reply into exactly one message: a parsed NoticeBean, no response, a parse
 * failure, or the server's own message text.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.NoticeBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 系统通知详情：4 通知（NoticeBean），5 无响应，6 解析出错，7 服务器错误信息（String）
 */
public class NoticeService {

	private Context mContext;

	public NoticeService(Context context) {
		this.mContext = context;
	}

	public void getMsg(final Handler handler, final String id) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(mContext));
				postParams.put("id", id);
				// Only a null response is mapped to 5. Any non-null reply goes on to JSON parsing,
				// where text that is not valid JSON ends in 6.
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getReqPath("noticeDetailPath"), postParams);
				if (response == null) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					if ("0".equals(erron)) {
						msg.what = 4;
						// Only the "data" object is passed to JsonUtil. A reply with erron "0" but
						// no "data" object throws here and becomes 6.
						msg.obj = JsonUtil.parseJson2Object(resJsonObject.getJSONObject("data").toString(), NoticeBean.class);
					} else {
						// 登录失效时清掉token，提示服务器返回的信息
						if ("000013".equals(erron) || "00006".equals(erron)) {
							SharedPreUtil.clearToken(mContext);
						}
						// The expired-session codes still report 7 with the server text rather
						// than a separate login code, so the caller shows the message after the
						// token has already been cleared.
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
