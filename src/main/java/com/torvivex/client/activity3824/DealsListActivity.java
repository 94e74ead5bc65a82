/*
 * Shows a deals list. onCreate reads "title" and "id" from the intent, saves an empty referer,
 * inflates the layout and hands it to a DealsListView. onResume asks the list to refresh, and
 * onDestroy tears the view down and drops the reference.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.DealsListView;

public class DealsListActivity extends BaseActivity{
	DealsListView mDealsListView = null;
	String mTitleStr = null;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mTitleStr = getIntent().getStringExtra("title");
		String id = getIntent().getStringExtra("id");
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.deals_list_view, null);
		SharedPreUtil.saveReferer(this, "");
		setContentView(view);
		mDealsListView = new DealsListView(this);
		mDealsListView.initView(view, mTitleStr, id);
	}
	
	public void onResume(){
		super.onResume();
		mDealsListView.notifyList();
	}
	
	public void onDestroy(){
		super.onDestroy();
		mDealsListView.destroyView();
		mDealsListView.myGc();
		mDealsListView = null;
	}
}
