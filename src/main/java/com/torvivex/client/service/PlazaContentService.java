/*
 * Fetches the detail of one plaza entry and records that the entry was opened. initData first
 * writes a read marker into ForumDBService keyed by the plaza list path plus the id;
 * PlazaListService looks up the same key to set each item's isRead flag. initData then posts the
 * request and sends the parsed PlazaContentBean or a failure code to the Handler. updateView is a
 * fire-and-forget post that needs no Handler. Both use the Context given to the constructor.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PlazaContentBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.LogUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PlazaContentService {
	
	private Context mContext;
	
	public PlazaContentService(Context c) {
		mContext = c;
	}
	
	private String getUrl() {
		return TorvivexConfig.getTorvivexPath("plazaContent");
	}
	
	public void initData(final Handler handler, final String id) {
    	
    	final AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
    	asyncTask.registerCallback(new UserTask.TaskCallback<Integer,Void,Integer>() {
			public Integer call(UserTask<Integer,Void,Integer> task, Integer[] params) throws Exception {
			    // mark this item as read, keyed by the list path plus its id
			    CacheBean cBean = new CacheBean();
				cBean.setCid(TorvivexConfig.getTorvivexPath("plazaListPath") + id);
				cBean.setJsonData("");
				cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
				cBean.setType("read_deals");
				
				// The marker is stored before the request, so the entry counts as read even when
				// the fetch then fails.
				ForumDBService.insertData(mContext, cBean);
	        	
		    	final String url = getUrl();
		    	
		    	System.out.println("Plaza url = " + url);
		    	LogUtil.d("API", url);
		    	
		    	HashMap<String, String> postParams = new HashMap<String, String>();
		    	postParams.put("url", url);
		    	postParams.put("uid", TorvivexConfig.getUid());
		    	postParams.put("aid", TorvivexConfig.getAid());
		    	postParams.put("id", id);
		    	// The saved token travels under the parameter name cookie, and the URL itself is
		    	// also sent as a parameter.
		    	postParams.put("cookie", SharedPreUtil.getToken(mContext));
		    	
				String response = HttpDataUtil.postData(mContext, url, postParams);
	        	
				// Every outcome puts the id in arg1, so id must parse as an int or Integer.valueOf
				// throws. Code 261 carries the bean, and 2 means no response or a blank data
				// field.
				if (response == null) {
					Message msg = handler.obtainMessage();
		        	msg.what = 2;
		        	msg.arg1 = Integer.valueOf(id).intValue();
		        	handler.sendMessage(msg);
				} else {
					JSONObject json = new JSONObject(response);
					// getString throws when the body has no data key, and that exception leaves
					// call without any message.
					String data = json.getString("data");
					if (data != null && data.trim().length() != 0) {
	        			PlazaContentBean contentBean = JsonUtil.parseJson2Object(data, PlazaContentBean.class);
	        			
	                	Message msg = handler.obtainMessage();
	                	msg.what = 261;
	        			msg.obj = contentBean;
	        			msg.arg1 = Integer.valueOf(id).intValue();
	                	handler.sendMessage(msg);
	        		} else {
	        			Message msg = handler.obtainMessage();
	                	msg.what = 2;
	                	msg.arg1 = Integer.valueOf(id).intValue();
	                	handler.sendMessage(msg);
	        		}
				}
		    	
		    	return 0;
			}
		});
    	asyncTask.execute(0);
    	
    }
	
	public void updateView(final String id) {
    	
    	final AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
    	asyncTask.registerCallback(new UserTask.TaskCallback<Integer,Void,Integer>() {
			public Integer call(UserTask<Integer,Void,Integer> task, Integer[] params) throws Exception {
	        	
		    	final String url = TorvivexConfig.getTorvivexPath("updateView");
		    	
		    	LogUtil.d("API", url);
		    	
		    	HashMap<String, String> postParams = new HashMap<String, String>();
		    	postParams.put("uid", TorvivexConfig.getUid());
		    	postParams.put("aid", TorvivexConfig.getAid());
		    	postParams.put("id", id);
		    	
				// The response is discarded; nothing reports success or failure of the view
				// update.
				HttpDataUtil.postData(mContext, url, postParams);
		    	
		    	return 0;
			}
		});
    	asyncTask.execute(0);
    }
	
}
