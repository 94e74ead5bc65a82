/*
 * Shared base for the app's screens. onCreate registers the activity with the ActivityManager
 * singleton and onDestroy removes it, so subclasses must call through to super in both. The click
 * handler, progress dialog, toast and slide-transition helpers are protected, for subclasses to
 * call. The progress dialog field is the only state these helpers share.
 */
package com.torvivex.client.activity3824;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.manager.ActivityManager;

/**
 * 界面基类：标题栏返回键、进度框、提示和切换动画。
 * onCreate不设置内容，内容由子类或各View设置。
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected ImageView leftBtn;
	protected TextView title;
	protected TextView complete;
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 记录打开的界面，退出程序时统一关闭
		ActivityManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only btn_left is handled here. Clicks on other views do nothing, so a subclass that
		// registers more views must override this method.
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			// The transition runs right after onBackPressed, so the closing screen slides out to
			// the right, the reverse of onGoTransition.
			onBackTransition();
			break;
		}
	}

	protected void showProgress() {
		// Each call builds a new dialog and replaces pd, so dismissProgress acts only on the most
		// recent one.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.dialog_tv));
		pd.show();
	}

	protected void dismissProgress() {
		// 窗口已关闭时dismiss抛出的异常忽略
		try {
			if (pd != null) {
				pd.dismiss();
			}
		} catch (Exception e) {
		}
	}

	protected void showToastShort(int textid) {
		Toast.makeText(this, textid, Toast.LENGTH_SHORT).show();
	}

	protected void showToastLong(int textid) {
		Toast.makeText(this, textid, Toast.LENGTH_LONG).show();
	}

	protected void showToastLong(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	protected void onGoTransition() {
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}

	protected void onBackTransition() {
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}
}
