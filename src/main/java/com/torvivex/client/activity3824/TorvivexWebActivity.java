/*
 * Shows the configured web URL in a WebView with JavaScript on, zoom enabled and the user agent
 * from CommonUtil. All cookies and the cache are cleared first, so each visit starts with no
 * stored session data. A progress bar shows while a page loads and hides when it finishes. Back
 * steps through the page history and closes the screen only when there is none, while the
 * title-bar button closes it at once. The theme listener added in onCreate is removed in
 * onDestroy.
 */
package com.torvivex.client.activity3824;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.CommonUtil;

public class TorvivexWebActivity extends BaseActivity implements View.OnClickListener,
		ThemeSwitchListener {
	private WebView torvivexWeb;// webview
	private ProgressBar progressBar;
	private View mTitleBar = null;
	// theme manager
	private ThemeResManager mThemeResMgr = null;
	TextView webLeftBtn = null;
	TextView mTitle = null;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torvivex_web_activity);
		CookieManager cookieM = CookieManager.getInstance();
		// CookieManager is shared across the whole app, so this removes cookies for every WebView
		// in the app, not only this one.
		cookieM.removeAllCookie();
		String webUrl = TorvivexConfig.getWebUrl();
		webLeftBtn = (TextView) this.findViewById(R.id.web_btn_left);
		webLeftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		webLeftBtn.setOnClickListener(this);
		mTitleBar = this.findViewById(R.id.title_bar);
		mTitle = (TextView) this.findViewById(R.id.web_name);	
		progressBar = (ProgressBar) this.findViewById(R.id.web_title_bar_progressBar);
		progressBar.setVisibility(View.VISIBLE);// 显示进度条
		torvivexWeb = (WebView) this.findViewById(R.id.torvivex_web);
		torvivexWeb.getSettings().setJavaScriptEnabled(true);// 开启javascript
		torvivexWeb.getSettings().setUserAgentString(CommonUtil.getDefaultWebViewUserAgent());
		torvivexWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		torvivexWeb.setHorizontalScrollBarEnabled(false);
		torvivexWeb.getSettings().setSupportZoom(true);
		torvivexWeb.getSettings().setBuiltInZoomControls(true);
		// Opens pages at 100 percent scale rather than leaving the starting zoom to the WebView.
		torvivexWeb.setInitialScale(100);
		torvivexWeb.setHorizontalScrollbarOverlay(true);
		// Passing true also deletes cached files on disk, so every resource is fetched again.
		torvivexWeb.clearCache(true);
		torvivexWeb.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		torvivexWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning the base result lets the WebView load the link itself, and the bar is
				// shown again for the new page.
				progressBar.setVisibility(View.VISIBLE);
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hidden when a page finishes. onPageStarted and shouldOverrideUrlLoading show it
				// again for the next load.
				progressBar.setVisibility(View.GONE);// 隐藏进度条
				super.onPageFinished(view, url);
			}
		});
		torvivexWeb.loadUrl(webUrl);
		mThemeResMgr = ThemeResManager.getInstance(this.getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// 网页有历史时返回键用于网页后退，否则关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK && torvivexWeb.canGoBack()) {
			torvivexWeb.goBack();
		} else {
			// Keys other than back, and back with no page history, go to the base class.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// super.onClick is not called, so no base-class click handling runs for this screen.
		switch (v.getId()) {
		case R.id.web_btn_left:
			finish();// 结束该Activity
			break;
		default:
			break;
		}
	}


	@Override
	public void switchTheme() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}

}
