/*
 * Fetches the forums a user may post to and sends them to a Handler. initData posts the saved
 * token and parses each row of "data" into a HomeChildren. It reports 4 with the list, or 5 when
 * nothing was collected, whatever the reason.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发帖时可选的板块：接口返回已展开的板块、子版块和主题分类行（node为层级，大于0可选）。
 * 4 板块列表（List<HomeChildren>），5 没有取到
 */
public class getForumService {

	private Context mContext;

	public getForumService(Context context) {
		this.mContext = context;
	}

	public void initData(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(mContext));
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getReqPath("postForumPath"), postParams);
				// The catch below swallows any failure while reading the reply. An erron other
				// than "0" also leaves this list empty. Both end as 5, with no server text passed
				// on.
				List<HomeChildren> forumList = new ArrayList<HomeChildren>();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					if ("0".equals(resJsonObject.getString("erron"))) {
						JSONArray data = resJsonObject.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							// If reading a row throws, the rows already added stay in the list and
							// are still sent with 4. For example, a failure on the third of five
							// rows sends the first two.
							forumList.add(JsonUtil.parseJson2Object(data.getString(i), HomeChildren.class));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (forumList.size() < 1) {
					handler.sendEmptyMessage(5);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = forumList;
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
