/*
 * Builds a tabbed screen with up to three tabs (Read, Life, Resource) and a ViewPager that holds
 * one page for each shown tab. HomeConfig decides which tabs are shown and which one opens first.
 * A cursor image under the tabs slides to the selected tab through a TranslateAnimation. Tab
 * clicks and page swipes both end in selectedItem, which recolours the tabs, creates the page's
 * content object on its first selection, and moves the cursor. initView must run showFrame()
 * first, because initCursorView and addFrame read the mFrames list and mFrameCount that it fills.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.Torvivex_lib_GuidePagerAdapter;
import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.service.PlazaService;
import com.torvivex.client.service.ResourceService;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;

public class CommunityCenter extends BaseView{
	public View mParentView = null;
	private View mTitleBar = null;
	private TextView mTitleText = null;
	private ViewPager mContentView = null;
	private ImageView mCursorIv = null;
	boolean LOADING=false;
	PlazaService mService = null;
	private ResourceService reSource = null;
	private TextView mReadTv = null;
	private TextView mLifeTv = null;
	private TextView mResourceTv = null;
	View mReadView = null;
	ViewGroup mLifeView = null;
	ViewGroup mResView = null;
	PlazaView mRead = null;
	LifeView mLife = null;
	private ResView resView = null;
	
	/**
	 * title栏上面各项（读图、生活、资讯）的Tag
	 */
	private final static int READ_ID = 0;
	/**
	 * These IDs are the switch cases in selectedItem and onPageSelected, while the pager is
	 * indexed by position in mFrames. The two differ when a tab is hidden: with Read hidden,
	 * LIFE_ID is at page 0.
	 */
	private final static int LIFE_ID = 1;
	private final static int RES_ID = 2;
	
	/**
	 * title栏上面各项（读图、生活、资讯）下方滚动条的宽度
	 */
	private int bmpW;
	/**
	 * Stays 0, so the leftmost cursor position is x = 0 in every animation in cursor().
	 */
	private int offset = 0;
	/**
	 * Field initialisers run while bmpW is still 0, so one and two start at 0 until initCursorView
	 * recomputes them from the screen width.
	 */
	int one = offset * 2 + bmpW; 
	int two = one * 2;
	
	/**
	 * 当前title栏上面显示的各项（读图、生活、资讯）中最后选择的位置（mFrames的下标）
	 */
	int mCursorIndex = 0;
	
	/**
	 * title栏上面显示的项数
	 */
	private int mFrameCount = 0;
	/**
	 * title栏上面显示的项（READ_ID、LIFE_ID、RES_ID），按显示顺序，也是ViewPager的页序
	 */
	private ArrayList<Integer> mFrames = new ArrayList<Integer>();
	
	/**
	 * The order matters: tabs are registered, then the cursor is sized by the tab count, then
	 * pages are built, and only then is the default tab selected.
	 */
	@SuppressWarnings("deprecation")
	public void initView(Context context,View mainView) {
		super.initView(context);
		SharedPreUtil.saveReferer(context, "");
		mParentView = mainView;
		mTitleBar = mParentView.findViewById(R.id.community_title_bar);
		mTitleBar.setVisibility(View.GONE);
		mTitleText = (TextView)mParentView.findViewById(R.id.community_title_text);
		mTitleText.setText(HomeConfig.getPlazaName(mContext));
		mReadTv = (TextView)mParentView.findViewById(R.id.read);
		mReadTv.setOnClickListener(this);
		mLifeTv = (TextView)mParentView.findViewById(R.id.life);
		mLifeTv.setOnClickListener(this);
		mResourceTv = (TextView)mParentView.findViewById(R.id.resource);
		mResourceTv.setOnClickListener(this);
		showFrame();
		
		mCursorIv = (ImageView)mParentView.findViewById(R.id.community_cursor);
		initCursorView();
		mContentView = (ViewPager) mParentView.findViewById(R.id.fling_view);
		addFrame();
		// getDefaultFrame supplies a tab ID, not a page index; showFrame(int) converts it through
		// mFrames.
		showFrame(HomeConfig.getDefaultFrame(mContext));
		
		// Registered here and removed in myGc, so switchTheme keeps being called until myGc runs.
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}
	
	
	
	/**
	 * 显示title栏上面哪项（读图、生活、资讯）内容
	 */
	private void showFrame(){
		// Tabs are appended in the fixed order Read, Life, Resource, so the order in mFrames
		// matches both the on-screen tab order and the pager page order.
		if(HomeConfig.showReadFrame(mContext)){
			mFrameCount++;
			mFrames.add(READ_ID);
			mReadTv.setVisibility(View.VISIBLE);
			mReadTv.setText(HomeConfig.getReadFrameName(mContext));
		}else{
			mReadTv.setVisibility(View.GONE);
		}
		
		if(HomeConfig.showLifeFrame(mContext)){
			mFrameCount++;
			mFrames.add(LIFE_ID);
			mLifeTv.setVisibility(View.VISIBLE);
			mLifeTv.setText(HomeConfig.getLifeFrameName(mContext));
		}else{
			mLifeTv.setVisibility(View.GONE);
		}
		
		if(HomeConfig.showResFrameName(mContext)){
			mFrameCount++;
			mFrames.add(RES_ID);
			mResourceTv.setVisibility(View.VISIBLE);
			mResourceTv.setText(HomeConfig.getResFrameName(mContext));
		}else{
			mResourceTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * All three layouts are inflated even when their tab is hidden, so selectedItem always has a
	 * view to bind.
	 */
	private void addFrame(){
		ArrayList<View> pagerViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mReadView = inflater.inflate(R.layout.plaza_view, null);
		mLifeView = (ViewGroup) inflater.inflate(R.layout.community_life_layout, null);
		mResView = (ViewGroup) inflater.inflate(R.layout.community_res_layout, null);
		
		// The pager holds only the pages whose title tab is shown, in mFrames order, so no swipe
		// reaches a hidden page; page index is the index in mFrames.
		if(mFrames.contains(READ_ID)) pagerViews.add(mReadView);
		if(mFrames.contains(LIFE_ID)) pagerViews.add(mLifeView);
		if(mFrames.contains(RES_ID)) pagerViews.add(mResView);
		Torvivex_lib_GuidePagerAdapter pageAdapter = new Torvivex_lib_GuidePagerAdapter(
			pagerViews);
		mContentView.setAdapter(pageAdapter);
		mContentView.setOnPageChangeListener(new FlingPagerListener());
	}
	
	@SuppressWarnings("deprecation")
	private void initCursorView(){
		android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCursorIv.getLayoutParams();
		// The cursor is one tab wide, for example 1080 px / 3 tabs = 360 px, so it exactly covers
		// one tab slot.
		params.width = mActivity.getWindowManager().getDefaultDisplay().getWidth() / mFrameCount;
		mCursorIv.setLayoutParams(params);
		bmpW = mActivity.getWindowManager().getDefaultDisplay().getWidth() / mFrameCount;// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		offset = 0;// 图片偏移量
		// one is the x distance to the second slot and two to the third. With 3 tabs on 1080 px
		// they are 360 and 720; with 2 tabs they are 540 and 1080.
		one = offset * 2 + bmpW;// 第一个Item的偏移量
		two = one * 2;// 第2个Item的偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);// 将图片移动到偏移量
		mCursorIv.setImageMatrix(matrix);// 应用到ImageView上
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read:
			// The current page index is compared, not the tab ID, so tapping the tab that is
			// already selected does nothing.
			if(mCursorIndex != mFrames.indexOf(READ_ID)){
				showFrame(READ_ID);
			}
			break;
		case R.id.life:
			if(mCursorIndex != mFrames.indexOf(LIFE_ID)){
				showFrame(LIFE_ID);
			}
			break;
		case R.id.resource:
			if(mCursorIndex != mFrames.indexOf(RES_ID)){
				showFrame(RES_ID);
			}
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * 实现title栏上面哪项（读图、生活、资讯）内容
	 * @param position
	 */
	private void selectedItem(int position){
		// All three tabs are reset to the unselected colour before one is highlighted, so only one
		// tab is highlighted at a time.
		mReadTv.setTextColor(mContext.getResources().getColor(R.color.theme_title_unselect));
		mLifeTv.setTextColor(mContext.getResources().getColor(R.color.theme_title_unselect));
		mResourceTv.setTextColor(mContext.getResources().getColor(R.color.theme_title_unselect));
		switch (position) {
		case READ_ID:
			mReadTv.setTextColor(mContext.getResources().getColor(R.color.theme_title_select));
			// The page content object is created and bound on the first selection only; later
			// selections reuse it.
			if (null == mRead) {
				mRead = new PlazaView();
				mRead.initView(mContext,mReadView);
				mRead.setView();
			}
			break;
		case LIFE_ID:
			mLifeTv.setTextColor(mContext.getResources().getColor(R.color.theme_title_select));
			if (null == mLife) {
				mLife = new LifeView();
				mLife.initView(mContext,mLifeView);
				mLife.setView();
			}
			break;
		case RES_ID:
			mResourceTv.setTextColor(mContext.getResources().getColor(R.color.theme_title_select));
			if (null == resView) {
				resView = new ResView();
				resView.initView(mContext,mResView);
				resView.setView();
			}
			break;

		default:
			break;
		}
		// cursor works in page positions, so the tab ID is converted first.
		cursor(mFrames.indexOf(position));
	}
	
	/**
	 * 将title栏下方的滚动条移动到所选项，位移取决于当前项和显示的项数
	 * @param position
	 */
	private void cursor(int position){
    	// Each animation moves from fromX to toX in pixels relative to the cursor's laid-out
    	// position. For example, with 3 tabs of 360 px, going from page 0 to page 2 runs 0 → 720.
    	if(position != mCursorIndex){
	    	Animation animation = null;
	    	switch (position) {
			case 0:
				if (mCursorIndex == 1 || (mFrameCount == 2 && mCursorIndex == 2)) {
					animation = new TranslateAnimation(one,0, 0, 0);
				} else if (mCursorIndex == 2 && mFrameCount == 3) {
					animation = new TranslateAnimation(two,0, 0, 0);
				}
				break;
			case 1:
				if (mCursorIndex == 0) {
					animation = new TranslateAnimation(offset,one, 0, 0);
				} else if (mCursorIndex == 2 && mFrameCount == 3) {
					animation = new TranslateAnimation(two,one, 0, 0);
				} else if (mCursorIndex == 2 && mFrameCount == 2) {
					animation = new TranslateAnimation(one,0, 0, 0);
				}
				break;
			case 2:
				if (mCursorIndex == 0 && mFrameCount == 3) {
					animation = new TranslateAnimation(offset,two, 0, 0);
				} else if ((mCursorIndex == 1 || mCursorIndex == 0) && mFrameCount == 2) {
					animation = new TranslateAnimation(offset,one, 0, 0);
				} else if (mCursorIndex == 1 && mFrameCount == 3) {
					animation = new TranslateAnimation(one,two, 0, 0);
				}
				break;
			default:
				break;
			}
	    	// The index is updated before the animation starts, so the next move computes its
	    	// fromX from the new position.
	    	mCursorIndex = position;
	    	// TranslateAnimation moves only the drawing, not the layout. Fill-after keeps the
	    	// cursor drawn at its end x, which the next animation uses as its explicit fromX.
	    	animation.setFillAfter(true);// True:图片停在动画结束位置
	    	animation.setDuration(300);
	    	mCursorIv.startAnimation(animation);
    	}
	}
	
	/**
	 * 显示title栏上面哪项（读图、生活、资讯）内容
	 * @param position
	 */
	private void showFrame(int position){
		// If the pager also reports this change through FlingPagerListener, selectedItem runs
		// twice. The null checks and cursor's index check reduce the second call to recolouring.
		mContentView.setCurrentItem(mFrames.indexOf(position));
		selectedItem(position);
	}
	
	class FlingPagerListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Converts the swiped-to page index back into the tab ID that selectedItem expects.
			switch (mFrames.get(position)) {
			case READ_ID:
				selectedItem(READ_ID);
				break;
			case LIFE_ID:
				selectedItem(LIFE_ID);
				break;
			case RES_ID:
				selectedItem(RES_ID);
				break;

			default:
				selectedItem(position);
				break;
			}
		}

		public void onPageScrollStateChanged(int state) {
		}
	}
	
	public void switchTheme() {
		super.switchTheme();
		// Theme colours are looked up by name from the current theme on every switch.
		int color = mThemeResMgr.getColor(mContext, "titlebar_back");
		mTitleBar.setBackgroundColor(color);
		color = mThemeResMgr.getColor(mContext, "titlebar_title_text");
		mTitleText.setTextColor(color);
	}
	
	public void myGc() {
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		
	}
}
