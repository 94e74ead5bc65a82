/*
 * Delegates the location screen to a LocationView initialised with this activity. onDestroy lets
 * the view clean up through destroyView before the activity's own teardown.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;

import com.torvivex.client.view.LocationView;

public class LocationActivity extends BaseActivity{
	private LocationView locationView=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationView=new LocationView();
		locationView.initView(this);
	}
	protected void onDestroy() {
		locationView.destroyView();
		super.onDestroy();
	}

}
