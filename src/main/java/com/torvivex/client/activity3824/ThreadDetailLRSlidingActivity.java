/*
 * Provides a sliding pager backed by only three views that are reused in turn: position p always
 * shows view p % 3, while getCount reports the size set with setPagerSize. Subclasses call
 * setPagerSize and addChildPager before setCurrentPager, and override setCurrentPager to fill the
 * view for a position. A swipe calls setCurrentPager again through PagerChangeListener. cacheList
 * keeps up to two filled views so that revisiting them skips a reload, and views evicted from it
 * go to clearHistroy.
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

/**
 * 三个页面循环复用的左右滑动详情页
 */
public abstract class ThreadDetailLRSlidingActivity extends BaseActivity {
	TorvivexViewPager mViewPager = null;
	List<Object> mParamsList = null;//参数缓存列表
	/**
	 * The three reusable page views, indexed by position % 3.
	 */
	List<View> mViewList = new ArrayList<View>(3);
	/**
	 * Controller for each page view, at the same index as in mViewList.
	 */
	List<BaseView> mBaseViewList = new ArrayList<BaseView>(3);
	MyPagerAdapter mAdapter = null;
	int mPageSize = 0;
	/**
	 * Holds at most two views, kept by insertCache with the oldest first.
	 */
	List<Object> cacheList = new ArrayList<Object>(2);
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.thread_detail_lsliding_layout);
		mViewPager = (TorvivexViewPager) findViewById(R.id.torvivexViewPager);
	}
	
	public void addChildPager(View page1,View page2,View page3){
		mViewList.add(page1);
		mViewList.add(page2);
		mViewList.add(page3);
		// The pages are added as pager children here, and instantiateItem returns the same views.
		mViewPager.addView(page1);
		mViewPager.addView(page2);
		mViewPager.addView(page3);
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setOnPageChangeListener(new PagerChangeListener());
	}
	
	@Override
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
	
	class MyPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mPageSize;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Nothing is removed, so the three views stay attached and are reused.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
		}
		
		/**
		 * 滑屏调用一次或多次 刷新调用一次
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			// Position 7, for example, returns view 1.
			int p = position%3;
			return mViewList.get(p);
		}
	}
	
	class PagerChangeListener implements ViewPager.OnPageChangeListener{
        public void onPageScrollStateChanged(int position) {
        }

        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        	// Swipes go through the subclass override, which fills the view before the pager
        	// moves.
        	setCurrentPager(position);
        }
	}
	
	/**
	 * With [A,B] cached, inserting C drops and clears A, giving [B,C]. Inserting A into [A,B]
	 * drops A without clearing it and gives [B,A]. With one entry, inserting that same entry again
	 * changes nothing.
	 */
	protected synchronized void insertCache(Object obj){
		if(cacheList.size() >=2){
			Object removeObj = cacheList.remove(0);
			if(obj != removeObj){
				clearHistroy(removeObj);
			}
		}else if(cacheList.size() == 1){
			if(obj == cacheList.get(0)){
				return;
			}
		}
		cacheList.add(obj);
	}
	
	protected abstract void clearHistroy(Object obj);
	
}
