/*
 * Loads the discovery page's data from three configured endpoints, parses the JSON on background
 * tasks and reports each part to the caller's Handler as Message codes. initData first replays the
 * home-page JSON cached in the database, then posts to the network, caches the fresh reply through
 * saveData and insertData under a fixed cache id, and parses it again with dealsPlazeData, so the
 * handler can receive the same message kinds twice. requestReadData fetches only the feed, and
 * requestLifeData fetches only the plate list. Plate lists are flattened by newDealsPlateList into
 * parallel group and child lists held in DealsPlateList.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PlateBean;
import com.torvivex.client.bean.PlateChildBean;
import com.torvivex.client.bean.ResourceBean;
import com.torvivex.client.bean.ResourceDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现数据业务类
 */
public class PlazaService {
	/**
	 * Used for package info, the HTTP posts and the database cache; it is kept for the whole life
	 * of the service.
	 */
	private Context mContext;
	/**
	 * FEED, PLAZA and RESOURCE are the three top-level keys of a reply; dealsPlazeData reads all
	 * three and saveData caches a reply only when all three are present.
	 */
	private final String FEED = "feed";
	private final String PLAZA = "plaze";
	private final String RESOURCE = "resource";
	/**
	 * Used both as the cache row id and as its type, so lookups and inserts go through this one
	 * key.
	 */
	private final String PLAZA_CENTER_CACHE = "flazacentercache";

	public PlazaService(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取发现页面首页接口的路径
	 * 
	 * @return
	 */
	private String getUrl() {
		return TorvivexConfig.getTorvivexPath("plazaPath");
	}

	/**
	 * 获取发现页面推荐页面接口的路径
	 * 
	 * @return
	 */
	private String getReadUrl() {
		return TorvivexConfig.getTorvivexPath("getRead");
	}

	/**
	 * 获取发现页面生活接口的路径
	 * 
	 * @return
	 */
	private String getLifeUrl() {
		return TorvivexConfig.getTorvivexPath("getLife");
	}

	/**
	 * 加载数据并解析
	 *
	 * @param handler
	 */
	public void initData(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				// 1.从数据库取出数据
				// 2.从网络获取数据
				// 3.保存首页数据
				String cacheJsonStr = getCacheDataFromDB();
				// Cached data is shown before the network call so the page has content early; a
				// JSON error in stale cache is only printed, so the network load still goes on.
				if (cacheJsonStr != null) {
					try {
						dealsPlazeData(handler, cacheJsonStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The installed app's versionCode is sent as a string with uid, aid and the fixed
				// plat value, the same four parameters used by the other two requests.
				int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				String url = getUrl();
				LogUtil.d("API", url);
				Map<String, String> params_pairs = new HashMap<String, String>();
				params_pairs.put("uid", TorvivexConfig.getUid());
				params_pairs.put("aid", TorvivexConfig.getAid());
				params_pairs.put("plat", "apk");
				params_pairs.put("versionCode", String.valueOf(versionCode));
				// Only a non-null reply is cached; the cache is written by a separate task, so it
				// may finish after the handler has received the parsed data.
				String jsonStr = HttpDataUtil.postData(mContext, url, (HashMap<String, String>) params_pairs);
				if (jsonStr != null) {
					saveData(jsonStr);
				}
				// This is called even for a null reply, in which case dealsPlazeData sends message
				// 2 instead of parsing.
				return dealsPlazeData(handler, jsonStr);
			}
		});
		// The argument 0 is not read by the callback.
		asyncTask.execute(0);
	}

	/**
	 * 加载数据并解析
	 *
	 * @param handler
	 */
	public void requestReadData(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				String url = getReadUrl();
				LogUtil.d("API", url);
				Map<String, String> params_pairs = new HashMap<String, String>();
				params_pairs.put("uid", TorvivexConfig.getUid());
				params_pairs.put("aid", TorvivexConfig.getAid());
				params_pairs.put("plat", "apk");
				params_pairs.put("versionCode", String.valueOf(versionCode));
				String jsonStr = HttpDataUtil.postData(mContext, url, (HashMap<String, String>) params_pairs);

				if (jsonStr != null) {
					// getString throws JSONException when the feed key is absent; the exception
					// leaves call, so no message is sent in that case.
					JSONObject jsonObject = new JSONObject(jsonStr);
					System.out.println("-------------- response = " + jsonObject);
					String feed = jsonObject.getString(FEED);
					Message msg = handler.obtainMessage();
					// 262 with the raw feed string is the same code dealsPlazeData uses, so one
					// handler case serves both requests.
					msg.what = 262;
					msg.obj = feed;
					msg.sendToTarget();
					// 处理并发送推荐数据到前台
				} else {
					// 258 reports a null reply.
					handler.sendEmptyMessage(258);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 加载数据并解析
	 *
	 * @param handler
	 */
	public void requestLifeData(final Handler handler) {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				String url = getLifeUrl();
				LogUtil.d("API", url);
				Map<String, String> params_pairs = new HashMap<String, String>();
				params_pairs.put("uid", TorvivexConfig.getUid());
				params_pairs.put("aid", TorvivexConfig.getAid());
				params_pairs.put("plat", "apk");
				params_pairs.put("versionCode", String.valueOf(versionCode));
				String jsonStr = HttpDataUtil.postData(mContext, url, (HashMap<String, String>) params_pairs);
				if (jsonStr != null) {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String resource = jsonObject.getString(PLAZA);
					// An empty plate string sends 260; a non-empty one is parsed element by
					// element into PlateBean objects and sent as 261 with a DealsPlateList.
					if (resource != null && resource.length() > 0) {
						JSONArray jsonArray = new JSONArray(resource);
						ArrayList<PlateBean> plateList = new ArrayList<PlateBean>();

						for (int i = 0, len = jsonArray.length(); i < len; i++) {
							Object json = jsonArray.get(i);
							PlateBean plate = JsonUtil.parseJson2Object(json.toString(), PlateBean.class);
							plateList.add(plate);
						}
						Message msg = handler.obtainMessage();
						msg.what = 261;
						msg.obj = newDealsPlateList(plateList);
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(260);
					}
				} else {
					handler.sendEmptyMessage(258);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 处理和发送发现数据到相应页面
	 * 
	 * @param handler
	 * @param jsonStr
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	private int dealsPlazeData(final Handler handler, String jsonStr) throws JSONException {
		Message msg = null;
		// Message 2 means no data at all; nothing else is sent in this case.
		if (jsonStr == null) {
			handler.sendEmptyMessage(2);
		} else {
			// All three keys are read before any message is sent, so a reply missing any of them
			// throws JSONException and the handler gets nothing from this call.
			JSONObject jsonObject = new JSONObject(jsonStr);
			String resource = jsonObject.getString(PLAZA);
			String feed = jsonObject.getString(FEED);
			String dataList = jsonObject.getString(RESOURCE);
			if (feed != null) {
				// 发送连载广告到前台
				msg = handler.obtainMessage();
				msg.what = 262;
				msg.obj = feed;
				handler.sendMessage(msg);
			}

			// An empty or literal "null" resource string sends 264 instead of 263.
			if (dataList != null && !"".equals(dataList) && !"null".equals(dataList)) {
				JSONArray jsonArray = new JSONArray(dataList);
				List<ResourceDataBean> list = new ArrayList<ResourceDataBean>();
				ResourceBean resourceBean = new ResourceBean();
				// Each outer element is a group with a category and a list; a group whose list is
				// empty adds nothing, but groupId still uses the outer index, so ids can skip.
				// Example: groups {A, 2 items} and {"0", 1 item} give header A (group 0), two
				// items of group 0, then one item of group 1 with no header, four rows in all.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					JSONArray jsonArrays = object.getJSONArray("list");
					if (jsonArrays.length() > 0) {
						String category = object.getString("category");
						// Category "0" gets no header row, yet its items still carry category "0".
						if (!"0".equals(category)) {
							ResourceDataBean itemresourcebean = new ResourceDataBean();
							itemresourcebean.setIsCategory(true);
							itemresourcebean.setCategory(category);
							itemresourcebean.setGroupId(i);
							list.add(itemresourcebean);
						}
						for (int j = 0; j < jsonArrays.length(); j++) {
							// Each list entry is read as a string and mapped to ResourceDataBean
							// by JsonUtil.
							Object json = jsonArrays.getString(j);
							ResourceDataBean resourceDataBean = JsonUtil.parseJson2Object(
									json.toString(), ResourceDataBean.class);
							resourceDataBean.setCategory(category);
							resourceDataBean.setGroupId(i);
							resourceDataBean.setIsCategory(false);
							list.add(resourceDataBean);
						}
					}
				}
				resourceBean.setResource(list);
				// 发送资源管理到页面
				msg = handler.obtainMessage();
				msg.what = 263;
				msg.obj = resourceBean;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(264);
			}
			// Plates are sent last as 261; unlike requestLifeData, an empty plate string sends no
			// message here.
			if (resource != null && resource.length() > 0) {
				JSONArray jsonArray = new JSONArray(resource);
				ArrayList<PlateBean> plateList = new ArrayList<PlateBean>();
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					Object json = jsonArray.get(i);
					PlateBean plate = JsonUtil.parseJson2Object(json.toString(), PlateBean.class);
					plateList.add(plate);
				}
				msg = handler.obtainMessage();
				msg.what = 261;
				msg.obj = newDealsPlateList(plateList);
				handler.sendMessage(msg);
			}

		}
		// The return value is always 0.
		return 0;
	}

	/**
	 * 根据信息列表生成需要的信息对象。
	 * 
	 * @param aList
	 * @return
	 */
	private DealsPlateList newDealsPlateList(ArrayList<PlateBean> aList) {
		// groups and childs are filled in step, one child list per plate even when getChilds is
		// null, so index i of both lists refers to the same plate. Example: two plates, the first
		// with three children and the second with none, give two group maps and childs of sizes 3
		// and 0.
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
		PlateBean p;
		for (int i = 0, len = aList.size(); i < len; i++) {
			p = aList.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", p.getId());
			map.put("parentid", p.getParentid());
			map.put("name", p.getName());
			groups.add(map);

			List<PlateChildBean> pcbList = p.getChilds();
			List<Map<String, String>> childList = new ArrayList<Map<String, String>>();
			int chidSize = pcbList != null ? pcbList.size() : 0;
			PlateChildBean pcb;
			for (int j = 0; j < chidSize; j++) {

				pcb = pcbList.get(j);
				Map<String, String> childsMap = new HashMap<String, String>();
				childsMap.put("id", pcb.getId());
				childsMap.put("parentid", pcb.getParentid());
				childsMap.put("name", pcb.getName());
				childsMap.put("image", pcb.getImage());
				childsMap.put("desc", pcb.getDesc());

				childList.add(childsMap);
			}
			childs.add(childList);
		}
		return new DealsPlateList(groups, childs);

	}

	/**
	 * Holds the references passed in without copying; being an inner class, each instance also
	 * refers to its PlazaService.
	 */
	public class DealsPlateList {
		private List<Map<String, String>> groups;
		private List<List<Map<String, String>>> childs;

		public DealsPlateList(List<Map<String, String>> groups, List<List<Map<String, String>>> childs) {
			this.groups = groups;
			this.childs = childs;
		}

		public List<Map<String, String>> getGroups() {
			return groups;
		}

		public void setGroups(List<Map<String, String>> groups) {
			this.groups = groups;
		}

		public List<List<Map<String, String>>> getChilds() {
			return childs;
		}

		public void setChilds(List<List<Map<String, String>>> childs) {
			this.childs = childs;
		}

	}

	/**
	 * 从数据库获取缓存的Json数据
	 * 
	 * @return
	 */
	public String getCacheDataFromDB() {
		String jsonData = null;
		// 根据缓存id检查数据库是否有该数据
		CacheBean cBean = (CacheBean) ForumDBService.queryData(mContext, PLAZA_CENTER_CACHE);
		if (cBean != null) {
			jsonData = cBean.getJsonData();
		}
		return jsonData;
	}

	/**
	 * 保存缓存数据
	 * 
	 * @param jsonData
	 */
	public void saveData(final String jsonData) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {

				// The three getString calls only test that the keys exist; a missing key throws
				// JSONException, which is caught here, so an incomplete reply is never cached.
				try {
					// 只有包含全部字段的数据才保存
					JSONObject jsonObject = new JSONObject(jsonData);
					jsonObject.getString(PLAZA);
					jsonObject.getString(FEED);
					jsonObject.getString(RESOURCE);
					insertData(jsonData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 增加数据
	 */
	public void insertData(String jsonData) {
		// The cache time is the current epoch milliseconds stored as a string.
		String cacheTime = String.valueOf(System.currentTimeMillis());
		// 将数据保存到数据库
		CacheBean cBean = new CacheBean();
		cBean.setCid(PLAZA_CENTER_CACHE);
		cBean.setJsonData(jsonData);
		cBean.setCacheTime(cacheTime);
		cBean.setType(PLAZA_CENTER_CACHE);
		ForumDBService.insertData(mContext, cBean);
	}

}
