/*
 * Shows the about screen. onCreate inflates the layout, puts the installed package's versionName
 * into the version text, sets the title, and routes the left title-bar button to this activity's
 * click handling. It also registers with the shared theme loader so theme switches reach
 * switchTheme. onDestroy unregisters it, so those two calls must stay paired.
 */
package com.torvivex.client.activity3824;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.theme.ThemeResManager;

public class AboutActivity extends BaseActivity implements ThemeSwitchListener {
	private ThemeResManager mThemeResMgr = null;
	TextView mTitleText = null;
	View mTitleBar = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		
		String packageName = getPackageName();
		String version = null;
		// If the package lookup fails, version stays null, and that null is what the version text
		// receives.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		
		mTitleBar = findViewById(R.id.include1);
		leftBtn=(ImageView) findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);	
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(R.string.about_us);
		
		TextView appversion = (TextView) findViewById(R.id.app_version);
		appversion.setText(version);
		
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setOnClickListener(this);
		
		mThemeResMgr = ThemeResManager.getInstance(getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		
		// This theme drawable replaces the background resource set a few lines above, so the
		// theme's selector is what shows.
		leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(this, "barbut_selector"));
	}
	
	public void onDestroy() {
		super.onDestroy();
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}

	@Override
	public void switchTheme() {
	}
	
	

}
