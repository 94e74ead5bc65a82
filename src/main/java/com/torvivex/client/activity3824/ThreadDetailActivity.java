/*
 * Shows post details that the user can page through left and right over a list of tids, reusing
 * three ThreadDetailView pages from ThreadDetailLRSlidingActivity. onCreate reads the tids,
 * first-load page numbers, tab titles and start position from the intent. A lone "tid", as from a
 * push, becomes one-item lists. setCurrentPager loads the view at position % 3 unless it is still
 * cached. mCurrentPosition tracks the page on screen, so that activity results go to its view.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.view.ThreadDetailView;

import java.util.ArrayList;

/**
 * 帖子详情
 */
public class ThreadDetailActivity extends ThreadDetailLRSlidingActivity {

	private ThreadDetailView threadDetail;
	/**
	 * When this is "push", pressing back opens MainActivity; the value is also passed to every
	 * view.
	 */
	private String action;
	
	/**板块名称*/
	String plateName = null;
	
	/**详情页onCreate传入的参数tid*/
	ArrayList<String> tids = new ArrayList<String> ();
	
	/**首次加载详情的页码*/
	ArrayList<String> pages = new ArrayList<String> ();
	
	/**页签显示标题*/
	String titleName;
	ArrayList<String> mTitleNameList = new ArrayList<String> ();
	
	/**
	 * Updated by each setCurrentPager call and read by onActivityResult.
	 */
	int mCurrentPosition = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String tid = intent.getStringExtra("tid");
		plateName = intent.getStringExtra("plateName");
		action = intent.getStringExtra("action");
		titleName = intent.getStringExtra("titleName");
		
		mCurrentPosition = intent.getIntExtra("position",0);
		// When "tids" is present, "titleNameList" must hold an entry for each tid, because
		// setCurrentPager reads the title at the same position.
		tids = intent.getStringArrayListExtra("tids");
		pages = intent.getStringArrayListExtra("pages");
		mTitleNameList = intent.getStringArrayListExtra("titleNameList");
		
		// If both "tids" and "tid" are missing, tids stays null and the pager gets zero pages.
		if(tids == null){
			if(tid != null){//单个tid，如推送消息
				tids = new ArrayList<String>();
				mTitleNameList = new ArrayList<String> ();
				tids.add(tid);
				mTitleNameList.add(titleName);
			}
		}
		
		int pageSize = tids != null ?  tids.size() : 0 ;
		setPagerSize(pageSize);
		// A null or empty plate name falls back to the default heading.
		plateName = plateName == null || plateName.length() == 0 ? "详情" : plateName;
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.thread_detail_view, null);
		ThreadDetailView view1Detail = new ThreadDetailView(this, view1);
		
		View view2 = inflater.inflate(R.layout.thread_detail_view, null);
		ThreadDetailView view2Detail = new ThreadDetailView(this, view2);
		View view3 = inflater.inflate(R.layout.thread_detail_view, null);
		ThreadDetailView view3Detail = new ThreadDetailView(this, view3);
		mBaseViewList.add(view1Detail);
		mBaseViewList.add(view2Detail);
		mBaseViewList.add(view3Detail);
		addChildPager(view1, view2, view3);
		setCurrentPager(mCurrentPosition);
	}
	
	@Override
	protected void setCurrentPager(int position) {
		// Recorded before loading, so that a result arriving later goes to this page's view.
		mCurrentPosition = position;
		
		// Position 5, for example, uses view 2 of the three.
		ThreadDetailView threadDetailView = (ThreadDetailView)mBaseViewList.get(position%3);
		if(!cacheList.contains(threadDetailView)){//非缓存的
			threadDetailView.clearHistroy();
			// Without a "pages" extra, every post opens with a null page; with it, pages must have
			// an entry for each position.
			if(pages == null){
				threadDetailView.setView(tids.get(position),null,action,plateName,mTitleNameList.get(position));
			}else{
				threadDetailView.setView(tids.get(position),pages.get(position),action,plateName,mTitleNameList.get(position));
			}
		}
		threadDetailView.setViewClickListener(threadDetailView);
		// insertCache may evict the oldest cached view and clear it through clearHistroy.
		insertCache(threadDetailView);
		super.setCurrentPager(position);
	}

	@Override
	protected void clearHistroy(Object obj) {
		ThreadDetailView threadDetailView = (ThreadDetailView)obj;
		threadDetailView.clearHistroy();
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Uses the same position % 3 mapping to find the view that is on screen.
		ThreadDetailView threadDetailView = (ThreadDetailView)mBaseViewList.get(mCurrentPosition%3);
		threadDetailView.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// A detail opened from a push opens MainActivity as it finishes, because no main
        	// screen may exist behind it.
        	if("push".equals(action)){ 
        		Intent intent = new Intent(ThreadDetailActivity.this,
        				MainActivity.class);
                startActivity(intent);
                finish();
                onBackTransition();
                return true; 
        	}
        	// Other back presses finish the activity here and still pass the event on to the
        	// superclass.
        	finish();
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
}
