/*
 * Hosts the post-composing screen. It reads the path, fid and typeid extras, inflates the post
 * layout and hands both to a PostMsgView. That view then gets every event the activity sees while
 * it is non-null: results from launched screens, saved and restored state, the back key, stop and
 * destroy.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.view.PostMsgView;

public class PostMsgActivity extends BasePostThreadActivity {
	PostMsgView postMsgView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		String fid = intent.getStringExtra("fid");
		String typeid = intent.getStringExtra("typeid");
		
		View contentView = LayoutInflater.from(this).inflate(R.layout.post_layout, null);
		setContentView(contentView);
		
		// initView runs first, so the view holds the activity and the layout before setForumInfo
		// and setView are called.
		postMsgView = new PostMsgView();
		postMsgView.initView(this, contentView);
		postMsgView.setForumInfo(path, fid, typeid);
		
		postMsgView.setView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("PostMsgActivity------onActivityResult");
		if (postMsgView != null) {
			postMsgView.onViewResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The view writes its state before super, so it lands in the same bundle the framework
		// saves.
		if(postMsgView!=null){
			postMsgView.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(postMsgView!=null){
			postMsgView.onRestoreInstanceState(savedInstanceState);
		}
	}
	@Override
	protected void onDestroy() {
		if (postMsgView != null) {
			postMsgView.onMyGc();
		}
		// Cleared after onMyGc, so any later callback finds null and skips forwarding.
		postMsgView = null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected boolean onKeyCodeBackDown() {
		// The view decides how back is handled; with no view the method answers true.
		if (postMsgView != null) {
			return postMsgView.onKeyCodeBackDown();
		} else {
			return true;
		}
	}
	
	@Override
	protected void onStop() {
		if (postMsgView != null) {
			postMsgView.stopXF();
		}
		super.onStop();
	}
	
}
