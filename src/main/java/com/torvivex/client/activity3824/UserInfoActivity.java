/*
 * Shows the user info screen by handing all work to a UserInfoView: onCreate gives it this
 * activity and the optional uid extra, and activity results go to the view before the base class
 * sees them.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.UserInfoView;

/**
 * 用户信息页
 * 
 */
public class UserInfoActivity extends BaseActivity {
	private UserInfoView viewInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// 获取uid，若有
		String uid = getIntent().getStringExtra("uid");
		viewInstance = new UserInfoView();
		viewInstance.initView(this, uid);
		viewInstance.setView();
	}
	

	// 将返回结果交给视图处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		viewInstance.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
