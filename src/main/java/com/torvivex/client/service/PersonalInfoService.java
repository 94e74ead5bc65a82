/*
 * Loads the signed-in user's profile from the local cache or from the server, and reports the
 * outcome to the caller's Handler as message codes. initData only reads the cached row with id
 * "user_info". getData posts uid and token to the configured user-info path. On success, getData
 * writes the returned data back under the same "user_info" key through saveUserData, so a later
 * initData sees the latest fetched profile. Each method wraps its work in a callback registered on
 * an AsyncTaskWithHandler and starts it with execute(0).
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.UserBean;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PersonalInfoService {  
	
	public PersonalInfoService() {
		super();
	}
	
	public void initData(final Handler handler,final Context mContext) {
    	
    	final AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
    	asyncTask.registerCallback(new UserTask.TaskCallback<Integer,Void,Integer>() {
			public Integer call(UserTask<Integer,Void,Integer> task, Integer[] params) throws Exception {
			    Message msg = null;
			    
				msg = handler.obtainMessage();

		    	// A cached row yields 4100 with the parsed UserBean, and no row yields 4099. If
		    	// the row exists but parsing returns null, no message is sent at all.
		    	CacheBean cBean = (CacheBean) TorvivexDBService.queryData(mContext, "user_info");
		    	if (null != cBean) {
		    		String data = cBean.getJsonData();
		    		
		    		UserBean user = JsonUtil.parseJson2Object(data, UserBean.class);
	    			if(user != null) {
    					msg.what = 4100;
	    				msg.obj = user;
	    				handler.sendMessage(msg);
	    			}
		    	} else {
					handler.sendEmptyMessage(4099);
		    	}
		    	
		    	return 0;
			}
		});
    	asyncTask.execute(0);
    }

    public void getData(final Handler handler, final Context mContext, final String uid) {
    	
    	final AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
    	asyncTask.registerCallback(new UserTask.TaskCallback<Integer,Void,Integer>() {
			public Integer call(UserTask<Integer,Void,Integer> task, Integer[] params) throws Exception {
			    Message msg = null;
			    
				msg = handler.obtainMessage();

		    	String urlPath = TorvivexConfig.getReqPath("userInfoPath");
		    	HashMap<String, String> postParams = new HashMap<String, String>();
		    	postParams.put("uid", uid);
		    	postParams.put("token", SharedPreUtil.getToken(mContext));

				String response = HttpDataUtil.postData(mContext,urlPath ,postParams);

				// Codes sent: 5 for a null, empty or literal "null" body; 4 with the UserBean when
				// erron is "0"; 7 with the server's msg text otherwise; 6 when JSON parsing or
				// caching throws.
				if (response == null || "".equals(response) || "null".equals(response)) {
					handler.sendEmptyMessage(5);
				} else {
					try {
						JSONObject resJsonObject = new JSONObject(response);
						String erron = resJsonObject.getString("erron");
						if ("0".equals(erron)) {
							String strData = resJsonObject.getString("data");
							UserBean userBean = JsonUtil.parseJson2Object(strData, UserBean.class);
							
							// Caching happens before the success message, so an exception here is
							// reported as 6 instead of 4.
							saveUserData(mContext, strData);
							
					    	msg.what = 4;
							msg.obj = userBean;
					    	handler.sendMessage(msg);
						} else {
					    	msg.what = 7;
							msg.obj = resJsonObject.getString("msg");
					    	handler.sendMessage(msg);
						} 
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(6);
					}
				}
		    	
		    	return 0;
			}
		});
    	asyncTask.execute(0);
    }
    
    private void saveUserData(Context mContext, String response) {
		String time = String.valueOf(System.currentTimeMillis());
    	CacheBean cBean = new CacheBean();
		cBean.setCid("user_info");
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType("user_info");
		
		TorvivexDBService.insertData(mContext, cBean);
	}
}
