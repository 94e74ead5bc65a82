/*
 * Shows one notice. The "id" extra from the launching intent goes to NoticeInfoView.getNoticeInfo
 * once the view is initialised. Activity results reach the view before the base class.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.NoticeInfoView;

/**
 * 通知信息查看
 */
public class NoticeActivity extends BaseActivity {
	private NoticeInfoView noticeView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String id = this.getIntent().getStringExtra("id");
		this.noticeView = new NoticeInfoView();
		this.noticeView.initView(this);
		this.noticeView.getNoticeInfo(id);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.noticeView.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
