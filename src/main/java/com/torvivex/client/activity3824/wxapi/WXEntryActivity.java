/*
 * Acts as the share sheet and as the WeChat response handler. onCreate reads the shareTitle and
 * shareUrl extras, sets up the WeChat API when a usable key is configured, and asks ShareService
 * for the share targets. ShareService answers through the handler: message 4 fills the grid and
 * shows the layout, while message 2 opens the system text-share chooser instead. The copy button
 * puts the URL on the clipboard, and both it and cancel close the screen. onResp turns a WeChat
 * result code into a toast and then closes the screen.
 */
package com.torvivex.client.activity3824.wxapi;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvivex.client.activity3824.BaseActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.ShareGridViewAdapter;
import com.torvivex.client.bean.AppInfo;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.ShareService;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI api;
	private String WEIXIN_KEY = TorvivexConfig.getSDKKey("weiXinID");

	private ShareGridViewAdapter adapter;
	private GridView gridView;
	private LinearLayout share_layout;
	private String st;
	private String surl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, because the platform only accepts window features
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		st = intent.getStringExtra("shareTitle");
		surl = intent.getStringExtra("shareUrl");
		setContentView(R.layout.share_activity_layout);
		// 微信分享
		if (null != WEIXIN_KEY && !"".equals(WEIXIN_KEY) && !"mdby".equals(WEIXIN_KEY)) {
			// A null or empty key, or the mdby value, leaves api null, and then this launch's
			// intent is never given to the WeChat SDK.
			api = WXAPIFactory.createWXAPI(this, WEIXIN_KEY, false);
			// If WeChat started this activity with a result, the SDK calls onResp on this object.
			api.handleIntent(getIntent(), this);
		}

		findViewById(R.id.copy_thread_url).setOnClickListener(this);
		findViewById(R.id.share_cancle).setOnClickListener(this);
		share_layout = (LinearLayout) findViewById(R.id.share_layout);
		gridView = (GridView) findViewById(R.id.share_grid);
		setView();
	}

	public void setView() {
		ShareService shareService = new ShareService(this);
		// The list does not come back as a return value; it arrives later as a message to handler.
		shareService.getAppInfo(handler);
	}

	/**
	 * The handler is created on the thread that builds the activity, so its messages run on the
	 * main thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// 通用分享
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				// A missing extra shows up as the word null, because string concatenation turns
				// null into that text.
				intent.putExtra(Intent.EXTRA_TEXT, st + "\n" + surl);
				startActivity(Intent.createChooser(intent, ""));
				finish();
				break;
			case 4:
				// msg.obj must be an ArrayList of AppInfo; anything else fails this cast.
				ArrayList<AppInfo> appInfos = (ArrayList<AppInfo>) msg.obj;
				adapter = new ShareGridViewAdapter(WXEntryActivity.this, gridView, appInfos, st, surl);
				gridView.setAdapter(adapter);
				share_layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.copy_thread_url:
			// 复制帖子地址
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(surl);
			showToastShort(R.string.copy_link_url_done);
			finish();
			break;
		case R.id.share_cancle:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		finish();
	}
}
