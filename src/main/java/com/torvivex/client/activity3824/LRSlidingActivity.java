/*
 * Base for screens that slide left and right over many items with only three page views.
 * Subclasses call setPagerSize, then addChildPager with three views, then setCurrentPager. The
 * adapter reports mPageSize pages and maps each position to a view by position modulo 3. Every
 * page selection calls setCurrentPager again so the subclass can load that page. insertCache keeps
 * at most two recent items and calls the subclass's clearHistroy on the one it pushes out.
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvivex.client.image.browse.TorvivexViewPager;
import com.torvivex.client.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public abstract class LRSlidingActivity extends BaseActivity {
	TorvivexViewPager mViewPager = null;
	List<Object> mParamsList = null;
	List<View> mViewList = new ArrayList<View>(3);
	List<BaseView> mBaseViewList = new ArrayList<BaseView>(3);
	MyPagerAdapter mAdapter = null;
	int mPageSize = 0;
	List<Object> cacheList = new ArrayList<Object>(2);

	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.lrsliding_layout);
		mViewPager = (TorvivexViewPager) findViewById(R.id.torvivexViewPager);  
	}
	
	public void addChildPager(View page1, View page2, View page3){
		mViewList.add(page1);
		mViewList.add(page2);
		mViewList.add(page3);
		mViewPager.addView(page1);
		mViewPager.addView(page2);
		mViewPager.addView(page3);
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setOnPageChangeListener(new PagerChangeListener());
	}

	public void onClick(View v) {
		super.onClick(v);
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void setCurrentPager(int position){
		mViewPager.setCurrentItem(position);
	}
	
	protected void setPagerSize(int size){
		mPageSize = size;
	}
	
    
    /**
     * Example: with the cache [A, B], inserting C removes and clears A, leaving [B, C]. Inserting
     * A when the cache is just [A] changes nothing. Inserting A into [A, B] removes A without
     * clearing it and re-adds it, giving [B, A].
     */
    protected synchronized void insertCache(final Object obj){
    	if(cacheList.size() >= 2){
    		Object removeObj = cacheList.remove(0);
    		if(obj != removeObj){
    			clearHistroy(removeObj);
    		}
    	}else if(cacheList.size() == 1 && obj == cacheList.get(0)){
    		return;
    	}
    	cacheList.add(obj);
    }

    protected abstract void clearHistroy(final Object obj);
	
	class MyPagerAdapter extends PagerAdapter {

		public int getCount() {
			return mPageSize;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void destroyItem(View container, int position, Object object) {
		}

		/**
		 * With three views, positions 0, 3 and 6 all return the first view.
		 */
		public Object instantiateItem(View container, int position) {
			int p = position % 3;
			return mViewList.get(p);
		}
	}

	class PagerChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int p) {
			setCurrentPager(p);
		}
	}
}
