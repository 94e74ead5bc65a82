/*
 * Runs the startup exchange with the server on a background task and spreads the single JSON reply
 * over local storage and other services. startUp posts app and site identifiers and reads the
 * reply one section at a time: cdn, cover, ads, version checks, tail, home page, community titles
 * and two switches. Each section has its own try block, so a missing or malformed section is
 * skipped without stopping the rest. saveHomeConfig turns the server's home number into the local
 * index handed to HomeConfig.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CDNDataBean;
import com.torvivex.client.bean.CommunityConfigBean;
import com.torvivex.client.bean.CoverDataBean;
import com.torvivex.client.bean.HomeConfigBean;
import com.torvivex.client.bean.TailDataBean;
import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.bean.UpdateDataBean;
import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class StrartUpService {

	/**
	 * Eagerly created single instance; the class holds no other state, so each startUp call runs
	 * on its own.
	 */
	private static final StrartUpService instance = new StrartUpService();

	private StrartUpService() {

	}

	public static StrartUpService getInstance() {
		return instance;
	}

	/**
	 * Returns at once; the request and all saving happen on the background task, so stored values
	 * are not ready when this returns.
	 */
	public void startUp(Context mContext) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(
					UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				// 清空已保存的更新信息
				SharedPreUtil.saveUpdateData(mContext, new UpdateBean());
				// 启动接口地址
				String cdnPath = TorvivexConfig.getTorvivexPath("startUpPath");

				// cdnkey and isPulg are fixed values; the rest come from TorvivexConfig and the
				// app's version code.
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("cdnkey", "newcdn");
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("versionCode",
						String.valueOf(AppInfoUtil.getVersionCode(mContext)));
				postParams.put("fixVersion", TorvivexConfig.getFixVersion());
				postParams.put("isPulg", "1");

				String cdnInfo = HttpDataUtil.postData(mContext, cdnPath,
						postParams);
				// Only replies longer than 10 characters are parsed; null, empty or very short
				// replies skip every section, leaving only the cleared update data behind.
				if (cdnInfo != null && cdnInfo.length() > 10) {
					// A reply that is not valid JSON throws here, outside the per-section try
					// blocks, so the exception leaves call and no section is processed.
					JSONObject jsonObject = new JSONObject(cdnInfo);
					if(jsonObject != null){
						try {
							String cdn = jsonObject.getString("cdn");
							CDNDataBean cdnDataBean = JsonUtil
									.parseJson2Object(cdn, CDNDataBean.class);
							// The cdn value is stored only when present and longer than 6
							// characters; otherwise the cdn_path entry from an earlier launch
							// stays as it was.
							if (cdnDataBean != null && cdnDataBean.getData() != null
									&& cdnDataBean.getData().getCdn() != null && cdnDataBean.getData().getCdn().length() > 6) {
								SharedPreManager.setData(mContext, "cdn_path",
										"cdn", cdnDataBean.getData().getCdn());
							}
						} catch (Exception e) {

						}
						// 封面
						try {
							String cover = jsonObject.getString("cover");
							CoverDataBean coverData = JsonUtil
									.parseJson2Object(cover, CoverDataBean.class);
							// Status "1" hands the cover data to CoverService for storing; status
							// "0" with a non-empty data list starts a download instead; any other
							// status, or "0" with an empty list, does nothing.
							if (coverData != null && "1".equals(coverData.getStatus())) {
								CoverService.getInstance().insertData(mContext,
										coverData);
							} else if(coverData != null && "0".equals(coverData.getStatus()))
							{
								if(coverData!=null && coverData.getData() != null && coverData.getData().size() > 0)
								{
									CoverService.getInstance().download(coverData,mContext);
								}
							}
						} catch (Exception e) {

						}
						// 推送广告
						try {
							String pushAd = jsonObject.getString("push_ad");
							AdListBean adListResult = JsonUtil
									.parseJson2Object(pushAd,
											AdListBean.class);
							// Push ads and regular ads go through the same AdService call and
							// differ only by the type tag, "2" here and "1" below.
							if (adListResult != null)
								AdService.getInstance().insertData(adListResult, "2");
						} catch (Exception e) {
						}
						//广告
						try {
							String ad1 = jsonObject.getString("ad");
							AdListBean adListResult = JsonUtil
									.parseJson2Object(ad1,
											AdListBean.class);
							if (adListResult != null)
								AdService.getInstance().insertData(adListResult, "1");
						} catch (Exception e) {
						}
						//版本更新
						try {
							String version = jsonObject.getString("version");
							UpdateDataBean updateDataBean = JsonUtil
									.parseJson2Object(version,
											UpdateDataBean.class);
							// Only the string "true" counts as needing an update; any other value
							// stores neekUpdate as "false", and a missing or unparsable version
							// section stores "error".
							if(updateDataBean!= null && updateDataBean.getData() != null
									&& "true".equals(updateDataBean.getData().getNeekUpdate())) {
								SharedPreUtil.saveUpdateData(mContext, updateDataBean.getData());
							} else {
								SharedPreManager.setData(mContext, "update", "neekUpdate", "false");
							}

						}catch (Exception e){
							SharedPreManager.setData(mContext, "update", "neekUpdate", "error");
						}
						//小版本更新
						try {
							String fixVersion = jsonObject.getString("getFixVersion");
							UpdateDataBean updateDataBean = JsonUtil
									.parseJson2Object(fixVersion,
											UpdateDataBean.class);
							// Runs after the version block, so when both report an update the
							// fix-version data is saved second.
							if(updateDataBean!= null && updateDataBean.getData() != null
									&& "true".equals(updateDataBean.getData().getNeekUpdate())) {
								SharedPreUtil.saveUpdateData(mContext, updateDataBean.getData());
							}

						}catch (Exception e){
							SharedPreManager.setData(mContext, "update", "neekUpdate", "error");
						}
						try{
							String tail = jsonObject.getString("tail");
							TailDataBean tailDataBean = JsonUtil
									.parseJson2Object(tail,
											TailDataBean.class);
							// The tail entry is stored only when adname is non-empty and not the
							// literal string "null".
							if(tailDataBean != null && tailDataBean.getData() != null && tailDataBean.getData().getAdname() != null
									&& !"".equals(tailDataBean.getData().getAdname())&& !"null".equals(tailDataBean.getData().getAdname())) {
								TailService.getInstance().insertData(tailDataBean);
							}
						}catch (Exception e) {

						}
						//处理首页更换
						try{
							String home = jsonObject.getString("home");
							HomeConfigBean homeConfigBean = JsonUtil
									.parseJson2Object(home,
											HomeConfigBean.class);
							if(homeConfigBean != null) {
								saveHomeConfig(mContext, homeConfigBean);
							}
						}catch (Exception e) {

						}
						try{
							String plazaTitles = jsonObject.getString("plazaTitles");
							// A missing plazaTitles key throws into the catch, which, like an
							// empty data list, opens all community frames; an empty string skips
							// the section entirely.
							if(plazaTitles != null && !"".equals(plazaTitles)) {
								CommunityConfigBean communityConfigBean = JsonUtil
										.parseJson2Object(plazaTitles,
												CommunityConfigBean.class);
								if(communityConfigBean != null && communityConfigBean.getData() != null
										&& communityConfigBean.getData().size() != 0)
									HomeConfig.saveCommunityConfig(mContext,communityConfigBean);
								else
									HomeConfig.openAllCommFrame(mContext);
							}
						}catch (Exception e) {
							HomeConfig.openAllCommFrame(mContext);
						}
						//头部搜索关闭开关
						try{
							// Both switches are stored as raw strings without checking their
							// value; a missing key leaves the stored value unchanged.
							String getSiteSearchSwitch = jsonObject.getString("getSiteSearchSwitch");
							SharedPreManager.setData(mContext, "torvivex_app",
									"getSiteSearchSwitch", getSiteSearchSwitch);
						}catch (Exception e) {

						}
						try{
							String getPicSwitch = jsonObject.getString("getPicSwitch");
							SharedPreManager.setData(mContext, "torvivex_app",
									"getPicSwitch", getPicSwitch);
						}catch (Exception e) {

						}
					}
				}

				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Maps the server's home number to the index passed to HomeConfig: 0→0, 1→4, 2→0, 3→1, 4→3,
	 * and any other value falls through the switch and stays 0. For example home=3 saves index 1
	 * together with the bean's name.
	 */
	private void saveHomeConfig(Context context,HomeConfigBean bean)
	{
		int index = bean.getHome();
		int homeIndex = 0;
		switch (index){
			case 0:
				homeIndex = 0;
				break;
			case 1:
				homeIndex = 4;
				break;
			case 2:
				homeIndex = 0;
				break;
			case 3:
				homeIndex = 1;
				break;
			case 4:
				homeIndex = 3;
				break;
		}
		HomeConfig.saveHomeConfig(context,bean.getName(),homeIndex);
	}

}
