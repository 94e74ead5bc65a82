/*
 * Drives the personal-center screen. The constructor binds widgets from the given parent view,
 * sizes a cursor image to a quarter of the display width, inflates four page layouts into a
 * ViewPager and selects page 0. Tab clicks and ViewPager swipes both go through selectFrame, which
 * animates the cursor, switches the page and builds that page's view object on its first visit.
 * The login button's label and action follow mLoginState, which initLoginInfo sets from the saved
 * token and a date stored under the user name in "set_up". Changes to the message badge are passed
 * on to the SetNoticeNumListener supplied by the caller.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity3824.LoginActivity;
import com.torvivex.client.activity3824.PersonalInfoActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.SetActivity;
import com.torvivex.client.activity3824.SignActivity;
import com.torvivex.client.activity3824.SkinActivity;
import com.torvivex.client.adapter.Torvivex_lib_GuidePagerAdapter;
import com.torvivex.client.bean.NoticeNumBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.DiskCacheManager;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TimeUtil;

import java.util.ArrayList;

/**
 * 对应个人中心模块业务逻辑
 * 
 *
 */
public class AboutMeView extends BaseView {
	private int bmpW;// 动画图片的宽度
	View mParentView = null;
	ImageView mSettingBtn = null;
	ImageView mIconIv = null;
	TextView mNameTv = null;
	TextView mSwitchBgTv = null;
	TextView mMySendedPostTv = null;
	TextView mMySavePostTv = null;
	TextView mMyMessageTv = null;
	TextView mMyTrackTv = null;
	ViewPager mContentViewPager = null;
	ImageView mCursorIv = null;
	private ImageView noticeNum = null; //新消息按钮
	private int offset = 0;// 动画图片偏移量
	/**
	 * These initializers run while offset and bmpW are both 0, so one, two and three are all 0
	 * until initCursorView recomputes them from the display width.
	 */
	int one = offset * 2 + bmpW;// 移动一页的偏移量,比如1->2,或者2->3
	int two = one * 2;// 移动两页
	int three = one * 3;// 移动三页
	/**
	 * Because this starts at 0, the first selectFrame(0) makes cursor return early, so the cursor
	 * appears at the left slot without animating.
	 */
	int mCursorIndex = 0; // 游标初始位置索引

	// 四个页面的布局
	RelativeLayout mMyPostLL = null;
	RelativeLayout mMySaveLL = null;
	RelativeLayout mMyMessageLL = null;
	RelativeLayout  mMyTrackLL = null;
	
	// 四个页面对应的View
	MyPostThreadView mMyPostView = null;
	MyFavThreadView mMySaveView = null;
	MyTrackThreadView mMyTrackView = null;
	MyMessageView mMyMessageView = null;
	
	
	Button mLoginBtn = null;
	
	int mLoginState = 0;	//0:未登录 1：以登录(未签到) 2：以登录(已签到)


	private SetNoticeNumListener setNoticeNumListener;
	
	/**
	 * mParentView is assigned before initView runs because every widget lookup in initView goes
	 * through it.
	 */
	public AboutMeView(Context context, View parentView,SetNoticeNumListener noticeListener) {
		super.initView(context);
		this.mParentView = parentView;
		this.setNoticeNumListener = noticeListener;
		initView();
	}

	public void initView() {
		mSettingBtn = (ImageView) mParentView.findViewById(R.id.person_center_setting);
		mSettingBtn.setOnClickListener((android.view.View.OnClickListener) this);
		noticeNum = (ImageView) mParentView.findViewById(R.id.person_center_myMessage_right);
		mIconIv = (ImageView) mParentView.findViewById(R.id.person_center_user_icon);
		mIconIv.setOnClickListener((android.view.View.OnClickListener) this);
		mNameTv = (TextView) mParentView.findViewById(R.id.person_center_user_name);
		mSwitchBgTv = (TextView) mParentView.findViewById(R.id.person_center_switch_bg);
		mSwitchBgTv.setOnClickListener((android.view.View.OnClickListener) this);
		mMySendedPostTv = (TextView) mParentView.findViewById(R.id.person_center_mySendedPost);
		mMySendedPostTv.setOnClickListener((android.view.View.OnClickListener) this);
		mMySavePostTv = (TextView) mParentView.findViewById(R.id.person_center_mySave);
		mMySavePostTv.setOnClickListener((android.view.View.OnClickListener) this);
		mMyMessageTv = (TextView) mParentView.findViewById(R.id.person_center_myMessage);
		mMyMessageTv.setOnClickListener((android.view.View.OnClickListener) this);
		mMyTrackTv = (TextView) mParentView.findViewById(R.id.person_center_myTrack);
		mMyTrackTv.setOnClickListener((android.view.View.OnClickListener) this);
		mContentViewPager = (ViewPager) mParentView.findViewById(R.id.person_center_content_viewpager);
		mContentViewPager.setOnPageChangeListener(new FlingPagerListener());
		mCursorIv = (ImageView) mParentView.findViewById(R.id.person_center_cursor);
		mLoginBtn = (Button) mParentView.findViewById(R.id.person_center_login_btn);
		mLoginBtn.setOnClickListener((android.view.View.OnClickListener) this);
		// initCursorView runs first so the step sizes exist before any animation. addFrame must
		// precede selectFrame, because selectFrame hands the inflated layouts to the page views
		// and they would still be null otherwise.
		initCursorView();
		addFrame();
		selectFrame(mCursorIndex);
	}
	/**
	 * 设置修改过后的View
	 * @param noticeBean
	 */
	public void setView(NoticeNumBean noticeBean) {
		// A null bean leaves the badge as it is, but the login info is still refreshed. The badge
		// is shown when either count is positive, e.g. mypost 0 and pm 3 shows it.
		if(noticeBean!=null){
			int mypost = noticeBean.getMypost();
			int pm = noticeBean.getPm();
			if(mypost>0 || pm>0){
				setNoticeNum(true);
			}else{
				setNoticeNum(false);
			}
		}
		initLoginInfo();
	}
	/**
	 * 加载四个页面的布局并设置给ViewPager
	 * */
	private void addFrame() {
		ArrayList<View> listView = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mMyPostLL = (RelativeLayout) inflater.inflate(R.layout.my_post_thread_view, null);
		// The post and favorites pages inflate the same layout resource separately, giving two
		// independent view trees.
		mMySaveLL = (RelativeLayout) inflater.inflate(R.layout.my_post_thread_view, null);
		mMyMessageLL = (RelativeLayout) inflater.inflate(R.layout.person_center_mymessage_layout, null);
		mMyTrackLL = (RelativeLayout) inflater.inflate(R.layout.main_person_center_track, null);
		listView.add(mMyPostLL);
		listView.add(mMySaveLL);
		listView.add(mMyMessageLL);
		listView.add(mMyTrackLL);
		// 给ViewPager设置适配器
		Torvivex_lib_GuidePagerAdapter adapter = new Torvivex_lib_GuidePagerAdapter(listView);
		mContentViewPager.setAdapter(adapter);
	}

	/**
	 * 初始化动画
	 */
	private void initCursorView() {
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mCursorIv
				.getLayoutParams();
		// Example: a display 1080 pixels wide gives a cursor 270 wide. With offset 0 the steps
		// become one 270, two 540 and three 810. The matrix translation of 0 keeps the image at
		// the left slot.
		lp.width = (mActivity.getWindowManager().getDefaultDisplay().getWidth()) / 4;
		mCursorIv.setLayoutParams(lp);
		bmpW = (mActivity.getWindowManager().getDefaultDisplay().getWidth()) / 4;// 获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		offset = 0;// 计算偏移量
		one = offset * 2 + bmpW;// 移动一页的偏移量,比如1->2,或者2->3
		two = one * 2;// 移动两页
		three = one * 3;// 移动三页
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mCursorIv.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 改变游标的位置
	 * @param item
	 */
	private void cursor(int item) {
		// Returning here keeps animation from being used while still null. For indexes 0 to 3,
		// every remaining branch assigns it, because mCursorIndex differs from item.
		if (item == mCursorIndex) {
			return;
		}
		Animation animation = null;
		switch (item) {
		case 0:
			if (mCursorIndex == 1) {
				// TranslateAnimation takes from and to x offsets in pixels, relative to the view's
				// unmoved layout position. Slot n therefore sits at n times one, and going from
				// slot 1 to slot 0 with one = 270 moves from 270 to 0.
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (mCursorIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			}else if (mCursorIndex == 3) {
				animation = new TranslateAnimation(three, 0, 0, 0);
			}
			break;
		case 1:
			if (mCursorIndex == 0) {
				animation = new TranslateAnimation(offset, one, 0, 0);
			} else if (mCursorIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}else if(mCursorIndex == 3){
				animation = new TranslateAnimation(three, one, 0, 0);
			}
			break;
		case 2:
			if (mCursorIndex == 0) {
				animation = new TranslateAnimation(offset, two, 0, 0);
			} else if (mCursorIndex == 1) {
				animation = new TranslateAnimation(one, two, 0, 0);
			}else if (mCursorIndex == 3) {
				animation = new TranslateAnimation(three, two, 0, 0);
			}
			break;
		case 3:
			if (mCursorIndex == 0) {
				animation = new TranslateAnimation(offset, three, 0, 0);
			} else if (mCursorIndex == 1) {
				// Example: from slot 1 to slot 3 with one = 270 animates from 270 to 810.
				animation = new TranslateAnimation(one, three, 0, 0);
			}else if (mCursorIndex == 2) {
				animation = new TranslateAnimation(two, three, 0, 0);
			}
			break;
		}
		// The index is updated before the animation starts, so the next call measures from the new
		// slot. fillAfter keeps the image drawn at the end point, though its layout position stays
		// at the left slot.
		mCursorIndex = item;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		mCursorIv.startAnimation(animation);
	}

	class FlingPagerListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
		
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
			
		}

		@Override
		public void onPageSelected(int position) {
			// A swipe reaches selectFrame with the old mCursorIndex still stored, so the cursor
			// animates to the new page just as it does for a tab click.
			selectFrame(position);
		}
		
	}
	/**
	 * 根据点击加载对应的布局
	 * @param index
	 */
	private void selectFrame(int index){
		// cursor updates mCursorIndex before setCurrentItem. If the page change fires
		// onPageSelected and re-enters selectFrame, cursor sees the same index and returns, and
		// the null checks below stop the page view from being built twice.
		cursor(index);
		mContentViewPager.setCurrentItem(index);
		switch (index) {
		case 0:
			if(mMyPostView == null){
				mMyPostView = new MyPostThreadView();
				mMyPostView.initView(mContext, mMyPostLL);
				mMyPostView.setView();
			}
			
			break;
		case 1:
			if(mMySaveView == null){
				mMySaveView = new MyFavThreadView();
				mMySaveView.initView(mContext, mMySaveLL);
				mMySaveView.setView();
			}
			
			break;
		case 2:
			if(mMyMessageView == null){
				mMyMessageView = new MyMessageView(mContext, mMyMessageLL);
				mMyMessageView.setView();
			}
			// Every visit to the messages page hides the badge and notifies the listener, even
			// when the page view already exists.
			setNoticeNum(false);
			break;
		case 3:
			if(mMyTrackView == null){
				mMyTrackView = new MyTrackThreadView();
				mMyTrackView.initView(mContext, mMyTrackLL);
				mMyTrackView.setView();
			}
			break;
		}
	}
	
	public void onViewResult(int resultCode, int requestCode, Intent data,Handler handler) {
		// Both accepted request codes simply refresh the login state; any other result, or a
		// result other than RESULT_OK, is ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 101) {
			initLoginInfo();
		}else if (resultCode == Activity.RESULT_OK && requestCode == 506) {
			initLoginInfo();
		}
	}

	/**
	 * 是否显示新消息
	 * @param flag
	 */
	public void setNoticeNum(boolean flag){
		if(flag){
			noticeNum.setVisibility(View.VISIBLE);
		}else{
			noticeNum.setVisibility(View.GONE);
		}
		setNoticeNumListener.setNoticeNum(flag);
	}
	/**
	 * 控件点击处理事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.person_center_setting://设置
			startActivity(SetActivity.class);
			break;
		case R.id.person_center_switch_bg://换肤
			startActivity(SkinActivity.class);
			break;
		case R.id.person_center_user_icon://个人信息
			Intent personIntent = new Intent(mContext,
					PersonalInfoActivity.class);
			((Activity) mContext).startActivity(personIntent);
			onGoTransition();
			break;
		case R.id.person_center_login_btn://登录,签到按钮处理事件
			switch (mLoginState) {
			case 0://去登陆
				Intent intent = new Intent(mContext, LoginActivity.class);
				((Activity) mContext).startActivityForResult(intent, 101);
				onGoTransition();
				break;
			case 1://去签到
			// States 1 and 2 share this branch, so an already signed-in user can still open
			// SignActivity. The token is checked again because it may have been cleared since
			// initLoginInfo last ran.
			case 2://以签到
				String token = SharedPreUtil.getToken(mContext);
				if(token==null || "".equals(token)){
					showToastShort(R.string.login_tip);
					break;
				}
				Intent signIntent = new Intent(mContext,SignActivity.class);
				((Activity)mContext).startActivityForResult(signIntent, 506);
				onGoTransition();
				break;
			}
			break;
		case R.id.person_center_mySendedPost://我的帖子
			selectFrame(0);
			break;
		case R.id.person_center_mySave://我的收藏
			selectFrame(1);
			break;
		case R.id.person_center_myMessage://我的消息
			selectFrame(2);
			break;
		case R.id.person_center_myTrack://我的足迹
			selectFrame(3);
			break;
		}
	}
	/**
	 * 以请求码101启动指定的Activity
	 * @param clazz
	 */
	private void startActivity(Class clazz) {
		// Because this code is 101, returning RESULT_OK from settings or skin also triggers
		// initLoginInfo through onViewResult.
		Intent intent = new Intent(mContext, clazz);
		((Activity) mContext).startActivityForResult(intent, 101);
		onGoTransition();
	}

	public void initLoginInfo() {
		String token = SharedPreUtil.getToken(mContext);
		if(token!=null && !"".equals(token)){
			mNameTv.setText(SharedPreUtil.getLoginInfo(mContext).getUsername());
			setUserImg();

			// The sign date is stored in "set_up" under the user name. An empty value means no
			// date is saved and gives state 1; otherwise TimeUtil.isToday chooses between 2 and 1.
			String time = SharedPreUtil.getSetUpInfo(mContext, SharedPreUtil.getLoginInfo(mContext).getUsername());
			if(!"".equals(time)){
				boolean flag = TimeUtil.isToday(time);
				if (flag) {
					setBtnState(2);
				}else{
					setBtnState(1);
				}
			} else {
				setBtnState(1);
			}
		}else{
			setBtnState(0);
		}
	}

	private void setBtnState(int state){
		mLoginState = state;
		switch (state) {
		case 0:
			mLoginBtn.setText(R.string.login);
			// With no token, setUserImg falls back to the default icon, so the logged-out state
			// resets the avatar as well as the name placeholder.
			setUserImg();
			mNameTv.setText("昵称");
			break;
		case 1:
			mLoginBtn.setText(R.string.use_sign);
			break;
		case 2:
			mLoginBtn.setText(R.string.use_signed);
			break;
		}
	}

	public void setUserImg(){
		Bitmap defaultIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_user_icon)).getBitmap();
		
		String token = SharedPreUtil.getToken(mContext);
		if(token==null || "".equals(token)){
			setUserIcon(defaultIcon);
		}else{
			// The default icon is shown first so the view is never empty while loading. The
			// listener replaces it once loading completes, and a non-null return from imageLoader
			// is applied at once.
			setUserIcon(defaultIcon);
			String imgStr = SharedPreUtil.getSetUpInfo(mContext, "userinfo_avtUrl");
			if(!"".equals(imgStr)){
				AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
				asyncLoader.initImageLoader(mContext);
				Bitmap headPicBitmap = asyncLoader.imageLoader(imgStr, imgStr, TorvivexBitmapFactory.CompressType.TYPE_0, null, DiskCacheManager.TYPE_HEADICON, 0, 0, false, new SimpleImageLoadingListener() { 
					@Override
					public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {

						setUserIcon(loadedImage);
						
					}
				});

				if(headPicBitmap != null){
					setUserIcon(headPicBitmap);
				}
			}
		}
	}

	public void setUserIcon(Bitmap header){
		// Every bitmap, the default icon included, is passed through getRoundedCornerBitmap with
		// 180 before it is displayed.
		header =  BitmapUtil.getRoundedCornerBitmap(mContext, header, 180);
		mIconIv.setImageBitmap(header);

	}
	
	/**
	 * 新消息接口，主要作为修改底部菜单项消息按钮Callback
	 */
	public interface SetNoticeNumListener{
		/**
		 * Receives the same flag that setNoticeNum applies to the local badge, on every call
		 * including the hide done when the messages page is selected.
		 */
		public void setNoticeNum(boolean flag);
	}

}
