/*
 * Shows RSS detail pages in a sliding pager. The ids list, mark, title and start index come from
 * the intent, and the pager size is set to the list size. Three RSSDetailView pages are built and
 * reused in turn. setCurrentPager picks a page by position modulo 3 and loads the item at that
 * position unless the view is already cached, then records it and lets the base class switch
 * pages.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.view.RSSDetailView;

import java.util.ArrayList;

public class RSSDetailActivity extends LRSlidingActivity {
	
	private RSSDetailView detailView = null;
	
	ArrayList<String> mIdsList = new ArrayList<String>();
	
	String mark = null;
	String title = null;
	int currentId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// A missing extra gives null, and the pager size then becomes 0.
		mIdsList = i.getStringArrayListExtra("idsList");
		mark = i.getStringExtra("mark");
		title = i.getStringExtra("title");
		currentId = i.getIntExtra("id", 0);
		
		setPagerSize(mIdsList!=null?mIdsList.size():0);
		
		View view = LayoutInflater.from(this).inflate(R.layout.rss_detail, null);
		RSSDetailView detailView = new RSSDetailView(this, view);
		View view1 = LayoutInflater.from(this).inflate(R.layout.rss_detail, null);
		RSSDetailView detailView1 = new RSSDetailView(this, view1);
		View view2 = LayoutInflater.from(this).inflate(R.layout.rss_detail, null);
		RSSDetailView detailView2 = new RSSDetailView(this, view2);
		mBaseViewList.add(detailView);
		mBaseViewList.add(detailView1);
		mBaseViewList.add(detailView2);
		
		
		addChildPager(view, view1, view2);
		setCurrentPager(currentId);
	}
	
	@Override
	public void addChildPager(View view1, View view2, View view3) {
		super.addChildPager(view1, view2, view3);
	}
	
	@Override
	protected void setCurrentPager(int position) {
		// 三个页面循环复用
		RSSDetailView detailView = (RSSDetailView)mBaseViewList.get(position%3);
		// A view held in the base class's cacheList keeps its content. Otherwise its history is
		// cleared and it loads the id at this position.
		if(!cacheList.contains(detailView)){
			detailView.clearHistroy();
			detailView.setView(mIdsList.get(position), title, mark);
		}
		// Each page acts as its own click listener.
		detailView.setViewClickListener(detailView);
		insertCache(detailView);
		super.setCurrentPager(position);
	}
	
	@Override
	protected void clearHistroy(Object obj) {
		RSSDetailView detailView = (RSSDetailView)obj;
		detailView.clearHistroy();
	}
	
}
