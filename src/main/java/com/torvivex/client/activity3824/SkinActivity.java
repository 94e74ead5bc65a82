/*
 * Shows a two-tab screen whose title texts and pager switch between two pages, both inflated from
 * the same grid layout. One page is filled by SkinGridView and the other by StyleView. onCreate
 * wires the title clicks to onClick, then initViewPager sizes the underline cursor before it
 * builds the pager and its listener. PagerListener reads bmpW and offset when it is constructed,
 * so that order matters. Page changes reach PagerListener, which slides the cursor and recolors
 * the titles through selectedItem.
 */
package com.torvivex.client.activity3824;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.adapter.Torvivex_lib_GuidePagerAdapter;
import com.torvivex.client.image.browse.TorvivexViewPager;
import com.torvivex.client.view.SkinGridView;
import com.torvivex.client.view.StyleView;

import java.util.ArrayList;

/**
 * 皮肤换装主菜单
 */
public class SkinActivity extends BaseActivity{
	
	TextView mSkinTv = null;
	TextView mStyleTv = null;
    ImageView mCursor = null;
    TorvivexViewPager mViewPager = null;
    
    View mSkinFrame = null;
    View mStyleFrame = null;
	
	/**
	 * Cursor width in pixels, half the display width; on a 1080-pixel-wide display it is 540.
	 */
	private int bmpW;
	/**
	 * Left start of the cursor; initCursorView resets it to 0, so the cursor begins flush with the
	 * left edge.
	 */
	private int offset = 0; 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.skin_activity);
		mSkinTv = (TextView) findViewById(R.id.skin);
		// The activity itself receives both title clicks, and onClick tells them apart by view id.
		mSkinTv.setOnClickListener(this);
		mStyleTv = (TextView) findViewById(R.id.style);
		mStyleTv.setOnClickListener(this);

		initViewPager();
	}
	
	private void initViewPager(){
		initCursorView();
		
		mViewPager = (TorvivexViewPager)findViewById(R.id.torvivexViewPager);
		LayoutInflater mInflater = LayoutInflater.from(this);
		mSkinFrame = mInflater.inflate(R.layout.skin_gridview, null);
		mStyleFrame = mInflater.inflate(R.layout.skin_gridview, null);
		
		StyleView styleView = new StyleView();
		styleView.initView(SkinActivity.this,mStyleFrame);
		View main = findViewById(R.id.main);
		SkinGridView skinGridView = new SkinGridView();
		// Unlike StyleView, SkinGridView is also given the root view R.id.main.
		skinGridView.initView(SkinActivity.this,mSkinFrame,main);
		
		// Page order fixes the indexes used everywhere else: index 0 is the skin page and index 1
		// is the style page.
		ArrayList<View> pagerViews = new ArrayList<View>();
		pagerViews.add(mSkinFrame);
		pagerViews.add(mStyleFrame);
		
		Torvivex_lib_GuidePagerAdapter pageAdapter = new Torvivex_lib_GuidePagerAdapter(pagerViews);
		
		mViewPager.setAdapter(pageAdapter);
		mViewPager.setOnPageChangeListener(new PagerListener());
		mViewPager.setCurrentItem(0);
		// Colors the titles for the starting page directly, without waiting for a page change.
		selectedItem(0);
	}
	
	private void initCursorView(){
		mCursor = (ImageView) findViewById(R.id.theme_cursor);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCursor.getLayoutParams();
        // The cursor spans half the screen, one half for each tab.
        params.width = getWindowManager().getDefaultDisplay().getWidth()/2;
        mCursor.setLayoutParams(params);
        
        bmpW = getWindowManager().getDefaultDisplay().getWidth()/2;
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        offset = 0;
        // Translating by offset, which is 0 here, leaves the cursor image drawn at its layout
        // position.
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        mCursor.setImageMatrix(matrix);
	}
	
	/**
	 * 设置标题Item选中样式
	 * 
	 * @param position
	 */
	private void selectedItem(int position){
        // Any position other than 0 is treated as the second tab.
        if(position == 0){
            mSkinTv.setTextColor(getResources().getColor(R.color.theme_title_select));
            mStyleTv.setTextColor(getResources().getColor(R.color.theme_title_unselect));
        }else{
            mStyleTv.setTextColor(getResources().getColor(R.color.theme_title_select));
            mSkinTv.setTextColor(getResources().getColor(R.color.theme_title_unselect));
        }
	}
	
	public void onClick(View v) {
		super.onClick(v);
		// Ids other than the two titles get only the superclass handling.
		switch (v.getId()) {
		case R.id.skin:
			mViewPager.setCurrentItem(0);
			selectedItem(0);
			break;
		case R.id.style:
			mViewPager.setCurrentItem(1);
			selectedItem(1);
			break;

		}
	}
	
    class PagerListener implements ViewPager.OnPageChangeListener{

        public void onPageScrollStateChanged(int position) {
        }

        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
            case 0:
                // With offset 0 and a 1080-pixel display, one is 540, so page 0 slides the cursor
                // from x=540 back to 0, and page 1 slides it from 0 to 540.
                animation = new TranslateAnimation(one, 0, 0, 0);
                break;
            case 1:
                animation = new TranslateAnimation(offset, one, 0, 0);
                break;
            default:
                break;
            }
            // A TranslateAnimation does not move the view itself, so fill-after keeps the cursor
            // at its end position once the 300 ms run finishes.
            animation.setFillAfter(true);
            animation.setDuration(300);
            mCursor.startAnimation(animation);
            
            selectedItem(position);
        }
        
        float old = 0;
        /**
         * Computed once, when the listener is created in initViewPager, after initCursorView has
         * set bmpW and offset.
         */
        int one = offset * 2 + bmpW;
    }
	
}
