/*
 * Fetches personal message pages, system notices and unread counts from configured endpoints on
 * background tasks and posts results to the caller's Handler. Each call posts the stored token and
 * checks erron in the JSON reply; on 000013 or 00006 it clears the token and sends 16. The two
 * paged methods share one code scheme that differs from getFav's: 5 for a null response, 8 for an
 * empty page, 4 with data, 6 with the server's msg, 7 on parse failure. getNoticeNum reports only
 * success or an expired token.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.MyThreadMsgBean;
import com.torvivex.client.bean.MyThreadsMsgBean;
import com.torvivex.client.bean.NoticeNumBean;
import com.torvivex.client.bean.SystemMsgBean;
import com.torvivex.client.bean.SystemMsgsBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessageService {

	private Context mContext;

	public MyMessageService(Context c) {
		mContext = c;
	}

	/**
	 * Posts type=post, the page and the token to personalNoticePath; there is no empty-token
	 * check, so the request goes out with whatever token is stored.
	 */
	public void getMsg(final Handler handler, final String page) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> t,
					Integer... p) throws Exception {
				String response = null;

				String url = TorvivexConfig.getReqPath("personalNoticePath");

				// 参数
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("type", "post");
				postParams.put("page", page);
				postParams.put("token", SharedPreUtil.getToken(mContext));

				response = HttpDataUtil.postData(mContext, url, postParams);
				if (response == null) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				// Obtained only after a non-null response; the paths that send an empty message
				// leave it unused.
				Message msg = handler.obtainMessage();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					if ("0".equals(erron)) {
						JSONArray data = resJsonObject.getJSONArray("data");
						if (data.length() < 1) {
							handler.sendEmptyMessage(8);
							return 0;
						}
						MyThreadsMsgBean myThreadsMsgBean = new MyThreadsMsgBean();
						
						// Only totalPage is copied, so this bean carries no current page.
						myThreadsMsgBean.setTotalPage(resJsonObject.getString("totalPage"));
						
						List<MyThreadMsgBean> myThreadMsgBeans = new ArrayList<MyThreadMsgBean>();
						// The list keeps the order of the data array.
						for (int i = 0; i < data.length(); i++) {
							MyThreadMsgBean myThreadMsgBean = JsonUtil
									.parseJson2Object(data.getString(i),
											MyThreadMsgBean.class);
							myThreadMsgBeans.add(myThreadMsgBean);
						}
						myThreadsMsgBean.setMyThreadsMsgBean(myThreadMsgBeans);
						msg.obj = myThreadsMsgBean;
						msg.what = 4;
						handler.sendMessage(msg);
					} else if ("000013".equals(erron)
							|| "00006".equals(erron)) {
						SharedPreUtil.clearToken(mContext);
						msg.what = 16;
						handler.sendMessage(msg);
					} else {
						// If the reply has no msg field, getString throws and the catch sends 7
						// instead of 6.
						String resMsg = resJsonObject.getString("msg");
						msg.what = 6;
						msg.obj = resMsg;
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
	 * Static, so it runs without an instance and uses the passed Context for both the token and
	 * the request.
	 */
	public static void getNoticeNum(final Context context, final Handler handler){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(context,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> t,
					Integer... p) throws Exception {
				String response = null;

				String url = TorvivexConfig.getReqPath("noticeNumPath");

				// 参数
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(context));

				response = HttpDataUtil.postData(context, url, postParams);
				// A null response ends the task without sending the handler any message.
				if (response == null) {
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					if ("0".equals(erron)) {
						JSONObject data = resJsonObject.getJSONObject("data");
						
						NoticeNumBean noticeNumBean = new NoticeNumBean();
						// getInt throws if mypost or pm is missing or not numeric.
						noticeNumBean.setMypost(data.getInt("mypost"));
						noticeNumBean.setPm(data.getInt("pm"));
						
						msg.obj = noticeNumBean;
						msg.what = 4;
						handler.sendMessage(msg);
					}else if ("000013".equals(erron) || "00006".equals(erron)){
						SharedPreUtil.clearToken(context);
						msg.what = 16;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Failures are only printed, and an erron matching neither branch sends
					// nothing, so in both cases the caller receives no message.
					e.printStackTrace();
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
	/**
	 * Same flow as getMsg, against personalMsgPath with filter=announcepm; the result bean carries
	 * both nowPage and totalPage.
	 */
	public void getNotice(final Handler handler, final String page){
		
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> t,
					Integer... p) throws Exception {
				String response = null;

				String url = TorvivexConfig.getReqPath("personalMsgPath");

				// 参数
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("filter", "announcepm");
				postParams.put("page", page);
				postParams.put("token", SharedPreUtil.getToken(mContext));

				response = HttpDataUtil.postData(mContext, url, postParams);
				if (response == null) {
					handler.sendEmptyMessage(5);
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					if ("0".equals(erron)) {
						JSONArray data = resJsonObject.getJSONArray("data");
						if (data.length() < 1) {
							handler.sendEmptyMessage(8);
							return 0;
						}
						
						SystemMsgsBean systemMsgsBean = new SystemMsgsBean();
						systemMsgsBean.setNowPage(resJsonObject.getString("nowPage"));
						systemMsgsBean.setTotalPage(resJsonObject.getString("totalPage"));
						
						List<SystemMsgBean> systemMsgBeans = new ArrayList<SystemMsgBean>();
						for (int i = 0; i < data.length(); i++) {
							SystemMsgBean systemMsgBean = JsonUtil
									.parseJson2Object(data.getString(i),
											SystemMsgBean.class);
							systemMsgBeans.add(systemMsgBean);
						}
						systemMsgsBean.setMyThreadsMsgsBean(systemMsgBeans);
						msg.obj = systemMsgsBean;
						msg.what = 4;
						handler.sendMessage(msg);
						
					} else if ("000013".equals(erron)
							|| "00006".equals(erron)) {
						SharedPreUtil.clearToken(mContext);
						msg.what = 16;
						handler.sendMessage(msg);
					} else {
						// As in getMsg, a missing msg field turns this into code 7.
						String resMsg = resJsonObject.getString("msg");
						msg.what = 6;
						msg.obj = resMsg;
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
}
