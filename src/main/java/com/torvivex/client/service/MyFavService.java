/*
 * Loads one page of the user's favorites on a background task and reports the outcome to the given
 * Handler as message codes. A stored token is required; the JSON reply becomes a FavDataBean with
 * page info, or is mapped to an error code.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.FavDataBean;
import com.torvivex.client.bean.FavsBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavService {

	private Context mContext;
	
	public MyFavService(Context context){
		mContext = context;
	}
	
	/**
	 * Page size is fixed at 20 and urlPath comes from the caller. Codes sent: 16 for no token or
	 * server code 000013/00006, 5 for a null response, 7 for an empty list, 4 with data, 8 with
	 * the server's msg, 6 on parse failure.
	 */
	public void getFav(final Handler mHandler, final String page, final String urlPath){
		
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, mHandler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params)
					throws Exception {
				String response = null;
				Message msg = mHandler.obtainMessage();
				String token = SharedPreUtil.getToken(mContext);
				// Stops before any request when the stored token is empty.
				if("".equals(token)){
					msg.what = 16;
					mHandler.sendMessage(msg);
					return 0;
				}
				
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", token);
				postParams.put("page", page);
				postParams.put("pagesize", "20");
				
				response = HttpDataUtil.postData(mContext, urlPath, postParams);
				
				if(response == null){
					mHandler.sendEmptyMessage(5);
					return 0;
				}
				try{
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					if("0".equals(erron)){
						// data is read as a string and parsed again as an object, and favoriteList
						// is read the same way as an array.
						JSONObject data = new JSONObject(resJsonObject.getString("data"));
						JSONArray favoriteList = new JSONArray(data.getString("favoriteList"));
						if(favoriteList.length()<1){
							mHandler.sendEmptyMessage(7);
							return 0;
						}
						
						List<FavsBean> favsBeans = new ArrayList<FavsBean>();
						for(int i = 0 ; i < favoriteList.length(); i++){
							FavsBean favsBean = JsonUtil.parseJson2Object(favoriteList.getString(i), FavsBean.class);
							favsBeans.add(favsBean);
						}
						FavDataBean myThreadDataBean = new FavDataBean();
						myThreadDataBean.setData(favsBeans);
						
						PageInfo pageInfo = new PageInfo();
						// Page numbers come from the top level of the reply, not from data.
						pageInfo.setNowPage(resJsonObject.getString("nowPage"));
						pageInfo.setTotalPage(resJsonObject.getString("totalPage"));
						
						myThreadDataBean.setPageInfo(pageInfo);
						msg.what = 4;
						msg.obj = myThreadDataBean;
						mHandler.sendMessage(msg);
					}else if ("000013".equals(erron) || "00006".equals(erron)){
						// These two server codes clear the stored token before reporting 16.
						SharedPreUtil.clearToken(mContext);
						msg.what = 16;
						mHandler.sendMessage(msg);
					} else {
						msg.what = 8;
						msg.obj = resJsonObject.getString("msg");
						mHandler.sendMessage(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
