/*
 * Singleton that fetches one page of a board's thread list. initService sets the Context and board
 * id that every later initData call uses, so switching boards needs another initService call.
 * initData posts the page, an optional type id and the token, then parses the reply into a
 * PostsDataBean: threads flagged as clicked when the database holds a record for them, thread
 * types, sub-forum strings and page info, sent as message 4. Token error codes clear the stored
 * token and send 16, other errors send 7 with the server text, parse failures 6 and a null reply
 * 5.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.bean.ThreadType;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子列表数据业务类
 */
public class PostService {
	/**
	 * Shared by all callers of the singleton; it holds the last value given to initService.
	 */
	private String fid; // 板块ID    
	private Context mContext;
	private PostService(){
		
	}
	private static final PostService instance = new PostService();
	
	public static PostService getInstance(){
		return instance;
	}
	
	public void initService(Context context,String fid){
		this.mContext = context;
		this.fid = fid;
	}
	public void initData(final Handler handler,final String currentPage,final String typeid){

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				
				
				String url = TorvivexConfig.getReqPath("viewThreadListPath"); 
				Map<String, String> param = new HashMap<String, String>();
				param.put("fid", fid);				
				param.put("page", currentPage);
				// typeid is sent only when non-empty, so an empty value lists all types.
				if(typeid != null && !"".equals(typeid) ){
					param.put("typeid", typeid);
				}
				// The page size is fixed at 20.
				param.put("pagesize","20");
				param.put("token", SharedPreUtil.getToken(mContext));
				String postdata = HttpDataUtil.postData(mContext, url, (HashMap<String, String>) param);
				if (postdata == null) {
					handler.sendEmptyMessage(5);
					return 0;
				} else {
					Message msg=handler.obtainMessage();
					try {
						JSONObject postJson=new JSONObject(postdata);
						String erron=postJson.getString("erron");
						// erron is compared as a string, so a reply must use exactly "0" for
						// success.
						if("0".equals(erron)){
							JSONObject data = postJson.getJSONObject("data");
							PostsDataBean postsDataBean = new PostsDataBean();
							
							//1.得到forumlist
							String webUrl = TorvivexConfig.getWebUrl();
							JSONArray forumlistArr=data.getJSONArray("forumlist");
							JSONArray subforumlistArr=data.getJSONArray("subforumlist");
							JSONArray threadtypestArr = data.getJSONArray("threadclass");
							
							PageInfo pageinfo = new PageInfo();
							// nowPage and totalPage are read from the top-level object, not from
							// data.
							pageinfo.setNowPage(postJson.getString("nowPage"));
							pageinfo.setTotalPage(postJson.getString("totalPage"));
							
							List<Map<String,Object>> forumlist = new ArrayList<Map<String,Object>>();
							
							for (int i = 0; i < forumlistArr.length(); i++) {
								Map<String,Object> map = new HashMap<String,Object>();
								String forumlistStr=forumlistArr.getString(i);
								PostsBean pb=JsonUtil.parseJson2Object(forumlistStr, PostsBean.class);
								// 数据库中有记录说明该帖子已被点击过
								Object dataBean = ForumDBService.queryData(mContext, webUrl+"tid="+pb.getTid());
								if(dataBean!=null){
									map.put("isClick", true);
								}else{
									map.put("isClick", false);
								}
								map.put("pb", pb);
								forumlist.add(map);
							}
							List<ThreadType> types = new ArrayList<ThreadType>();
							if(threadtypestArr.length() > 0){
								
								for (int i = 0; i < threadtypestArr.length(); i++) {
								
									String threadTypeStr=threadtypestArr.getString(i);
									ThreadType threadType = JsonUtil.parseJson2Object(threadTypeStr, ThreadType.class);
									types.add(threadType);
								}
							
							}
							
							
							List<String> subforumlist = new ArrayList<String>();
							if (subforumlistArr.length() > 0) {
								for (int i = 0; i < subforumlistArr.length(); i++) {
									String subforumlistStr = subforumlistArr.getString(i);
									// Sub-forum entries are kept as raw JSON strings without
									// parsing.
									subforumlist.add(subforumlistStr);
								}
							}
							postsDataBean.setForumlist(forumlist);
							postsDataBean.setPageinfo(pageinfo);
							postsDataBean.setThreadtypes(types);
							postsDataBean.setSubforumlist(subforumlist);
							
							msg.what = 4;
							msg.obj = postsDataBean;
						}else if("000013".equals(erron)||"00006".equals(erron)){
							SharedPreUtil.clearToken(mContext);
							msg.what=16;
						}else{
							msg.what=7;
							msg.obj=postJson.getString("msg");
						}
						handler.sendMessage(msg);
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
}
