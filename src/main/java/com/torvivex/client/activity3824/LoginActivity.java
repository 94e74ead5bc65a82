/*
 * Shows the sign-in screen. It fills the username and password fields from saved login data, shows
 * a rounded avatar, and routes taps to register, the web page, QQ sign-in or login(). login()
 * checks that both fields are non-empty and then passes them with mHandler to LoginService.
 * mHandler turns message codes into progress-dialog changes, hint text and, on code 4, closing the
 * screen with RESULT_OK. QQ sign-in is started with request code 101, and a RESULT_OK for that
 * code also closes this screen as a success.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.DiskCacheManager;
import com.torvivex.client.util.InputMethodUtil;
import com.torvivex.client.util.SharedPreUtil;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity implements ThemeSwitchListener {
	// 注册
	private TextView register;
	// 登录
	private Button login;
	// QQ互联
	private TextView qqlogin;
	private EditText edit_username;
	private EditText edit_password;
	// top页面
	private TextView toweb;
	private TextView login_hint;// 错误提示
	
	// theme manager
	private ThemeResManager mThemeResMgr = null;
	
	TextView mTitleText = null;
	View mTitleBar = null;
	ImageView mHeaderIconIv = null;

	/**
	 * Handles message codes on the thread that created the activity. Codes 1 and 2 show and hide
	 * the progress dialog; 3, 4101 and 4102 hide it; 5 to 7 set login_hint; unknown codes are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showProgress();
				break;
			case 2:
				dismissProgress();
				break;
			case 3:// post失败
				dismissProgress();
				break;
			case 4:// 登录成功
				showToastShort(R.string.welcome_home);
				// setResult must come before finish() so that the caller receives RESULT_OK.
				LoginActivity.this.setResult(RESULT_OK);
				finish();
				onBackTransition();
				break;
			case 5:
				//提示信息
				String s = (String) msg.obj;
				// Case 5 expects msg.obj to be a String, and any other type throws
				// ClassCastException on the cast above.
				login_hint.setText(s);
				break;
			case 6:// 网络异常请检查
				login_hint.setText(R.string.no_net_and_check);
				break;
			case 7:// 登录失败
				login_hint.setText(R.string.login_fail);
				break;
			case 4101:
				dismissProgress();
				break;
			case 4102:// QQ登录出错
				dismissProgress();
				showToastLong(R.string.qq_login_error);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		SharedPreUtil.saveReferer(this.getApplicationContext(),TorvivexConfig.getWebUrl());
		leftBtn = (ImageView) this.findViewById(R.id.login_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		qqlogin = (TextView) this.findViewById(R.id.qq_login);
		qqlogin.setOnClickListener(this);
		// setFlags replaces the paint's existing flags with the underline flag rather than adding
		// to them.
		qqlogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		leftBtn.setOnClickListener(this);
		mHeaderIconIv = (ImageView) findViewById(R.id.user_icon);
		edit_username = (EditText) this.findViewById(R.id.edit_username);
		edit_password = (EditText) this.findViewById(R.id.edit_password);
		toweb = (TextView) this.findViewById(R.id.web_template);
		toweb.setOnClickListener(this);
		toweb.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		register = (TextView) this.findViewById(R.id.to_register);
		register.setOnClickListener(this);
		register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		login_hint = (TextView) this.findViewById(R.id.login_hint);
		login = (Button) this.findViewById(R.id.login);
		login.setOnClickListener(this);
		
		// Prefilling both fields lets a returning user tap login straight away.
		LoginData data = SharedPreUtil.getLoginInfo(this);
		edit_username.setText(data.getUsername());
		edit_password.setText(data.getPassword());
		
		// This listener is removed in onDestroy, so the manager's listener list does not keep
		// holding this activity.
		mThemeResMgr =  ThemeResManager.getInstance(this.getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
		setUserImg();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// QQ登录页面返回成功时结束登录页面
		// 101 matches the request code used to start QqLoginActivity in onClick. Any other request
		// or result goes to the base class.
		if(resultCode == RESULT_OK && requestCode == 101){
			this.setResult(RESULT_OK);
			finish();
		}
		else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	// 设置用户头像
	public void setUserImg() {
		// The default icon is set in both branches, so the view is not left empty when no avatar
		// is stored or while a remote one loads.
		Bitmap defaultBm = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.default_user_icon)).getBitmap();
		String token = SharedPreUtil.getToken(this);
		if (token == null || "".equals(token)) {
			setUserIcon(defaultBm);
		} else {
			setUserIcon(defaultBm);
			String imgStr = SharedPreUtil.getSetUpInfo(this,
					"userinfo_avtUrl");
			// An empty avatar URL keeps the default icon. Otherwise the loader may return a bitmap
			// directly or report one later through onLoadingComplete, and both paths go through
			// setUserIcon.
			if (!"".equals(imgStr)) {
				AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
				asyncLoader.initImageLoader(this);
				Bitmap bitmap = asyncLoader.imageLoader(imgStr, imgStr,
					TorvivexBitmapFactory.CompressType.TYPE_0, null, DiskCacheManager.TYPE_HEADICON, 0, 0,
					false, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(Object tag,
								String imageUri, Bitmap loadedImage) {
							setUserIcon(loadedImage);
						}

					});
				if (bitmap != null) {
					setUserIcon(bitmap);
				}
			}
		}
	}
	
	//设置用户头像
	public void setUserIcon(Bitmap bm){
		// Every avatar, whether default or loaded, gets the same rounding with radius 180 before
		// it is shown.
		int radius = 180;
		Bitmap bitmap = BitmapUtil.getRoundedCornerBitmap(this,
				bm, radius);
		mHeaderIconIv.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first, and the switch then acts only on this screen's own
		// view ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login:
			// Hides the soft keyboard before the login attempt.
			InputMethodUtil.hideInputMethod(this, v);
			login();
			break;
		case R.id.to_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			onGoTransition();
			break;
		case R.id.qq_login:// 跳转到手机QQ互联登录页面
			Intent qqintent = new Intent(this, QqLoginActivity.class);
			// Starts QQ sign-in for a result with code 101, so onActivityResult can close this
			// screen when it succeeds.
			startActivityForResult(qqintent, 101);
			onGoTransition();
			break;
		case R.id.web_template:
			Intent webIntent = new Intent(this, TorvivexWebActivity.class);
			startActivity(webIntent);
			onGoTransition();
			break;
		default:
			break;
		}
	}

	// 登录方法
	private void login() {
		String username = edit_username.getText().toString();
		String password = edit_password.getText().toString();

		// The username is checked first, so with both fields empty only the no-username hint
		// shows. Text is compared exactly as typed, so a value of spaces passes the check.
		if ("".equals(username)) {
			login_hint.setText(R.string.no_username);
		} else if ("".equals(password)) {
			login_hint.setText(R.string.no_password);
		} else {
			// A new LoginService is created for each attempt, and its results come back as
			// messages on mHandler.
			LoginService loginService = new LoginService(this);
			loginService.login(mHandler, username, password);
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
