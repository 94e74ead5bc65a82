/*
 * Loads and searches the plaza list and reports results to a Handler. initData posts uid, aid and
 * id to the list path and parses the body into a PlazaListBean. It marks each item read or unread
 * by looking for a ForumDBService row keyed by that path plus the item id, the key
 * PlazaContentService writes when an entry is opened. search posts the same parameters plus a
 * keyword to a separate search path and forwards the parsed bean unchanged. Each request runs as a
 * callback on an AsyncTaskWithHandler started with execute(0).
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PlazaItemBean;
import com.torvivex.client.bean.PlazaListBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlazaListService {
	
	private Context mContext;
	
	public PlazaListService(Context c) {
		mContext = c;
	}
	
	private String getUrl() {
		return TorvivexConfig.getTorvivexPath("plazaListPath");
	}
	
	public void initData(final Handler handler,final String id) {
    	
    	final AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
    	asyncTask.registerCallback(new UserTask.TaskCallback<Integer,Void,Integer>() {
			public Integer call(UserTask<Integer,Void,Integer> task, Integer[] params) throws Exception {
			    	
			    	final String url = getUrl();
			    	
			    	LogUtil.d("API", url);
			    	
			    	HashMap<String, String> postParams = new HashMap<String, String>();
			    	postParams.put("uid", TorvivexConfig.getUid());
			    	postParams.put("aid", TorvivexConfig.getAid());
			    	postParams.put("id", id);
			    	
					String response = HttpDataUtil.postData(mContext, url, postParams);
					System.out.println("Plaza response = " + response);
					// Code 2 covers both a null response and a list that is null or empty; 261
					// carries the bean with read flags filled in.
					if (response == null) {
						handler.sendEmptyMessage(2);
			    	} else {
			    		 PlazaListBean plazaList = JsonUtil.parseJson2Object(response, PlazaListBean.class);
			        	 List<PlazaItemBean> pIlist = plazaList.getData();
			        	 if(pIlist == null || pIlist.size() < 1) {
			        		 handler.sendEmptyMessage(2);
			        	 } else {
			        		 // The flagged items are the same objects gathered into a new list
			        		 // that replaces the bean's data, keeping the server's order.
			        		 List<PlazaItemBean> pIBlist = new ArrayList<PlazaItemBean>();
			        		 for (int k = 0; k < pIlist.size(); k++) {
			        			 PlazaItemBean pItem = pIlist.get(k);
			        			 // an item counts as read if a cache entry exists for it
			        			 String cacheId = url + pItem.getId();
			        			 // For example, for an item with id 17 the key is the list path
			        			 // followed by 17, so opening entry 17 once in the detail view
			        			 // makes it show as read here.
			        			 if (ForumDBService.queryData(mContext, cacheId) != null) {
			        				 pItem.setIsRead(true);
			        			 } else {
			        				 pItem.setIsRead(false);
			        			 }
			        			 pIBlist.add(pItem);
			        		 }
			        		 plazaList.setData(pIBlist);
			        		 Message msg = handler.obtainMessage();
			                 msg.what = 261;
			                 msg.obj = plazaList;
			                 handler.sendMessage(msg);
			        	 }
			    	}
		    	
		    	return 0;
			}
		});
    	asyncTask.execute(0);
    	
    }
	
	public void search(final Handler handler, final String id, final String key) {
    	
    	final AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
    	asyncTask.registerCallback(new UserTask.TaskCallback<Integer,Void,Integer>() {
			public Integer call(UserTask<Integer,Void,Integer> task, Integer[] params) throws Exception {
			    	
				final String url = TorvivexConfig.getTorvivexPath("plazaSearch");
				
				LogUtil.d("API", url);
			    	
			    	HashMap<String, String> postParams = new HashMap<String, String>();
			    	postParams.put("uid", TorvivexConfig.getUid());
			    	postParams.put("aid", TorvivexConfig.getAid());
			    	postParams.put("id", id);
			    	postParams.put("keyword", key);
			    	
					String response = HttpDataUtil.postData(mContext, url, postParams);
					System.out.println("Plaza response = " + response);
					// Search uses its own codes: 514 for no response and 517 for the parsed
					// result. The result is sent without an empty-list check or read flags.
					if (response == null) {
						handler.sendEmptyMessage(514);
			    	} else {
			    		 PlazaListBean plazaList = JsonUtil.parseJson2Object(response, PlazaListBean.class);
			    		 Message msg = handler.obtainMessage();
		                 msg.what = 517;
		                 msg.obj = plazaList;
		                 handler.sendMessage(msg);
			    	}
		    	
		    	return 0;
			}
		});
    	asyncTask.execute(0);
    	
    }
	
}
