/*
 * Hosts a GuideView that onCreate sets up, and also asks AppConfig to clear the stored APK file.
 * onDestroy releases the view through myGc and requests garbage collection.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;

import com.torvivex.client.config.AppConfig;
import com.torvivex.client.view.GuideView;

public class GuideActivity extends BaseTagActivity{
	GuideView guideView=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guideView=new GuideView(this);
		guideView.setView();
		AppConfig.getInstance().clearAPKFile();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		guideView.myGc();
		guideView=null;
		System.gc();
	}

}
