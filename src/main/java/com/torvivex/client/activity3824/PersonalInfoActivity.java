/*
 * Hands the personal info screen to PersonalInfoView, calling initView and then setView in
 * onCreate. Each activity result goes to the view before the base class handles it.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.PersonalInfoView;

/**
 * 客户端个人信息页面
 *
 */
public class PersonalInfoActivity extends BaseActivity {
	private PersonalInfoView viewInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.viewInstance = new PersonalInfoView();
		this.viewInstance.initView(this);
		this.viewInstance.setView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.viewInstance.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
