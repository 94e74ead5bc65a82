/*
 * Supplies the forum category tree and the user's favourite forums to the UI as a CatAndForumList
 * of group maps and per-group child maps, posted to a Handler. initData first posts any cached
 * tree from the local database, then fetches the tree over HTTP if online, while updateCache goes
 * straight to the network. getNewData parses the reply, saves its data part to the cache on a
 * separate task, converts it with transData and posts it. getFavForum fetches one page of
 * favourites, wraps them in a single group and reuses transData, so the UI gets the same shape for
 * both lists.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.HomeDataBean;
import com.torvivex.client.bean.HomeListBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskNoProgress;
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
 * 存储栏目数据（不是首页
 */
public class HomeService {

	private Context mContext;
	/**
	 * Serves both as the request path for the tree and as the cache id, so the request and its
	 * cached copy share one key.
	 */
	private String forumListTreePath;

	public HomeService(Context context) {
		mContext = context;
		forumListTreePath = TorvivexConfig.getReqPath("forumListTreePath");
	}

	/**
	 * 首页加载时
	 */
	public void initData(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				CacheBean cBean = (CacheBean) ForumDBService.queryData(
						mContext, forumListTreePath);// 数据库中数据
				// The cached tree is posted as message 4 only when its JSON is non-empty, not the
				// text "null", and holds at least one group; otherwise nothing is sent from the
				// cache.
				if (cBean != null) {// 读取缓存数据
					String response = cBean.getJsonData();
					if (response != null && !"".equals(response)
							&& !"null".equals(response)) {
						HomeDataBean homeDataBean = JsonUtil
								.parseJson2Object(response, HomeDataBean.class);
						List<HomeListBean> homeListBean = homeDataBean
								.getForumlist();
						if (homeListBean != null && homeListBean.size() > 0) {
							CatAndForumList catAndForumlsit = transData(homeListBean);
							Message msg2 = handler.obtainMessage();
							msg2.what = 4;
							msg2.obj = catAndForumlsit;
							handler.sendMessage(msg2);
						}
					}
				}
				// Runs even after a cached post, so the handler can receive message 4 twice; when
				// offline, message 2 follows any cached result.
				if (NetHelper.isNetworkAvailable(mContext)) {
					getNewData(handler);// 获得最新的
				} else {
					handler.sendEmptyMessage(2);// 客户端连接错误
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 手动更新缓存
	 */
	public void updateCache(final Handler handler) {
		// Skips the cache and makes no connectivity check, unlike initData; whatever the HTTP
		// helper returns is handled by getNewData.
		AsyncTaskNoProgress asyncTask = new AsyncTaskNoProgress(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				getNewData(handler);
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
	// 获取最新数据写入数据库中,并通过handler发送
	private void getNewData(final Handler handler) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("token", SharedPreUtil.getToken(mContext));
		String response = HttpDataUtil.postData(mContext, forumListTreePath,
				postParams);
		// A null response gives message 2; erron "0" gives message 4 with the tree, or 4104 when
		// it has no groups; other erron values give message 5 with the server's msg; any parse
		// failure gives message 6.
		if (response == null) {
			handler.sendEmptyMessage(2);
		} else {// 保存并解析json
			try {
				JSONObject resJsonObject = new JSONObject(response);
				String erron = resJsonObject.getString("erron");
				if ("0".equals(erron)) {// 服务器返回了正常的json
					HomeDataBean homeDataBean = JsonUtil
							.parseJson2Object(resJsonObject.getString("data"),
									HomeDataBean.class);// 解析数据
					// Only the data object is cached, the same text initData later parses straight
					// into HomeDataBean.
					saveData(resJsonObject.getString("data"));// 保存数据，异步
					List<HomeListBean> homeListBean = homeDataBean
							.getForumlist();
					CatAndForumList catAndForumlsit = transData(homeListBean);// 将请求来的数据转化为CatAndForumlsit对象类型
					if (catAndForumlsit != null) {
						if (catAndForumlsit.getGroups().size() < 1) {
							handler.sendEmptyMessage(4104);// 数据为空提示
						} else {
							Message msg2 = handler.obtainMessage();
							msg2.what = 4;
							msg2.obj = catAndForumlsit;
							handler.sendMessage(msg2);
						}

					}
				} else {// 服务器返回了异常
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.obj = resJsonObject.getString("msg");
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);

			}

		}
	}

	// 将请求来的数据转化为CatAndForumlsit对象类型
	private CatAndForumList transData(List<HomeListBean> homeList) {
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
		CatAndForumList catAndForumlsit = new CatAndForumList(groups, childs);
		// groups and childs stay index-aligned: group i's children sit at childs index i, and a
		// group without children gets an empty list instead of being skipped, so two groups where
		// only the second has three forums give child lists of sizes 0 and 3.
		for (int i = 0; i < homeList.size(); i++) {// 组的循环
			HomeListBean hBean = homeList.get(i);
			Map<String, String> group = new HashMap<String, String>();
			group.put("g", hBean.getTitle());
			group.put("urls", hBean.getUrls());
			groups.add(group);
			List<HomeChildren> chilList = hBean.getChildrens();
			List<Map<String, String>> childMapList = new ArrayList<Map<String, String>>();
			if (chilList != null && chilList.size() > 0) {
				for (int j = 0; j < chilList.size(); j++) {// 子视图循环
					HomeChildren chilBean = chilList.get(j);
					Map<String, String> childMap = new HashMap<String, String>();
					// Child maps use the keys title, urls, todayposts, imgurl and fid, while group
					// maps use g and urls.
					childMap.put("title", chilBean.getTitle());
					childMap.put("urls", chilBean.getUrls());
					childMap.put("todayposts", chilBean.getTodayposts());
					childMap.put("imgurl", chilBean.getImgurl());
					childMap.put("fid", chilBean.getFid());
					childMapList.add(childMap);
				}
			}
			childs.add(childMapList);
		}
		catAndForumlsit.setGroups(groups);
		catAndForumlsit.setChilds(childs);
		return catAndForumlsit;
	}

	// 开子线程异步保存数据
	private void saveData(final String response) {
		// The write runs on its own task so the parsed tree can be posted without waiting for the
		// database.
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(
				mContext);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						insertData(response, forumListTreePath);
						return 0;
					}
				});
		asyncTask.execute(0);
	}

	/**
	 * Cache row id is the tree request path and its type is home, with the current time in
	 * milliseconds as cache time.
	 */
	private void insertData(String response, String url) {
		CacheBean cBean = new CacheBean();
		cBean.setCid(url);
		cBean.setJsonData(response);
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("home");
		ForumDBService.insertData(mContext, cBean);
	}

	/**
	 * 获得已关注版块信息 
	 */
	public void getFavForum(final Handler mHandler, final String page) {
		// Outcomes: message 5 for no response, 7 for an empty page, 4 with one group of
		// favourites, 16 after clearing the token for erron 000013 or 00006, 8 with the server msg
		// for other errors, and 6 on any parse failure.
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				mHandler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String urlPath = TorvivexConfig.getReqPath("myFavForumPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(mContext));
				postParams.put("page", page);
				postParams.put("pagesize", "20");
				String response = HttpDataUtil.postData(mContext, urlPath,
						postParams);
				if (response == null) {
					mHandler.sendEmptyMessage(5);
				} else {
					Message msg = mHandler.obtainMessage();
					try {
						JSONObject resJsonObject = new JSONObject(response);
						String erron = resJsonObject.getString("erron");
						if ("0".equals(erron)) {
							// data and favoriteList arrive as strings that are parsed again as
							// JSON; each favourite needs fid, forumname and icon, and a missing
							// key ends in message 6.
							JSONObject data = new JSONObject(
									resJsonObject.getString("data"));
							JSONArray favoriteList = new JSONArray(
									data.getString("favoriteList"));
							if(favoriteList.length() < 1){
								mHandler.sendEmptyMessage(7);//无更多数据
								// Returning here keeps message 4 from following the empty-list
								// message.
								return 0;
							}
							HomeListBean homeListBean = new HomeListBean();
							homeListBean.setTitle("我收藏的版块");
							List<HomeChildren> childrens = new ArrayList<HomeChildren>();
							for (int i = 0; i < favoriteList.length(); i++) {
								JSONObject children = favoriteList
										.getJSONObject(i);
								HomeChildren homeChildren = new HomeChildren();
								homeChildren.setFid(children.getString("fid"));
								homeChildren.setTitle(children
										.getString("forumname"));
								homeChildren
										.setImgurl(children.getString("icon"));
								childrens.add(homeChildren);
							}
							homeListBean.setChildrens(childrens);
							List<HomeListBean> homeListBeans = new ArrayList<HomeListBean>();
							homeListBeans.add(homeListBean);
							// Passed through transData so favourites reach the UI in the same
							// group and child shape as the forum tree.
							CatAndForumList catAndForumlsit = transData(homeListBeans);
							msg.what = 4;
							msg.obj = catAndForumlsit;
							mHandler.sendMessage(msg);
						} else if ("000013".equals(erron)
								|| "00006".equals(erron)) {// 未登录过或token过期
							SharedPreUtil.clearToken(mContext);
							msg.what = 16;
							mHandler.sendMessage(msg);
						} else {
							msg.what = 8;
							msg.obj = resJsonObject.getString("msg");
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(6);
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
