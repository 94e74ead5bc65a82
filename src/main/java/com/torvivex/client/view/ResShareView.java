/*
 * Shows a web page in a full-screen WebView with a title and back button: initView inflates the
 * layout, enables JavaScript and zoom, and loads resUrl if one is given. The title-bar progress
 * bar appears when a load starts or a link is followed, and it is hidden in onPageFinished.
 */
package com.torvivex.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;

public class ResShareView extends BaseView {
	public WebView resWebView;
	private ProgressBar progressBar;

	/**
	 * 初始化相关控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initView(Context context, String resUrl, String titleName) {

		super.initView(context);
		mActivity.setContentView(R.layout.res_share_activity_layout);
		TextView title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(titleName);
		resWebView = (WebView) mActivity.findViewById(R.id.res_share_webview);
		progressBar = (ProgressBar) mActivity
				.findViewById(R.id.title_bar_progressBar);

		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setOnClickListener(this);
		resWebView.getSettings().setJavaScriptEnabled(true);
		resWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		resWebView.setHorizontalScrollBarEnabled(false);// 水平不显示

		resWebView.getSettings().setSupportZoom(true);
		resWebView.getSettings().setBuiltInZoomControls(true);
		// Opens at 100 percent scale; the built-in zoom controls let the user change it.
		resWebView.setInitialScale(100);
		resWebView.setHorizontalScrollbarOverlay(true);
		resWebView.canGoBack();
		switchTheme();
		resWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				progressBar.setVisibility(View.VISIBLE);
				// Returning super's result lets the WebView load the link itself, while the bar
				// stays visible until onPageFinished.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
		});

		// A null or empty URL leaves the page blank and the bar hidden.
		if (!"".equals(resUrl) && resUrl != null) {
			resWebView.loadUrl(resUrl);
			progressBar.setVisibility(View.VISIBLE);

		}
	}

}
