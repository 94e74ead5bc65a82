/*
 * Hosts the main tabbed screen built by Main_Fling_View and passes activity results and back
 * presses on to it. On a fresh start it may run the update check. When launched with action_id
 * 4098 it instead opens UpdateDialogActivity and reinitialises AppConfig. The current tab index is
 * saved and restored across recreation. Back needs two presses within two seconds before it sends
 * the user to the home screen.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.torvivex.client.config.AppConfig;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.Main_Fling_View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面（TAB页面）
 *
 */
public class MainActivity extends BaseActivity{
	Main_Fling_View flingView = null;//主页面view
	private boolean isExit = false;//判断是否退出
	private int currentItem = 0;//主页面中的Tab页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化tab主页面的view及监听事件
		flingView = new Main_Fling_View(this);
		flingView.setView();
		
		//如果用户已登录，拉取通知数量信息
		if (!"".equals(SharedPreUtil.getToken(this))) {
			flingView.getNoticeNmuMsg();
		}
		
		//异常退出时启动主页面传递过来的id
		int action_id = this.getIntent().getIntExtra("action_id", 0);
		//savedInstanceState == null是为了防止屏幕发生旋转时重新走一边oncreate方法
		if (savedInstanceState == null 
				&& !"false".equals(SharedPreUtil.getSetUpInfo(this, "update_on_off"))
				&& action_id != 4098){
				AppConfig.getInstance().checkUpdate(this);
		}
		switch(action_id){
		case 4098://对话框
			Intent dialogIntent = new Intent(this, UpdateDialogActivity.class);
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.putExtra("message", R.string.uncaught_exception_tis);
			this.startActivity(dialogIntent);
			AppConfig.getInstance().initConfig(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 处理各个子view的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		flingView.onViewResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The visible tab is read just before saving. If the view is gone, the last known index is
		// saved instead.
		if(flingView != null){
			currentItem = flingView.getCurrentPager();
		}
		outState.putInt("currentItem", currentItem);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 when the key is absent, which selects the first tab.
		currentItem = savedInstanceState.getInt("currentItem");
		if(flingView != null){
			flingView.setViewCurrentPager(currentItem);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(flingView != null){
			flingView.myGc();
			flingView = null;
		}
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for back consumes the key, so the base class never handles it.
		boolean result = true;
		//如果在论坛的搜索页面按下返回键
		if(keyCode == KeyEvent.KEYCODE_BACK && flingView != null &&  flingView.getForumView() != null && flingView.getCurrentPager() == 1 && 
				flingView.getForumView().getIsSearchState()){
			flingView.getForumView().hideSearchBar();
		}
		
		// 当按下"back"键时
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 程序退出时调用
	 */
	private void exitBy2Click() {
		// The first press sets isExit, and a Timer thread clears it after 2000 ms. A second press
		// inside that window opens the home screen without finishing this activity.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			try {
				Intent intent = new Intent("android.intent.action.MAIN");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addCategory("android.intent.category.HOME");
				startActivity(intent);
				overridePendingTransition(R.anim.activity_left_in,
						R.anim.activity_left_out);
			} catch (Exception e) {
			}
		}

	}

}
