/*
 * Inflates the main layout and gives its root LinearLayout to a SetUpView, which fills and drives
 * the settings screen. Activity results are forwarded to that view.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.torvivex.client.view.SetUpView;

/**
 * 设置界面，内容和逻辑在SetUpView中。
 */
public class SetActivity extends BaseActivity {
	private SetUpView setUpView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setUpView = new SetUpView();
		// The view is initialized with the container first and filled second. onActivityResult
		// depends on setUpView having been created here.
		setUpView.initView(this, (LinearLayout) findViewById(R.id.main));
		setUpView.setView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SetUpView.onViewResult先取resultCode
		setUpView.onViewResult(resultCode, requestCode, data);
	}
}
