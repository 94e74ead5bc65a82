/*
 * Initializes the AppConfig singleton with this activity first, then lets SplashView build and run
 * the screen. The activity sets no layout itself.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;

import com.torvivex.client.config.AppConfig;
import com.torvivex.client.view.SplashView;

/**
 * 启动页：显示载入画面并开始启动工作，随后进入引导页、封面页或主界面。
 */
public class SplashActivity extends BaseTagActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.getInstance().initConfig(this);
		new SplashView(this).setView();
	}
}
