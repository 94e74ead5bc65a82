/*
 * Loads pages of a picture list either from the network or from a local database cache and posts
 * the result to a Handler. A single shared instance needs initService to set the Context before
 * use. getNewData posts the request, parses the reply and caches each page through insertData,
 * which also records the fetch time per id. getDataFromDB reads a cached page and falls back to
 * the network when none is found. getData uses the recorded time to choose between the two and
 * drops results whose actionId no longer matches SquareImgListView.actionId.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.SquarePicListBean;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TimeUtil;
import com.torvivex.client.view.SquareImgListView;

import java.util.HashMap;
import java.util.List;

public class SquareImgListService {

	private Context mContext;

	/**
	 * Eager singleton: all callers share one mContext, and the latest initService call wins.
	 */
	private static final SquareImgListService instance = new SquareImgListService();

	private SquareImgListService() {

	}

	public static SquareImgListService getInstance() {
		return instance;
	}

	public void initService(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取数据
	 * 
	 * @param handler
	 * @param page
	 *            分页
	 * @param actionId
	 *            动作ID，在一系列动作中，只处理最后一次的响应
	 * @param isRefresh
	 *            根据距离上次刷新的时间，确定是否掉接口获取数据
	 */
	public void getData(final Handler handler, final String imgId,
			final Integer page, final int actionId, final boolean isRefresh) {
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> t,
					Integer[] param) throws Exception {
				SquarePicListBean itemListData = null;
				// isRefresh forces the network. Otherwise a stored time for imgId that
				// TimeUtil.isToday accepts reads from the cache, and an empty or older time goes
				// to the network.
				if (isRefresh) {
					itemListData = getNewData(imgId, page);
				} else {
					String lastUpdateTime = SharedPreUtil
							.getSetUpInfo(mContext,
									imgId);
					if (!"".equals(lastUpdateTime)) {
						boolean isToday = TimeUtil
								.isToday(lastUpdateTime);
						if (isToday) {
							itemListData = getDataFromDB(imgId, page);
						} else {
							itemListData = getNewData(imgId, page);
						}
					} else {
						itemListData = getNewData(imgId, page);
					}
				}
				Message msg = handler.obtainMessage();
				// A null bean, or one whose toString is empty or "null", sends 5. Otherwise 4 is
				// sent with the bean.
				if (itemListData == null || "".equals(itemListData.toString())
						|| "null".equals(itemListData.toString())) {
					msg.what = 5;
				} else {
					msg.what = 4;
					msg.obj = itemListData;
				}
				// actionId is compared when the task finishes. If the view's actionId has moved
				// on, for example request 3 finishing after 4 was started, the result is dropped
				// and no message at all is sent.
				if (actionId == getActionId()) {
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		task.execute(0);
	}

	public int getActionId() {
		return SquareImgListView.actionId;
	}

	/**
	 * 获取新的数据(调用接口)
	 * 
	 * @param id
	 * @param page
	 * @return
	 */
	public SquarePicListBean getNewData(final String id, final Integer page) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		// Site url, uid and aid come from TorvivexConfig; id and the page number p come from the
		// caller.
		postParams.put("url", TorvivexConfig.getWebUrl());
		postParams.put("uid",
				TorvivexConfig.getUid());
		postParams.put("aid",
				TorvivexConfig.getAid());
		postParams.put("id", id);
		postParams.put("p", String.valueOf(page));
		String path = TorvivexConfig.getTorvivexPath("getPicList");
		String data = HttpDataUtil.postData(mContext, path, postParams);
		SquarePicListBean itemListData = null;
		// A body is parsed and cached only when it is non-null, non-empty and not "null";
		// otherwise null is returned and nothing is stored.
		if (data != null && !"".equals(data.toString())
				&& !"null".equals(data.toString())) {
			itemListData = JsonUtil.parseJson2Object(data,
					SquarePicListBean.class);
			// For page 1, ControlTableCount is called with 0 and the id before the new page is
			// inserted.
			if (page == 1) {
				TorvivexDBService.ControlTableCount(mContext, 0,
						new String[] { id });
			}
			insertData(data, id, page);
		}
		return itemListData;
	}

	/**
	 * 获取本地数据库中的数据
	 * 
	 * @param id
	 * @param page
	 * @return
	 */
	public SquarePicListBean getDataFromDB(String id, int page) {
		// The cache index is page - 1, so page 1 asks for index 0. Rows are ordered by cacheTime
		// ascending and the first row returned is parsed. An empty result falls back to
		// getNewData, which also writes the cache.
		int cacheNumber = page - 1;
		SquarePicListBean itemListData = null;
		List<String> jsons = TorvivexDBService.queryTableData(mContext,
				new String[] { id }, cacheNumber, "cacheTime asc");
		if (jsons == null || jsons.size() < 1) {
			itemListData = getNewData(id, page);
		} else {
			itemListData = JsonUtil.parseJson2Object(jsons.get(0),
					SquarePicListBean.class);
		}
		return itemListData;
	}

	/**
	 * 插入数据
	 * 
	 * @param jsonStr
	 * @param id
	 * @param page
	 */
	public void insertData(String jsonStr, String id, int page) {
		// The same millisecond time is stored in SharedPreUtil under id and on the cache row.
		// getData later reads this value for TimeUtil.isToday, so fetching any page refreshes
		// freshness for the whole id. cid joins id and page as strings, so id "7" and page 2 give
		// "72".
		String saveTime = String.valueOf(System.currentTimeMillis());
		SharedPreUtil.saveSetUpInfo(mContext, id, saveTime);
		CacheBean cBean = new CacheBean();
		cBean.setCid(id + page);
		cBean.setJsonData(jsonStr);
		cBean.setCacheTime(saveTime);
		cBean.setType(id);
		TorvivexDBService.insertData(mContext, cBean);
	}
}
