/*
 * Loads one page of the signed-in user's threads, 20 per page, by posting the saved token to the
 * forum's myThreadPath on a background task. The reply is sorted by erron. "0" yields a
 * MyThreadDataBean holding the parsed PostsBean items and the page info, or 7 when the data array
 * is empty. The two token error codes clear the saved token and yield 16. Any other erron sends
 * the server's msg text as message 6, and a null response gives 5.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.MyThreadDataBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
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
 * 我的帖子：4 一页帖子（MyThreadDataBean），5 无响应，6 服务器错误信息（String），7 没有帖子，16 需要登录；
 * 解析出错时由任务发2
 */
public class MyPostThreadService {

	private Context mContext;

	public MyPostThreadService(Context context) {
		this.mContext = context;
	}

	public void initData(final Handler handler, final String page) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(mContext));
				postParams.put("page", page);
				postParams.put("pagesize", "20");
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getReqPath("myThreadPath"), postParams);
				if (response == null) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				Message msg = handler.obtainMessage();
				JSONObject resJsonObject = new JSONObject(response);
				String erron = resJsonObject.getString("erron");
				if ("0".equals(erron)) {
					JSONArray data = resJsonObject.getJSONArray("data");
					// Checked before anything is built, so an empty page sends 7 whatever its page
					// number.
					if (data.length() < 1) {
						handler.sendEmptyMessage(7);
						return 0;
					}
					List<PostsBean> postsBeans = new ArrayList<PostsBean>();
					for (int i = 0; i < data.length(); i++) {
						// Each array element is turned back into a string and parsed on its own.
						postsBeans.add(JsonUtil.parseJson2Object(data.getString(i), PostsBean.class));
					}
					MyThreadDataBean myThreadDataBean = new MyThreadDataBean();
					myThreadDataBean.setData(postsBeans);
					myThreadDataBean.setPageInfo(getPageInfo(resJsonObject));
					msg.what = 4;
					msg.obj = myThreadDataBean;
				} else if ("000013".equals(erron) || "00006".equals(erron)) {
					// The token is cleared before 16 is sent, so any request the handler starts in
					// response already finds no token.
					SharedPreUtil.clearToken(mContext);
					msg.what = 16;
				} else {
					msg.what = 6;
					msg.obj = resJsonObject.getString("msg");
				}
				// Sent once for each erron branch; only the 5 and 7 cases return earlier.
				handler.sendMessage(msg);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 分页信息：还有下一页时nextPage为当前页+1，否则没有nextPage（加载更多时提示已全部加载）
	 */
	private PageInfo getPageInfo(JSONObject resJsonObject) throws Exception {
		// Both values are read as strings and parsed as ints, so non-numeric text throws out of
		// call. nowPage "2" with totalPage "5" adds nextPage "3"; nowPage "5" of "5" adds none.
		String nowPage = resJsonObject.getString("nowPage");
		String totalPage = resJsonObject.getString("totalPage");
		JSONObject pageJson = new JSONObject();
		pageJson.put("nowPage", nowPage);
		pageJson.put("totalPage", totalPage);
		if (Integer.parseInt(nowPage) < Integer.parseInt(totalPage)) {
			pageJson.put("nextPage", String.valueOf(Integer.parseInt(nowPage) + 1));
		}
		return JsonUtil.parseJson2Object(pageJson.toString(), PageInfo.class);
	}
}
