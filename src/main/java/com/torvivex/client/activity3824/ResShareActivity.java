/*
 * Shows a shared resource address as a web page. The resUrl and title extras go to a ResShareView,
 * which builds the screen.
 */
package com.torvivex.client.activity3824;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.torvivex.client.view.ResShareView;

/**
 * 用网页显示分享资源地址的activity
 *
 */
public class ResShareActivity extends BaseActivity implements View.OnClickListener{
	private ResShareView resShareView;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String resUrl = getIntent().getStringExtra("resUrl"); 
		String titleName = getIntent().getStringExtra("title"); 
		resShareView = new ResShareView();
		resShareView.initView(this, resUrl, titleName);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's history; the default handling runs only when it
		// can't go back. resWebView is read straight off the view, so initView must have created
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK && resShareView.resWebView.canGoBack()) {
			resShareView.resWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
}
