/*
 * Loads a paged list of followed threads for one order type and posts it to a caller's Handler,
 * serving a cached copy from the local database first and then fresh data over HTTP. One shared
 * instance holds the Context set by initService, which every request path uses, so initService
 * must run before any request. requestFocusData works on a background task, reads the cache unless
 * refreshing, and hands each response to parseFocus, which builds a PostsDataBean. Only page 1
 * responses are written back to the cache, on a separate task, under a key made from the type.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.NetHelper;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注代码类
 */
public class FocusThreadService {

	/**
	 * Shared by every caller of the singleton; each initService call replaces it for all of them.
	 */
	private Context mContext;
	private static final FocusThreadService instance = new FocusThreadService();
	/**
	 * Prefix for cache keys with the order type appended, so type "hot" is stored under
	 * focus_threadhot, giving one cache row per type.
	 */
	private String FOCUS_THREAD="focus_thread";
	/**
	 * Order values sent as the order parameter of the list request and appended to the cache key.
	 */
	public  static final String TYPE_HOT="hot";
	public  static final String TYPE_DIGEST="digest";
	public  static final String TYPE_NEW="new";
	public  static final String TYPE_REPLY="reply";
	public  static final String TYPE_PIC="pic";
	private FocusThreadService() {

	}

	public static FocusThreadService getInstance() {
		return instance;
	}

	public void initService(Context context) {
		this.mContext = context;
	}

	/**
	 * 请求关注图文数据
	 */
	public void requestFocusData(final Handler handler, final String type,
			final String page,final boolean isrefresh) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				SharedPreUtil.saveReferer(mContext, TorvivexConfig.getWebUrl());
				// On refresh the cache is skipped and only the network result is posted.
				if(!isrefresh){//非刷新状态才读DB
					String response = getDataFromDB(type);//从数据库中读
					// No cached copy: fetch if online, otherwise send message 7 so the caller is
					// not left waiting without a reply.
					if (response == null) {
						if (NetHelper
								.isNetworkAvailable(mContext)) {
							getNSaveNewData(handler, type, page);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 7;
							msg.sendToTarget();
						}
					} else {
						// The cached list is posted first with arg2 0, then fresh data with arg2 1
						// if the network is up, so one request can deliver two results to the
						// handler.
						parseFocus(response, type, handler, false);
						if (NetHelper
								.isNetworkAvailable(mContext)) {
							getNSaveNewData(handler, type, page);
						}
					}
				}else{
					getNSaveNewData(handler,type,page);
				}
				
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Runs on the caller's background thread; a null reply from the HTTP helper becomes message 2.
	 */
	private void getNSaveNewData(final Handler handler, final String type,
			final String page) {
		SharedPreUtil.saveReferer(mContext, TorvivexConfig.getWebUrl());
		final String newResponse = getNewData(type, page);
		if (newResponse == null) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();
		} else {
			// Only the first page is cached, so a cached read always shows page 1 whatever page
			// was asked for.
			if("1".equals(page)){
				saveData(newResponse, type);
			}
			parseFocus(newResponse, type, handler, true);
		}
	}

	/**
	 * The insert runs on its own task so posting the parsed result is not held up by the database
	 * write.
	 */
	private void saveData(final String newResponse, final String type) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(
				mContext);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						insertData(newResponse, type);
						return 0;
					}
				});
		asyncTask.execute(0);
	}

	/**
	 * Expects erron, nowPage, totalPage and data.forumlist: any erron other than "0" gives message
	 * 5, an empty list message 7, success message 4 with the PostsDataBean in obj and arg2 1 for
	 * fresh or 0 for cached data, and any exception message 8.
	 */
	@SuppressWarnings("unchecked")
	private void parseFocus(String newResponse, String type, Handler handler,
			boolean isNew) {
		Message msg;
		try {
			JSONObject newJsonObject = null;
			String newErron = "0";
			if (newResponse != null) {
				newJsonObject = new JSONObject(newResponse);
				newErron = newJsonObject.getString("erron");
			}
			msg = handler.obtainMessage();
			if (!"0".equals(newErron)) {// 服务器返回了异常
				msg.what = 5;
				handler.sendMessage(msg);
			} else {
				JSONObject newDataObject = null;
				if (newJsonObject != null && "0".equals(newErron)) {
					newDataObject = newJsonObject.getJSONObject("data");
				}
					PostsDataBean postsData = new PostsDataBean();
					// 设置分页数据
					PageInfo pageInfo = new PageInfo();
					pageInfo.setNowPage(newJsonObject.getString("nowPage"));
					pageInfo.setTotalPage(newJsonObject.getString("totalPage"));
					postsData.setPageinfo(pageInfo);

					// 放置帖子list
					List<Map<String, Object>> thlist;
					int nSize = 0;
					JSONArray newThreadlist = null;
					if (newDataObject != null) {
						// If forumlist is missing or not an array, nSize stays 0 and the result is
						// reported as an empty list through message 7.
						try {// 捕捉异常，防止非数组解析出错
							newThreadlist = newDataObject.getJSONArray("forumlist");
							nSize = newThreadlist.length();
						} catch (Exception e) {
							
						}
					}
					thlist = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < nSize; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						String threadlistStr = newThreadlist.getString(i);
						PostsBean pb = JsonUtil.parseJson2Object(
								threadlistStr, PostsBean.class);
						pb.setType(type);
						// isClick marks threads already stored locally under the web URL plus
						// tid=<tid>; a thread with tid 42 is looked up by the key ending in
						// tid=42.
						if (ForumDBService.queryData(mContext,
								TorvivexConfig.getWebUrl() + "tid=" + pb.getTid()) != null) {
							map.put("isClick", true);
						} else
							map.put("isClick", false);
						map.put("pb", pb);
						thlist.add(map);
					}
					if(thlist.size() < 1){
						handler.sendEmptyMessage(7);//无更多数据
					}else{
						// The focus list has no sub-forums, so an empty list is set to keep the
						// bean's shape.
						List<String> subforumlist = new ArrayList<String>();
						// 设置帖子list
						postsData.setForumlist(thlist);
						// 设置子版块信息
						postsData.setSubforumlist(subforumlist);
						msg.what = 4;
						msg.obj = postsData;
						msg.arg2=isNew?1:0;
						handler.sendMessage(msg);
					}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			msg = handler.obtainMessage();
			msg.what = 8;
			msg.sendToTarget();
		}
	}

	/**
	 * order carries the type such as hot; page size is fixed at 20 and the stored token goes with
	 * every request.
	 */
	private String getNewData(final String order, final String page) {
		String url = TorvivexConfig.getReqPath("focusListPath");
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("order", order);
		postParams.put("page", page);
		postParams.put("pagesize", "20");
		postParams.put("token", SharedPreUtil.getToken(mContext));
		return HttpDataUtil.postData(mContext, url, postParams);
	}

	/**
	 * Returns the cached JSON for the type, or null when no row exists.
	 */
	private String getDataFromDB(String type) {
		CacheBean cBean = (CacheBean) ForumDBService.queryData(mContext, FOCUS_THREAD + type);
		if (cBean != null) {
			return cBean.getJsonData();
		}
		return null;
	}

	/**
	 * Cache id and type are both focus_thread plus the order type, with the current time in
	 * milliseconds as cache time.
	 */
	private void insertData(String response, String type) {
		String time = String.valueOf(System.currentTimeMillis());
		CacheBean cBean = new CacheBean();
		cBean.setCid(FOCUS_THREAD + type);
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType(FOCUS_THREAD + type);
		ForumDBService.insertData(mContext, cBean);
	}

}
