/*
 * Hands the whole screen to NearByMLView. initView builds it in onCreate, and destroyView releases
 * it before the base onDestroy runs.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;

import com.torvivex.client.view.NearByMLView;

/**
 * 用来加载显示地址的类
 */
public class NearByMLocActivity extends BaseActivity {
	
	private NearByMLView nearByMLView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.nearByMLView = new NearByMLView();
		this.nearByMLView.initView(this);
	}
	
	@Override
	protected void onDestroy() {
		this.nearByMLView.destroyView();
		super.onDestroy();
	}
}
