/*
 * Hosts a CoverView, which onCreate builds, initialises with this activity and lays out. onDestroy
 * releases it through myGc, drops the reference and requests garbage collection.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;

import com.torvivex.client.view.CoverView;

public class CoverActivity extends BaseTagActivity {
	private CoverView coverView=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coverView=new CoverView();
		coverView.initView(this);
		coverView.setView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		coverView.myGc();
		coverView=null;
		System.gc();
	}
	

}
