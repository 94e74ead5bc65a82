/*
 * Searches threads by keyword, one page at a time, and sends the result to a Handler. Each call
 * posts the token, keyword, page number and a fixed page size of 20. It wraps the parsed PostsBean
 * list with the reply's nowPage and totalPage in a MyThreadDataBean, so the caller can decide
 * whether to ask for another page.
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
 * 搜索帖子：4 一页结果（MyThreadDataBean），5 无响应，6 解析出错，7 服务器错误信息（String），8 没有结果
 */
public class SearchService {

	private Context mContext;

	public SearchService(Context context) {
		this.mContext = context;
	}

	/**
	 * page is passed through unchanged as a string, for example "1" for the first page. Nothing
	 * here checks it against totalPage.
	 */
	public void searchData(final Handler handler, final String keyword, final String page) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(mContext));
				postParams.put("keyword", keyword);
				postParams.put("page", page);
				postParams.put("pagesize", "20");
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getReqPath("searchPath"), postParams);
				if (response == null) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					if ("0".equals(erron)) {
						JSONArray data = resJsonObject.getJSONArray("data");
						// An empty data array is reported as 8 with no object, before any page
						// info is read, so the caller gets no nowPage or totalPage with 8.
						if (data.length() < 1) {
							handler.sendEmptyMessage(8);
							return 0;
						}
						List<PostsBean> postsBeans = new ArrayList<PostsBean>();
						for (int i = 0; i < data.length(); i++) {
							postsBeans.add(JsonUtil.parseJson2Object(data.getString(i), PostsBean.class));
						}
						PageInfo pageInfo = new PageInfo();
						// nowPage and totalPage are top-level fields of the reply, read as
						// strings. If either is missing, the whole result becomes 6 even though
						// the posts were parsed.
						pageInfo.setNowPage(resJsonObject.getString("nowPage"));
						pageInfo.setTotalPage(resJsonObject.getString("totalPage"));
						MyThreadDataBean myThreadDataBean = new MyThreadDataBean();
						myThreadDataBean.setData(postsBeans);
						myThreadDataBean.setPageInfo(pageInfo);
						msg.what = 4;
						msg.obj = myThreadDataBean;
					} else {
						// 登录失效时清掉token，提示服务器返回的信息
						if ("000013".equals(erron) || "00006".equals(erron)) {
							SharedPreUtil.clearToken(mContext);
						}
						// Unlike the favourite and report requests, an expired session here is
						// reported as 7 with the server text, not 16.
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
