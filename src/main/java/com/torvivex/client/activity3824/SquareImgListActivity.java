/*
 * Opens an image list from intent extras. "meng_id" is always passed to initView as perId, and
 * when optionId is 1 it also replaces "jiong_id" as the id given to setView.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.SquareImgListView;

/**
 * 每个梦想秀下图片列表
 *
 */
public class SquareImgListActivity extends BaseActivity {
	private SquareImgListView contentView = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		contentView = new SquareImgListView();
		int optionId = intent.getIntExtra("optionId", 0);
		String id = intent.getStringExtra("jiong_id");
		
		String perId = intent.getStringExtra("meng_id");
		// initView still receives the "jiong_id" value here; only setView sees the substitution
		// below.
		contentView.initView(this, perId, id, optionId);
		
		if(optionId == 1){
			id = intent.getStringExtra("meng_id");
		}
		contentView.setView(id);
	}
}
