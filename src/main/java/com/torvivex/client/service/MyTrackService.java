/*
 * Reads the locally cached read-history entries on a background task and sends them to the Handler
 * as PostsBean objects, newest cacheTime first. No network request is made.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MyTrackService {

	private Context mContext;
	
	public MyTrackService(Context c){
		mContext = c;
	}
	
	public void initData(final Handler mHandler){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, mHandler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> t,
					Integer... p) throws Exception {
				// Rows come back as JSON strings, ordered by cacheTime descending.
				List<String> jsonList = ForumDBService.queryTableData(mContext, new String[]{"read"}, -1, "cacheTime desc");
				// A null or empty result sends 6 with no payload; otherwise 4 carries the list in
				// query order.
				if(jsonList == null || jsonList.size() < 1){
					Message msg = mHandler.obtainMessage();
					msg.what = 6;
					mHandler.sendMessage(msg);
					return 0;
				}
				List<PostsBean> data = new ArrayList<PostsBean>();
				for(int i = 0; i < jsonList.size();i++){
					 // A parse exception propagates out of call, so this method then sends no
					 // message.
					 PostsBean pb = JsonUtil.parseJson2Object(jsonList.get(i), PostsBean.class);
					 data.add(pb);
				}
				
				Message msg2 = mHandler.obtainMessage();
				msg2.what = 4;
				msg2.obj = data;
				mHandler.sendMessage(msg2);
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
