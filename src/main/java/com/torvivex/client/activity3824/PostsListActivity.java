/*
 * Shows the post list for one forum. The fid and title extras go to a PostsListView, which is
 * initialised, filled by setView and then asked for favourite forum data through getFavForum.
 * Activity results are passed to that view, and the back key becomes an onBackPressed call.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvivex.client.util.LogUtil;
import com.torvivex.client.view.PostsListView;

/**
 * 帖子列表的Activity 类 
 *
 */
public class PostsListActivity extends BaseActivity {
	
	private PostsListView postsListView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i("PostsListActivity", "onCreate");
		setContentView(R.layout.posts_list_view);//xml 是帖子页面的ui布局
		Intent intent = getIntent();
		String fid = intent.getStringExtra("fid");
		String title = intent.getStringExtra("title");
		postsListView = new PostsListView();
		postsListView.initView(this, fid, title);//这里是来给帖子界面初始化的
		postsListView.setView();//给帖子进行具体的设置
		postsListView.getFavForum();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded before super. postsListView is set in onCreate and cleared only in onDestroy,
		// so a result arriving in between reaches the view.
		postsListView.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		postsListView = null;
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		return super.onKeyDown(keyCode,event);
	}
}
