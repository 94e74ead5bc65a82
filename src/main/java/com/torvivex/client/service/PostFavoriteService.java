/*
 * Sends favourite and unfavourite requests for threads and forums and reports each result to a
 * Handler. The three public methods differ only in the endpoint key, the one form field posted
 * beside the token, and the four message codes passed to postData. Being a singleton, it keeps one
 * Context for every caller, so the latest initService call decides the Context all later requests
 * use.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 收藏帖子、收藏板块、取消收藏。initService须先于各请求调用。
 * 收藏：4 成功（String），5 无响应，6 解析出错，7 服务器错误信息（String）；
 * 取消收藏：4100 成功（String），4101 无响应，4102 解析出错，4103 服务器错误信息（String）；
 * 登录失效时都发16
 */
public class PostFavoriteService {

	private static final PostFavoriteService instance = new PostFavoriteService();
	private Context mContext;

	private PostFavoriteService() {

	}

	public static PostFavoriteService getInstance() {
		return instance;
	}

	public void initService(Context context) {
		this.mContext = context;
	}

	/**
	 * 收藏帖子
	 */
	public void postFavoriteThread(Handler handler, String tid) {
		postData(handler, "favThreadPath", "tid", tid, new int[] { 4, 5, 6, 7 });
	}

	/**
	 * 收藏板块
	 */
	public void postFavoriteForum(Handler handler, String fid) {
		postData(handler, "favForumPath", "fid", fid, new int[] { 4, 5, 6, 7 });
	}

	/**
	 * 取消收藏，多个收藏id用逗号连接
	 */
	public void postDeleteFavorite(Handler handler, List<String> favids) {
		// Joins ids in list order: ["3","8","15"] becomes "3,8,15". An empty list posts an empty
		// favid value.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < favids.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(favids.get(i));
		}
		postData(handler, "delFavPath", "favid", sb.toString(), new int[] { 4100, 4101, 4102, 4103 });
	}

	/**
	 * @param codes 依次为 成功、无响应、解析出错、服务器错误信息 的消息码
	 */
	private void postData(final Handler handler, final String pathKey, final String name, final String value,
			final int[] codes) {
		// codes is read only by index, up to index 3, so each caller must pass at least four
		// codes. The expired-session code 16 is fixed and does not come from codes.
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(mContext));
				postParams.put(name, value);
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getReqPath(pathKey), postParams);
				if (response == null) {
					handler.sendEmptyMessage(codes[1]);
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					if ("0".equals(erron)) {
						msg.what = codes[0];
						msg.obj = resJsonObject.getString("msg");
					} else if ("000013".equals(erron) || "00006".equals(erron)) {
						// The token is cleared and 16 is sent with no obj, so the handler cannot
						// rely on msg.obj for this code.
						SharedPreUtil.clearToken(mContext);
						msg.what = 16;
					} else {
						msg.what = codes[3];
						msg.obj = resJsonObject.getString("msg");
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(codes[2]);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
