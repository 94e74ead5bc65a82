/*
 * Reports device and app details once to a statistics endpoint. The constructor reads the WebView
 * user agent and the endpoint path. sendMobileInfo runs on a background task and skips sending
 * when the activity's preferences already hold isSend "true"; otherwise it builds the bean with
 * getMobileInfo and posts it. The flag is set only after a successful post, so a failed post is
 * tried again on the next call.
 */
package com.torvivex.client.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.torvivex.client.bean.MDBYMobileInfoBean;
import com.torvivex.client.http.DataService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;

/**
 * 移动统计信息类，发送成功后不再上报。
 */
public class MDBYMobileInfoService {

	private Context mContext;
	/**
	 * Kept beside the application context because preferences and screen metrics are read from the
	 * activity.
	 */
	private Activity aActivity;
	private String url;
	private String userAgent;// 由WebView控件获得的UserAgent
	
	public MDBYMobileInfoService(Activity activity){
		this.aActivity=activity;
		this.mContext=activity.getApplicationContext();
		// A WebView is built only to read its default user agent; WebView must be created on the
		// UI thread, which is why this happens in the constructor and not in the background task.
		WebView wb=new WebView(mContext);
		userAgent=wb.getSettings().getUserAgentString();
		url=TorvivexConfig.getTorvivexPath("usercountPath");//统计接口
	}
	
	/**
	 * 发送手机信息
	 */
	public void sendMobileInfo(){
		AsyncTaskWithoutHandler asyncTask=new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// getPreferences with mode 0 is private to this activity, so the sent flag is seen
				// only through the same activity class.
				SharedPreferences sp=MDBYMobileInfoService.this.aActivity.getPreferences(0);
				String isSend=sp.getString("isSend", "false");
				if("true".equals(isSend)){
					//已发送过则不再发送
				}else {
					//发送统计
					MDBYMobileInfoBean mBean=MDBYMobileInfoService.this.getMobileInfo();
					boolean b=DataService.postMobileData(mContext, url, mBean);
					// The flag is written only on success; commit writes synchronously, which here
					// happens off the main thread.
					if(b){
						sp.edit();
						SharedPreferences.Editor e=sp.edit();
						e.putString("isSend", "true");
						e.commit();
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
	/**
	 * 获得手机信息
	 * @return MDBYMobileInfoBean
	 */
	public MDBYMobileInfoBean getMobileInfo(){
		// Only a missing package name is caught; any other exception, such as a SecurityException
		// from the telephony calls, passes to the calling task, and values such as the line number
		// can be null when the system does not provide them.
		MDBYMobileInfoBean mBean = new MDBYMobileInfoBean();
		try {
			mBean.setUid(TorvivexConfig.getUid());
			mBean.setUrl(TorvivexConfig.getWebUrl());
			//获取wifi服务  
	        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);  
	        //获取mac地址  
	        WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
	        String macAddress = wifiInfo.getMacAddress();
	        mBean.setMac(macAddress);
	        //取出imei
	        TelephonyManager phoneManger = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	        String deviceId = phoneManger.getDeviceId();
			String imsi = phoneManger.getSubscriberId();
			String mobile=phoneManger.getLine1Number();
			mBean.setDeviceCode(deviceId);
			mBean.setImsi(imsi);
			mBean.setMobile(mobile);
			mBean.setModel(Build.MODEL);
			mBean.setPlat("android");
			//获版本信息
			PackageManager packManager=mContext.getPackageManager();
			PackageInfo packInfo=packManager.getPackageInfo(mContext.getPackageName(), 0);
			// Numeric values such as versionCode, density and screen sizes are turned into text by
			// string concatenation.
			mBean.setVersionCode(packInfo.versionCode+"");//版本号
			mBean.setVersionName(packInfo.versionName);
			//获屏幕信息
			DisplayMetrics dm = new DisplayMetrics();
			// Metrics come from the activity's default display, so width and height are in pixels
			// for the current orientation.
			MDBYMobileInfoService.this.aActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
			mBean.setDensity(dm.densityDpi+"");
			mBean.setScreenWidth(dm.widthPixels+"");
			mBean.setScreenHeight(dm.heightPixels+"");//屏幕高度
			//获取Brand
			mBean.setBrand(Build.BRAND);
			//获取sdk版本
			mBean.setSdkVersionId(Build.VERSION.SDK_INT+"");
			mBean.setUserAgent(userAgent);
			Configuration config = mContext.getResources().getConfiguration();
			// Only the language part of the locale, such as zh, is sent.
			String language = config.locale.getLanguage();
			mBean.setLanguage(language);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return mBean;
	}
	
}
