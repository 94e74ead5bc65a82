/*
 * Loads the images of one picture-wall entry from the platform endpoint and sends them to a
 * Handler, tagged with the entry id. It is a singleton whose one Context, set by initService,
 * serves every request. Each initData call runs its own task, so a reply for an earlier id can
 * still reach the handler, and the arg1 tag lets the view filter it out.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.SquareImgDetailBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片墙详情：4 图片列表（List<SquareImgDetailBean>），5 失败；两者的arg1都是图片id，
 * SquareImgDetailView只处理arg1等于当前id的消息。initService须先于initData调用
 */
public class SquareImgDetailService {

	private static final SquareImgDetailService instance = new SquareImgDetailService();
	private Context mContext;

	private SquareImgDetailService() {

	}

	public static SquareImgDetailService getInstance() {
		return instance;
	}

	public void initService(Context context) {
		this.mContext = context;
	}

	public void initData(final Handler handler, final String id) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("id", id);
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getTorvivexPath("picDetailPath"), postParams);
				// The message starts as 5 and becomes 4 only when a non-empty list was parsed. A
				// null response, a parse error and an empty "data" array all end as 5, and exactly
				// one message is sent.
				Message msg = handler.obtainMessage();
				msg.what = 5;
				// id must be a decimal integer. It is parsed before the try, so "12" gives arg1
				// 12, while "abc" throws out of the callback and no message is sent.
				msg.arg1 = Integer.valueOf(id).intValue();
				try {
					if (response != null) {
						JSONArray data = new JSONObject(response).getJSONArray("data");
						List<SquareImgDetailBean> list = new ArrayList<SquareImgDetailBean>();
						for (int i = 0; i < data.length(); i++) {
							list.add(JsonUtil.parseJson2Object(data.getString(i), SquareImgDetailBean.class));
						}
						if (list.size() > 0) {
							msg.what = 4;
							msg.obj = list;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
