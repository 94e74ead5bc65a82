/*
 * Fetches the sign-in plugin state and submits sign-ins by HTTP POST, each on a background
 * AsyncTaskWithHandler, and reports every outcome as a Message sent to the caller's Handler.
 * getSignPluginInfo reads the pluginid of a successful response and passes the data object to
 * parseDSUInfo or parseLJInfo, which fill a SignPostParamBean and send it. postDSUSignInfo and
 * postLJSignInfo post the stored token to the signPath endpoint. All four request paths share
 * error codes: 5 when there is no response body, 6 when an exception is thrown while parsing, and
 * 7 with the server's msg when erron is not "0".
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.EmotBean;
import com.torvivex.client.bean.Emottop;
import com.torvivex.client.bean.InfoBean;
import com.torvivex.client.bean.MrcsBean;
import com.torvivex.client.bean.SignPostParamBean;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SignService {

	/**
	 * Context used to build each task, look up the stored token and perform the HTTP post.
	 */
	private Context mContext;

	public SignService(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取签到插件信息
	 * 
	 * @param handler
	 */
	public void getSignPluginInfo(final Handler handler) {
		// call() runs on the task's background thread; results leave only through handler
		// messages, and the returned 0 carries no information.
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> t,
					Integer[] param) throws Exception {
				String path = TorvivexConfig.getReqPath("getSignPluginPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token",
						SharedPreUtil.getToken(mContext));
				String data = HttpDataUtil.postData(mContext, path, postParams);
				// A null body means nothing to parse, so only the empty message 5 is sent.
				if (data == null) {
					handler.sendEmptyMessage(5);
				} else {
					Message msg = handler.obtainMessage();
					try {
						// getString and getJSONObject throw JSONException when a key is missing.
						// Exceptions thrown inside parseDSUInfo or parseLJInfo also land in the
						// catch below and become message 6. Each parser sends its message only
						// after every field is read, so a failed parse never delivers a partial
						// bean.
						JSONObject resJsonObject = new JSONObject(data);
						String erron = resJsonObject.getString("erron");
						if ("0".equals(erron)) {
							JSONObject dataObject = resJsonObject
									.getJSONObject("data");
							String pluginid = dataObject.getString("pluginid");
							// pluginid picks the parser: "dsu_paulsign" goes to parseDSUInfo,
							// "ljdaka" goes to parseLJInfo, and any other value sends the empty
							// message 8.
							if ("dsu_paulsign".equals(pluginid)) {
								parseDSUInfo(dataObject, handler);
							} else if ("ljdaka".equals(pluginid)) {
								parseLJInfo(dataObject, handler);
							} else {
								handler.sendEmptyMessage(8);
							}
						} else {
							// This msg is used only on this error branch; the parsers obtain their
							// own Message on success.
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
		task.execute(0);
	}

	/**
	 * 解析DSU签到插件信息
	 * 
	 * @param dataObject
	 * @param handler
	 * @throws JSONException
	 */
	private int parseDSUInfo(JSONObject dataObject, final Handler handler)
			throws JSONException {
		// Fills the bean from a successful plugin-info response. todaysignin "0" takes the first
		// branch, which sends 4100 carrying emots and fastreplytext. Any other value takes the
		// second branch, which sends 4101 carrying mrcs and emottops. The int result is always 0
		// and the caller ignores it.
		Message msg = handler.obtainMessage();
		SignPostParamBean postParamBean = new SignPostParamBean();
		postParamBean.setPluginid(dataObject.getString("pluginid"));
		postParamBean.setMessage(dataObject.getString("message"));
		String todaysignin = dataObject.getString("todaysignin");
		postParamBean.setTodaySignin(todaysignin);
		if ("0".equals(todaysignin)) { // 今天未签到
			JSONArray emotsArray = dataObject.getJSONArray("emots");
			List<EmotBean> emots = new ArrayList<EmotBean>();
			for (int i = 0; i < emotsArray.length(); i++) {
				// Each emots element is read as a JSON string and mapped to an EmotBean by
				// JsonUtil, keeping array order.
				String emotJson = emotsArray.getString(i);
				EmotBean emot = JsonUtil.parseJson2Object(emotJson,
						EmotBean.class);
				emots.add(emot);
			}
			postParamBean.setEmots(emots);
			JSONArray fastreplyArray = dataObject
					.getJSONArray("fastreplytext");
			List<String> fastreplytext = new ArrayList<String>();
			for (int i = 0; i < fastreplyArray.length(); i++) {
				fastreplytext.add(fastreplyArray.getString(i));
			}
			postParamBean.setFastReply(fastreplytext);
			msg.what = 4100;
			msg.obj = postParamBean;
			handler.sendMessage(msg);
		} else { // 今天已签到
			// Each mrcs entry is copied key by key. Every listed key must be present, or getString
			// throws and the caller sends 6 instead.
			JSONArray mrcsArray = dataObject.getJSONArray("mrcs");
			List<MrcsBean> mrcs = new ArrayList<MrcsBean>();
			for (int i = 0; i < mrcsArray.length(); i++) {
				JSONObject object = mrcsArray.getJSONObject(i);
				MrcsBean mrc = new MrcsBean();
				mrc.setDays(object.getString("days"));
				mrc.setMdays(object.getString("mdays"));
				mrc.setTime(object.getString("time"));
				mrc.setQdxq(object.getString("qdxq"));
				mrc.setUid(object.getString("uid"));
				mrc.setTodaysay(object.getString("todaysay"));
				mrc.setLastreward(object.getString("lastreward"));
				mrc.setUsername(object.getString("username"));
				mrc.setTodaysignin(object.getString("todaysignin"));
				mrc.setLevel(object.getString("level"));
				mrcs.add(mrc);
			}
			postParamBean.setMrcs(mrcs);
			// emottops is read the same way as emots, mapping each element to an Emottop.
			JSONArray emottopsArray = dataObject.getJSONArray("emottops");
			List<Emottop> emottops = new ArrayList<Emottop>();
			for (int i = 0; i < emottopsArray.length(); i++) {
				String emotJson = emottopsArray.getString(i);
				Emottop emot = JsonUtil
						.parseJson2Object(emotJson, Emottop.class);
				emottops.add(emot);
			}
			postParamBean.setEmottops(emottops);
			msg.what = 4101;
			msg.obj = postParamBean;
			handler.sendMessage(msg);
		}
		return 0;
	}

	/**
	 * 解析LJ签到插件信息
	 * 
	 * @param dataObject
	 * @param handler
	 * @throws JSONException
	 */
	private int parseLJInfo(JSONObject dataObject, final Handler handler)
			throws JSONException {
		// Unlike parseDSUInfo, this does not branch on todaysignin. It always sends 8196 with info
		// and mrcs, and the mrcs entries use a different key set (id, allday, money, timestamp,
		// day, fen).
		Message msg = handler.obtainMessage();
		SignPostParamBean postParamBean = new SignPostParamBean();
		postParamBean.setPluginid(dataObject.getString("pluginid"));
		postParamBean.setMessage(dataObject.getString("message"));
		String todaysignin = dataObject.getString("todaysignin");
		postParamBean.setTodaySignin(todaysignin);
		// info arrives as a nested JSON value and is read as a string, then mapped to InfoBean by
		// JsonUtil.
		InfoBean info = JsonUtil.parseJson2Object(
				dataObject.getString("info"), InfoBean.class);
		postParamBean.setInfo(info);
		JSONArray mrcsArray = dataObject.getJSONArray("mrcs");
		List<MrcsBean> mrcs = new ArrayList<MrcsBean>();
		for (int i = 0; i < mrcsArray.length(); i++) {
			JSONObject object = mrcsArray.getJSONObject(i);
			MrcsBean mrc = new MrcsBean();
			mrc.setId(object.getString("id"));
			mrc.setUid(object.getString("uid"));
			mrc.setUsername(object.getString("username"));
			mrc.setAllday(object.getString("allday"));
			mrc.setMoney(object.getString("money"));
			mrc.setTimestamp(object.getString("timestamp"));
			mrc.setDay(object.getString("day"));
			mrc.setFen(object.getString("fen"));
			mrc.setTodaysignin(object.getString("todaysignin"));
			mrcs.add(mrc);
		}
		postParamBean.setMrcs(mrcs);
		msg.what = 8196;
		msg.obj = postParamBean;
		handler.sendMessage(msg);
		return 0;
	}

	/**
	 * DSU--递交签到信息
	 * 
	 * @param handler
	 */
	public void postDSUSignInfo(final Handler handler, final String qdxq,
			final String todaysay) {
		// Follows the same request and error flow as getSignPluginInfo, but posts to signPath and
		// adds the caller's qdxq and todaysay to the token.
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> t,
					Integer[] param) throws Exception {
				String path = TorvivexConfig.getReqPath("signPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token",
						SharedPreUtil.getToken(mContext));
				postParams.put("qdxq", qdxq);// 签到心情
				postParams.put("todaysay", todaysay);// 今日签到说的话
				String data = HttpDataUtil.postData(mContext, path, postParams);
				if (data == null) {
					handler.sendEmptyMessage(5);
				} else {
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJsonObject = new JSONObject(data);
						String erron = resJsonObject.getString("erron");
						if ("0".equals(erron)) {
							// Both branches forward the server's msg text; only what differs, 4 on
							// erron "0" and 7 otherwise.
							msg.what = 4;
							msg.obj = resJsonObject.getString("msg");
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
		task.execute(0);
	}
	
	/**
	 * LJ--递交签到信息
	 * 
	 * @param handler
	 */
	public void postLJSignInfo(final Handler handler) {
		// Posts to the same signPath endpoint as postDSUSignInfo but sends only the token, with no
		// qdxq or todaysay fields.
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> t,
					Integer[] param) throws Exception {
				String path = TorvivexConfig.getReqPath("signPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token",
						SharedPreUtil.getToken(mContext));
				String data = HttpDataUtil.postData(mContext, path, postParams);
				if (data == null) {
					handler.sendEmptyMessage(5);
				} else {
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJsonObject = new JSONObject(data);
						String erron = resJsonObject.getString("erron");
						if ("0".equals(erron)) {
							msg.what = 4;
							msg.obj = resJsonObject.getString("msg");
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
		task.execute(0);
	}
	
}
