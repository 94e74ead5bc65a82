/*
 * Logs a user in over HTTP on a background task and reports the outcome to a Handler. On erron "0"
 * it stores the token, the username and password, the avatar URL from data, and the raw data JSON
 * as a user_info cache row, then sends message 4. A server error sends message 5 with the server's
 * msg, no response sends 6 and a parse failure sends 7.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginService {

	private Context mContext;
	
	public LoginService(Context context){
		this.mContext=context;
	}
	
	/**
	 * 登录
	 */
	public void login(final Handler handler,final String username,final String password){
		AsyncTaskWithHandler asyncTask=new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				HashMap<String, String> hm=new HashMap<String, String>();
				hm.put("password",password);
				hm.put("username",username);
				String url=TorvivexConfig.getReqPath("loginPath");
				String response=HttpDataUtil.postData(mContext, url, hm);
				if(response==null){
					handler.sendEmptyMessage(6);
				}else {
					try {
						JSONObject resJsonObject=new JSONObject(response);
						String erron=resJsonObject.getString("erron");
						if("0".equals(erron)){
							// The token and credentials are saved before data is read, so if data
							// or avtUrl is missing they stay stored while the handler gets message
							// 7.
							String token=resJsonObject.getString("token");
							SharedPreUtil.saveToken(mContext, token);//保存用户token
							//保存用户信息
							LoginData loginData=new LoginData();
							loginData.setPassword(password);
							loginData.setUsername(username);
							SharedPreUtil.saveLoginInfo(mContext, loginData);//保存用户密码信息
							LoginService.this.saveUserData(resJsonObject.getString("data"));//保存用户信息到数据库
							
							JSONObject userinfo=new JSONObject(resJsonObject.getString("data"));
							SharedPreUtil.saveSetUpInfo(mContext, "userinfo_avtUrl", userinfo.getString("avtUrl"));
							handler.sendEmptyMessage(4);
						}else {
							Message msg=handler.obtainMessage();
							msg.what=5;
							msg.obj=resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(7);
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
	/**
	 * 保存用户信息 
	 */
	private void saveUserData(final String response){
		// Stored under the fixed id and type user_info, so every login writes under the same key
		// with the current time.
		String time=String.valueOf(System.currentTimeMillis());
		CacheBean cBean=new CacheBean();
		cBean.setCid("user_info");
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType("user_info");
		TorvivexDBService.insertData(mContext, cBean);
	}
}
