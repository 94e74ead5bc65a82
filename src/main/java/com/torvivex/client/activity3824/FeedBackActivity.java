/*
 * Delegates the feedback screen to a FeedBackView created with this activity and initialised in
 * onCreate.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;

import com.torvivex.client.view.FeedBackView;

public class FeedBackActivity extends BaseActivity {
	
	private FeedBackView fbView=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fbView=new FeedBackView(this);
		fbView.initView();
	}
	
}
