/*
 * Reads "startId" from the launching intent, with 0 as the default, and passes it to a new
 * StarFortuneView. That view is then set up with initView and filled by setView, in that order.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;

import com.torvivex.client.view.StarFortuneView;

/**
 * 占星屋详情
 *
 */
public class StarFortuneActivity extends BaseActivity {
	
	private StarFortuneView startFortuneView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int selectId = getIntent().getIntExtra("startId", 0);
		startFortuneView = new StarFortuneView();
		startFortuneView.initView(StarFortuneActivity.this, selectId);
		startFortuneView.setView();
	}
	
}
