/*
 * Turns the text of a QQ login result page into a logged-in session. getLoginState cuts the JSON
 * out of the page text. On erron "0" it stores the token, the user name with an empty password,
 * the raw user info as a cache row and the avatar URL, then sends 4. Other outcomes send 5, 6 or
 * 7.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;

import org.json.JSONObject;

/**
 * QQ登录：QqLoginActivity把qqLoginPath回调页的文字交给本类，文字里是和登录接口一样的JSON。
 * 4 登录成功，5 页面没有内容，6 服务器错误信息（String），7 解析失败
 */
public class QqLoginService {

	private Context mContext;

	public QqLoginService(Context context) {
		this.mContext = context;
	}

	public void getLoginState(final Handler handler, final String pageText) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				// Blank or whitespace-only text is rejected before any parsing.
				if (pageText == null || "".equals(pageText.trim())) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				try {
					// 页面文字可能带有标题等，只取其中的JSON
					String response = pageText.substring(pageText.indexOf("{"), pageText.lastIndexOf("}") + 1);
					JSONObject resJsonObject = new JSONObject(response);
					if ("0".equals(resJsonObject.getString("erron"))) {
						// The token is saved before "data" is read. A reply that has a token but
						// lacks "data", "userName" or "avtUrl" therefore leaves the token stored
						// while 7 is sent.
						SharedPreUtil.saveToken(mContext, resJsonObject.getString("token"));
						JSONObject userinfo = resJsonObject.getJSONObject("data");
						// QQ登录没有密码，只保存用户名
						LoginData loginData = new LoginData();
						loginData.setUsername(userinfo.getString("userName"));
						loginData.setPassword("");
						SharedPreUtil.saveLoginInfo(mContext, loginData);
						saveUserData(userinfo.toString());
						SharedPreUtil.saveSetUpInfo(mContext, "userinfo_avtUrl", userinfo.getString("avtUrl"));
						handler.sendEmptyMessage(4);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 6;
						msg.obj = resJsonObject.getString("msg");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(7);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 保存用户信息（同LoginService）
	 */
	private void saveUserData(String response) {
		// Both cid and type are "user_info". The cache time is the current epoch milliseconds as a
		// decimal string.
		CacheBean cBean = new CacheBean();
		cBean.setCid("user_info");
		cBean.setJsonData(response);
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("user_info");
		TorvivexDBService.insertData(mContext, cBean);
	}
}
