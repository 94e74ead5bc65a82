/*
 * Collects a user name, password, repeated password and email. It checks them in order and, only
 * when all pass, hands them to RegisterService, which reports through mHandler. The handler shows
 * or hides progress and closes the screen on the outcome codes.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torvivex.client.service.RegisterService;
import com.torvivex.client.util.InputMethodUtil;

/**
 * 发送一个请求参数给服务器的
 *
 */
public class RegisterActivity extends BaseActivity {
	EditText mUserNameEt, mUserPasswordEt, mCheckPasswordEt, mEmailEt = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		findViewById(R.id.register_back).setOnClickListener(this);
		findViewById(R.id.register_submit).setOnClickListener(this);
		mUserNameEt = (EditText) findViewById(R.id.register_user_name);
		mUserPasswordEt = (EditText) findViewById(R.id.register_password);
		mCheckPasswordEt = (EditText) findViewById(R.id.register_check_password);
		mEmailEt = (EditText) findViewById(R.id.register_user_email);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.register_submit:
			InputMethodUtil.hideInputMethod(RegisterActivity.this, v);
			register();
			break;
		}
		// super.onClick runs after both cases, so the base class also sees these clicks.
		super.onClick(v);
	}

	private void register() {
		String username = mUserNameEt.getText().toString();
		String password = mUserPasswordEt.getText().toString();
		String checkpwd = mCheckPasswordEt.getText().toString();
		String email = mEmailEt.getText().toString();

		// Checks stop at the first failure, with one toast. For example, an empty name with
		// mismatched passwords shows only the name message. Passwords must be exactly equal, so
		// "abc" and "abc " differ; the email is checked only for emptiness.
		if ("".equals(username)) {
			Toast.makeText(this, R.string.no_username, Toast.LENGTH_SHORT)
					.show();// 请输入用户名
		} else if ("".equals(password)) {
			Toast.makeText(this, R.string.no_password, Toast.LENGTH_SHORT)
					.show();// 请输入密码
		} else if (!password.equals(checkpwd)) {
			Toast.makeText(this, R.string.register_password_error,
					Toast.LENGTH_SHORT).show();// 两次输入的密码不一致
		} else if ("".equals(email)) {
			Toast.makeText(this, R.string.register_no_email, Toast.LENGTH_SHORT)
					.show();// 请输入电子邮件
		} else {
			// Both the password and its repeat are sent to the service.
			RegisterService registerService = new RegisterService(this);
			registerService.register(mHandler, username, password, checkpwd,
					email);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 1 to 3 only toggle progress: 1 shows it, 2 and 3 hide it.
			case 1:
				showProgress();
				break;
			case 2:
				dismissProgress();
				break;

			case 3:
				dismissProgress();
				break;
			  // Code 5 shows the String in msg.obj. Codes 4, 5 and 7 all set RESULT_OK, finish and
			  // play the back transition.
			  case 5 :
				  String result = (String) msg.obj;
				  Toast.makeText(RegisterActivity.this,result, Toast.LENGTH_SHORT).show();
				  setResult(RESULT_OK);
				  finish();
				  onBackTransition();
				break;
			case 4:
				showToastShort(R.string.register_success);
				setResult(RESULT_OK);
				finish();
				onBackTransition();
				break;
			case 7:
				Toast.makeText(RegisterActivity.this, "注册失败",Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				onBackTransition();
				break;
			}
		};
	};
}
