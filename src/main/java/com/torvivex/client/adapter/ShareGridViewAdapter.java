/*
 * Shows installed share targets in a grid and also acts as that grid's click listener. A click
 * maps the app's package name to an action: an explicit SEND intent to a known activity, a WeChat
 * SDK webpage message to a chat or to the timeline, or a system chooser. Every share uses the same
 * text, the title st and the link surl joined by a newline. After a share is sent the hosting
 * Activity is closed, so the context must be an Activity. The WeChat API is created only when the
 * configured key is non-null, non-empty and not the one excluded value.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.AppInfo;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.util.BitmapUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;

public class ShareGridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private String st;
	private String surl;
	
	private ArrayList<AppInfo> appInfos = null;
	
	private Context mContext;
	
	private String WEIXIN_KEY = TorvivexConfig.getSDKKey("weiXinID");
	
	/*微信分享接口*/
	private IWXAPI api;
	/**
	 * Lowest value of getWXAppSupportAPI() that sentWX accepts for timeline sharing; lower values
	 * show a toast.
	 */
	private final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	public ShareGridViewAdapter(Context context, GridView gridView, ArrayList<AppInfo> appInfos, String st, String surl){
		this.mContext = context;
		this.st = st;
		this.surl = surl;
		this.appInfos = appInfos;
		
		//初始化微信API
		if (WEIXIN_KEY != null && !"".equals(WEIXIN_KEY) && !"mdby".equals(WEIXIN_KEY)) {
			api = WXAPIFactory.createWXAPI(mContext, WEIXIN_KEY, true);
			api.registerApp(WEIXIN_KEY);
		}
		
		// Registers this adapter as the grid's click handler, so onItemClick receives the grid
		// positions that match appInfos indexes.
		gridView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public Object getItem(int i) {
		return appInfos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder viewholder;
		if (view == null) {
			viewholder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.share_grid_item, null);
			viewholder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
			viewholder.appName = (TextView) view.findViewById(R.id.app_name);
			view.setTag(viewholder);
		}else {
			viewholder = (ViewHolder)view.getTag();
		}
		
		AppInfo appInfo = appInfos.get(i);
		viewholder.appIcon.setImageDrawable(appInfo.appIcon);
		viewholder.appName.setText(appInfo.appName);
		
		return view;
	}
	
	private final class ViewHolder {
		public ImageView appIcon;
		public TextView appName;
	}

	@Override
	public void onItemClick(AdapterView<?> group, View view, int i, long l) {
		AppInfo appInfo = appInfos.get(i);
		String packageName = appInfo.packageName;
		if (packageName.equals("com.tencent.WBlog")) {
			startShareActivity("com.tencent.WBlog", "com.tencent.WBlog.intentproxy.TencentWeiboIntent");
		}else if (packageName.equals("com.sina.weibo")) {
			startShareActivity("com.sina.weibo", "com.sina.weibo.EditActivity");
		}else if (packageName.equals("com.tencent.mobileqq")) {
			startShareActivity("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		}else if (packageName.equals("com.qzone")) {
			startShareActivity("com.qzone", "com.qzone.ui.operation.QZonePublishMoodActivity");
		}else if (packageName.equals("com.tencent.mm")) {
			if (WEIXIN_KEY != null && !"".equals(WEIXIN_KEY) && !"mdby".equals(WEIXIN_KEY)) {
				sentWX(0);
			}else {
				startShareActivity("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
			}
		}else if (packageName.equals("com.tencent.mm.friends")) {
			sentWX(1);
		}else if (packageName.equals("com.torvivex.client.activiy")) {
			Intent mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.setType("text/plain");  
			mIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			mIntent.putExtra(Intent.EXTRA_TEXT, st + "\n" + surl);
			// An empty chooser title; the hosting Activity is closed right after the chooser is
			// launched.
			mContext.startActivity(Intent.createChooser(mIntent, ""));
			((Activity)mContext).finish();
		}	
	}
	
	/**
	 * Names an exact component, so only that activity in that package can receive the text.
	 */
	private void startShareActivity(String packageName,String activityName){
		Intent intent = new Intent();
		ComponentName comp = new ComponentName(packageName, activityName);
		intent.setComponent(comp); 
		intent.setAction("android.intent.action.SEND"); 
		intent.setType("text/plain");  
		intent.putExtra(Intent.EXTRA_TEXT, st + "\n" + surl);
		mContext.startActivity(intent);
		((Activity)mContext).finish();
	} 
	
	private void sentWX(int type){
		Bitmap appicon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bbsicon);
		
		WXWebpageObject webpage = new WXWebpageObject();  
		webpage.webpageUrl = surl; 
		  
		WXMediaMessage msg = new WXMediaMessage(webpage);  
		msg.title = st;  
		msg.description = st+ "\n" + surl;  
		Bitmap thumb = appicon;  
		msg.thumbData = BitmapUtil.bmpToByteArray(thumb, true);  
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		req.transaction = buildTransaction("webpage");  
		req.message = msg;  
		
		// Type 0 sends to a chat. Any other type asks the WeChat app for its supported API level
		// first, and a level below TIMELINE_SUPPORTED_VERSION returns early, leaving the Activity
		// open.
		if(type==0){
			req.scene = SendMessageToWX.Req.WXSceneSession;  
		}else{
			int wxSdkVersion = api.getWXAppSupportAPI();  
			if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
				Toast.makeText(mContext, R.string.wx_version_too_low, Toast.LENGTH_SHORT).show();
				return;
			}else{
				req.scene = SendMessageToWX.Req.WXSceneTimeline; 
			}
		}
		
		api.sendReq(req);  
		((Activity)mContext).finish();
	}
	
	private String buildTransaction(final String type) {
		// Prefixes the type to the current time in milliseconds, e.g. "webpage" followed by the
		// millis, so each request has its own transaction string.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
