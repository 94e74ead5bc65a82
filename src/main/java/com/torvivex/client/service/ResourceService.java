/*
 * Loads the resource list from the platform endpoint, flattens its categories into one list of
 * ResourceDataBean rows for a grouped list, and sends it to a Handler. UpdataDownloads separately
 * reports a download and waits for no result. Requests are identified by the configured uid and
 * aid rather than a user token. getResource also sends the installed version code with plat "apk".
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.ResourceBean;
import com.torvivex.client.bean.ResourceDataBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资源：4 资源列表（ResourceBean），2 无响应，260 没有资源
 */
public class ResourceService {

	private Context mContext;

	public ResourceService(Context context) {
		this.mContext = context;
	}

	/**
	 * @param isRefresh 资源列表每次都从接口取（ResView传true）
	 */
	public void getResource(final Handler handler, boolean isRefresh) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				// The installed versionCode is read from PackageManager on each call.
				int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("plat", "apk");
				postParams.put("versionCode", String.valueOf(versionCode));
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getTorvivexPath("resourcePath"), postParams);
				if (response == null) {
					handler.sendEmptyMessage(2);
					return 0;
				}
				// 与PlazaService的resource一样：分类"0"不加标题行，其余分类先加一行标题，groupId为分类在数组中的下标
				JSONArray jsonArray = new JSONObject(response).getJSONArray("resource");
				List<ResourceDataBean> list = new ArrayList<ResourceDataBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					JSONArray items = object.getJSONArray("list");
					// A category with an empty list gets neither header nor rows, but its index is
					// still counted, so groupIds can skip numbers. Example: entries [{"0",[a,b]},
					// {"X",[]}, {"Y",[c]}] give rows a(0), b(0), header Y(2), c(2).
					if (items.length() < 1) {
						continue;
					}
					String category = object.getString("category");
					if (!"0".equals(category)) {
						ResourceDataBean categoryBean = new ResourceDataBean();
						categoryBean.setIsCategory(true);
						categoryBean.setCategory(category);
						categoryBean.setGroupId(i);
						list.add(categoryBean);
					}
					for (int j = 0; j < items.length(); j++) {
						ResourceDataBean resourceDataBean = JsonUtil.parseJson2Object(
								items.getString(j), ResourceDataBean.class);
						resourceDataBean.setCategory(category);
						resourceDataBean.setGroupId(i);
						// Item rows are set explicitly to non-category, whatever the parsed JSON
						// held.
						resourceDataBean.setIsCategory(false);
						list.add(resourceDataBean);
					}
				}
				// Reached when the array was empty or every category list in it was empty.
				if (list.size() < 1) {
					handler.sendEmptyMessage(260);
					return 0;
				}
				ResourceBean resourceBean = new ResourceBean();
				resourceBean.setResource(list);
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = resourceBean;
				handler.sendMessage(msg);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 下载数加一（不处理返回）
	 */
	public void UpdataDownloads(final String id) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("id", id);
				// The reply is discarded, so callers never learn whether the count was updated.
				HttpDataUtil.postData(mContext, TorvivexConfig.getTorvivexPath("resDownloadPath"), postParams);
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
