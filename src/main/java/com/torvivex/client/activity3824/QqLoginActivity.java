/*
 * Runs a QQ login inside a WebView, using the login URL from TorvivexConfig. When the login page
 * or its callback page finishes loading, a script hands the page's HTML to a Java bridge object.
 * The bridge turns that HTML into text and passes it to QqLoginService, which reports back through
 * mHandler; each handled code shows a toast and closes the screen. The local_obj bridge is added
 * or removed on each page start and URL override, depending on the page host. The sourceAllowed
 * flag lets HTML through only after a matching page has finished loading.
 */
package com.torvivex.client.activity3824;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.QqLoginService;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.SharedPreUtil;

public class QqLoginActivity extends BaseActivity implements View.OnClickListener{
	private WebView webLogin;
	private LinearLayout load_layout;
	private ProgressBar load_pb;
	private TextView load_tv;
	private String qqLoginUrl = null;
	/**
	 * Written on the UI thread by the page callbacks and read in showSource, which the WebView
	 * calls on its own bridge thread; volatile makes each write visible there.
	 */
	private volatile boolean sourceAllowed = false;
	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null or empty; then no page is loaded and every host check returns false.
		qqLoginUrl = TorvivexConfig.getReqPath("qqLoginPath");
		setContentView(R.layout.qq_login_activity);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);
        load_pb = (ProgressBar) findViewById(R.id.load_pb);
        load_tv = (TextView) findViewById(R.id.load_tv);
        
		ImageView btnLeft = (ImageView) findViewById(R.id.btn_left);//左边按钮
		btnLeft.setVisibility(View.VISIBLE);
		ImageView btnRight = (ImageView) findViewById(R.id.btn_right);//右边按钮
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setImageResource(R.drawable.bar_but_qq_login_selector);
		btnRight.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		
		webLogin = (WebView) findViewById(R.id.web_login);
		webLogin.getSettings().setUserAgentString(CommonUtil.getDefaultWebViewUserAgent());
		webLogin.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);  
		webLogin.setHorizontalScrollBarEnabled(false);
		webLogin.getSettings().setSupportZoom(true);
		webLogin.getSettings().setBuiltInZoomControls(true);
		webLogin.setInitialScale(100);
		webLogin.setHorizontalScrollbarOverlay(true);
		
		webLogin.clearCache(true);
		WebSettings webSettings = webLogin.getSettings();
		webSettings.setJavaScriptEnabled(true);			
		webSettings.setPluginState(WebSettings.PluginState.ON);		
		
		// Registered once up front; updateBridge then keeps or removes it for each URL.
		webLogin.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj"); 
		
		webLogin.setWebChromeClient(new WebChromeClient(){
			@Override
		    public void onProgressChanged(WebView view, int newProgress) {
		        super.onProgressChanged(view, newProgress);
		    }
		});
		
		webLogin.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Reset on every page start, so a page that has begun loading can't push HTML
				// until onPageFinished opens the gate again.
				sourceAllowed = false;
				updateBridge(view, url);
				showLoadingView();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				updateBridge(view, url);
				showLoadingView();
				// Returning the default lets the WebView load the URL itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@SuppressLint("ShowToast")
			@Override
			public void onPageFinished(WebView view, String url) {
				closeLoadingView();
				// 登录页或回调页加载完后，把页面内容交给本地对象处理
				if(isTrustedUrl(url) && (url.equals(qqLoginUrl) || url.contains("mod=login&op=callback"))){
					sourceAllowed = true;
					webLogin.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
							"document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					webLogin.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}
		});
		// Cookies are removed, and the cache cleared above, before the first load, so the login
		// page starts without an earlier session.
		CookieManager.getInstance().removeAllCookie();
		if(!"".equals(qqLoginUrl) && qqLoginUrl != null){
			webLogin.loadUrl(qqLoginUrl);
		}
	};
	
	public void showLoadingView(){
		load_layout.setVisibility(View.VISIBLE);
		load_pb.setVisibility(View.VISIBLE);
		load_tv.setVisibility(View.VISIBLE);
		load_tv.setText(R.string.over_loading_wait);
	}
	
	public void closeLoadingView() {
		load_layout.setVisibility(View.GONE);
		load_pb.setVisibility(View.GONE);
		load_tv.setVisibility(View.GONE);
	}
	
	/**
	 * Compares only hosts, case-insensitively; scheme, port and path are ignored. A URL with no
	 * host, such as about:blank, gives null and fails.
	 */
	private boolean isTrustedUrl(String url){
		if(url == null || qqLoginUrl == null){
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(qqLoginUrl).getHost());
	}
	
	@SuppressLint("JavascriptInterface")
	private void updateBridge(WebView view, String url){
		// Pages on the login host get the bridge. Any other page has local_obj removed, so its
		// scripts can't call showSource.
		if(isTrustedUrl(url)){
			view.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		}else{
			view.removeJavascriptInterface("local_obj");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			// Halts the running page load before the screen finishes; super.onKeyDown still runs
			// afterwards.
			webLogin.stopLoading();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 让用户登录qq
	 */
	private void sendData(String response){
		// The service gets the application context and reports its outcome to mHandler.
		QqLoginService qqLoginService = new QqLoginService(getApplicationContext());
		qqLoginService.getLoginState(mHandler, response);
		
	}
	
	final class InJavaScriptLocalObj {
    	@JavascriptInterface 
    	public void showSource(String html) { 
			// Calls arriving while the gate is closed, such as from a page still loading, are
			// dropped.
			if(!sourceAllowed){
				return;
			}
			// Html.fromHtml drops the tags, so the service receives the page's text content rather
			// than markup.
			Spanned sp = Html.fromHtml(html);
			String response = sp.toString();

			sendData(response);
    		
    	}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
	    	// The right button closes without a login, so not with RESULT_OK.
			finish();
			break;
		}
	}
/**
 * Every handled code ends the screen; only a login (code 4) ends it with RESULT_OK.
 */
private Handler mHandler = new Handler(){
		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Besides the toast, code 2 clears the stored token through SharedPreUtil.
				case 2:
					Toast.makeText(QqLoginActivity.this,R.string.login_fail, Toast.LENGTH_LONG).show();
					SharedPreUtil.clearToken(QqLoginActivity.this);
					finishActivity();
					break;
				case 4:
					Toast.makeText(QqLoginActivity.this,R.string.welcome_home, Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					finishActivity();
					break;
				case 5:
					Toast.makeText(QqLoginActivity.this,R.string.no_net_and_check, Toast.LENGTH_SHORT).show();
					finishActivity();
					break;
			  case 6 :
				  // Code 6 expects msg.obj to be the String message to show.
				  String result = (String) msg.obj;
					Toast.makeText(QqLoginActivity.this,result, Toast.LENGTH_SHORT).show();
					finishActivity();
					break;
			case 7:
			  Toast.makeText(QqLoginActivity.this, R.string.login_fail,Toast.LENGTH_SHORT).show();
			  finishActivity();
			  break;
			}
		}
	};
	/**
	 * The loading overlay is hidden before the screen closes.
	 */
	private void finishActivity(){
		closeLoadingView();
		finish();
	}
}
