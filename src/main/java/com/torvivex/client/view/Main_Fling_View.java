/*
 * Builds the home screen: a content frame holding five stacked pages and a footer bar of five
 * buttons that switch between them by index 0 to 4. setView must run first, since it inflates the
 * layout, wires the buttons, adds every page to the frame and shows the stored home index. Each
 * page's controller is created the first time its page is selected, and the focus and forum pages
 * reload when reselected after the refresh interval. Notice counts fetched through the message
 * service come back on noticeNumHandler, which toggles the footer badge and passes the same flag
 * to the about-me page.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.NoticeNumBean;
import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.service.MyMessageService;
import com.torvivex.client.util.InputMethodUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.List;

/**
 * 首页的主视图
 *
 */
public class Main_Fling_View extends BaseView{
	
	/**
	 * Minimum gap between page reloads in milliseconds: 10*1000*60 = 600000, which is ten minutes.
	 */
	private static final long REFRESH_SPACE = 10*1000*60;
	private List<View> mLeftViewItem = null;
	private FrameLayout mContentLayout = null;
	private View mMeView = null;
	private ImageView noticeNum = null;
	/**
	 * Last notice result received by noticeNumHandler; it is handed to the about-me page when that
	 * page is built, and stays null until a result arrives.
	 */
	private NoticeNumBean noticeBean = null;
	
	private ForumView mForum = null;
	private AboutMeView mAboutMe = null;
	private PostMsgView mPostView = null;
	private CommunityCenter rightView;
	
	private FocusView mFocus;
	
	
	private ViewGroup fling;
	private TextView mFocusBtn;
	private TextView mForumBtn;
	private TextView mCommunityBtn;
	private TextView mMeBtn;
	private ImageView mSendPostBtn;
	private LayoutInflater mInflater;
	/**
	 * Root views of the five pages; all stay attached to mContentLayout, and only their visibility
	 * changes.
	 */
	private View mFocusView;
	private View mForumView;
	private View mCommunityView;
	private View mSendPostView;
	/*** 当前页面 0-4 ***/
	private int currentPage = -1;

	/**
	 * Only runs the base setup; setView must be called before any page switch, because the views
	 * and buttons used there are null until then.
	 */
	public Main_Fling_View(Context context){
		super.initView(context);
	}

	public void setView() {	
		mInflater = LayoutInflater.from(mContext);
		fling = (ViewGroup) mInflater.inflate(R.layout.torvivex_main_viewpager, null);
		mActivity.setContentView(fling);
		
		noticeNum = (ImageView)fling.findViewById(R.id.imageView1);
		mContentLayout = (FrameLayout)fling.findViewById(R.id.main_content_layout);
		mFocusBtn = (TextView) fling.findViewById(R.id.main_foot_bar_focus);
		mFocusBtn.setOnClickListener(this);
		mForumBtn = (TextView) fling.findViewById(R.id.main_foot_bar_forum);
		mForumBtn.setOnClickListener(this);
		mSendPostBtn = (ImageView) fling.findViewById(R.id.main_foot_bar_send_post);
		mSendPostBtn.setOnClickListener(this);
		mCommunityBtn = (TextView) fling.findViewById(R.id.main_foot_bar_community);
		mCommunityBtn.setOnClickListener(this);
		mMeBtn = (TextView) fling.findViewById(R.id.main_foot_bar_me);
		mMeBtn.setOnClickListener(this);
		// Pages must be added before the first switch, because setViewCurrentPager touches all
		// five page views.
		addChildFrame();
		// currentPage starts at -1, so this first call always passes the change check, even for
		// index 0.
		setViewCurrentPager(HomeConfig.getHomeIndex(mContext)); // 设置首页
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}
	
	/**
	 * Adds the pages in footer order, each filling the frame, so they overlap and visibility alone
	 * decides which one shows.
	 */
	private void addChildFrame() {
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		mFocusView = mInflater.inflate(R.layout.main_focus_layout, null);
		mForumView = mInflater.inflate(R.layout.main_forum_layout, null);
		mSendPostView = mInflater.inflate(R.layout.post_layout, null);
		mCommunityView = mInflater.inflate(R.layout.community_center_layout, null);
		mMeView = mInflater.inflate(R.layout.person_center_layout, null);
		mContentLayout.addView(mFocusView, flp);
		mContentLayout.addView(mForumView, flp);
		mContentLayout.addView(mSendPostView, flp);
		mContentLayout.addView(mCommunityView, flp);
		mContentLayout.addView(mMeView, flp);
	}
	public int getCurrentPager() {
		return currentPage;
	}
	
	public ForumView getForumView() {
		return mForum;
	}
	
	/**
	 * A call with the current index does nothing, so tapping the active button neither reloads nor
	 * hides the keyboard. Otherwise it clears every button selection, hides the soft keyboard,
	 * shows only the chosen page, selects its button and calls its manager method. Any index
	 * outside 1 to 4, such as 7, falls through to the focus page.
	 */
	public void setViewCurrentPager(int position) {
		if (currentPage != position) {
			currentPage = position;
			mFocusView.setVisibility(View.VISIBLE);
			mForumView.setVisibility(View.VISIBLE);
			mSendPostView.setVisibility(View.VISIBLE);
			mCommunityView.setVisibility(View.VISIBLE);
			mMeView.setVisibility(View.VISIBLE);
			mFocusBtn.setSelected(false);
			mForumBtn.setSelected(false);
			mSendPostBtn.setSelected(false);
			mCommunityBtn.setSelected(false);
			mMeBtn.setSelected(false);		
			InputMethodUtil.hideInputMethod(mContext, mContentLayout);
			
			switch (position) {

			case 1:
				mForumView.setVisibility(View.VISIBLE);
				mFocusView.setVisibility(View.INVISIBLE);
				mSendPostView.setVisibility(View.INVISIBLE);
				mCommunityView.setVisibility(View.INVISIBLE);
				mMeView.setVisibility(View.INVISIBLE);
				mForumBtn.setSelected(true);
				managerForum();
				break;
			case 2:
				mSendPostView.setVisibility(View.VISIBLE);
				mFocusView.setVisibility(View.INVISIBLE);
				mForumView.setVisibility(View.INVISIBLE);
				mCommunityView.setVisibility(View.INVISIBLE);
				mMeView.setVisibility(View.INVISIBLE);
				mSendPostBtn.setSelected(true);
				managerPost();
				break;
			case 3:
				mCommunityView.setVisibility(View.VISIBLE);
				mFocusView.setVisibility(View.INVISIBLE);
				mForumView.setVisibility(View.INVISIBLE);
				mSendPostView.setVisibility(View.INVISIBLE);
				mMeView.setVisibility(View.INVISIBLE);
				mCommunityBtn.setSelected(true);
				managerRigView();
				break;
			case 4:
				mMeView.setVisibility(View.VISIBLE);
				mFocusView.setVisibility(View.INVISIBLE);
				mForumView.setVisibility(View.INVISIBLE);
				mSendPostView.setVisibility(View.INVISIBLE);
				mCommunityView.setVisibility(View.INVISIBLE);
				mMeBtn.setSelected(true);
				managerAboutme();
				break;
			case 0:
			default:
				mFocusView.setVisibility(View.VISIBLE);
				mForumView.setVisibility(View.INVISIBLE);
				mSendPostView.setVisibility(View.INVISIBLE);
				mCommunityView.setVisibility(View.INVISIBLE);
				mMeView.setVisibility(View.INVISIBLE);
				mFocusBtn.setSelected(true);
				managerFocus();
				break;

			}
		}
	}

	public void managerRigView(){
		if(rightView == null){
			rightView = new CommunityCenter();
			rightView.initView(mContext, mCommunityView);
		}
		
	}
	
	/**
	 * An empty stored focus type picks tab 4; otherwise the string is parsed, so "2" gives 2. The
	 * first call builds the page on that tab, and later calls re-show it only when more than
	 * REFRESH_SPACE has passed since its last refresh.
	 */
	public void managerFocus(){
		int currentItem = 0;
		String focusType=SharedPreUtil.getSetUpInfo(mContext, "focus_currentType");
		if("".equals(focusType)){
			currentItem =4;
		}else{
			currentItem =Integer.parseInt(focusType);
		}

		if (mFocus == null) {
			mFocus = new FocusView();
			mFocus.initView(mContext, null, mFocusView);
			mFocus.setView(currentItem);
		}else{
			if(System.currentTimeMillis() - mFocus.getLastRefreshTime() > REFRESH_SPACE){
				mFocus.showFocusType(currentItem);
			}
		}
	}
	
	/**
	 * The refresh-time check also runs right after creation, so whether a new page loads depends
	 * on the time it reports. A stored type that is empty or "forum" loads the general list, and
	 * any other value loads favourite forums.
	 */
	public void managerForum() {
		if(mForum == null) {
			mForum = new ForumView();
			mForum.initView(mActivity,mForumView);
		}
		if(System.currentTimeMillis() - mForum.getLastRefreshTime() > REFRESH_SPACE){
			String forumType=SharedPreUtil.getSetUpInfo(mContext, "forum_type");
			if(!"".equals(forumType) && !"forum".equals(forumType)){
				mForum.setFavForumView();
			}else{
				mForum.setView();
			}
		}
	}
	
	/**
	 * First selection builds the page with the badge listener and the last notice result; later
	 * selections only reload its login info.
	 */
	public void managerAboutme() {
		if(mAboutMe == null) {
			mAboutMe = new AboutMeView(mActivity,mMeView,setNoticeNumListener);
			mAboutMe.setView(noticeBean);
		}
		else
			mAboutMe.initLoginInfo();
	}
	
	/**
	 * Builds the post page once, fetches its forum list, then sets up its view; later selections
	 * leave it as it is.
	 */
	public void managerPost() {
		if(mPostView == null) {
			mPostView = new PostMsgView();
			mPostView.initView(mActivity,mSendPostView);
			mPostView.getForumListData();
			mPostView.setView();
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.main_foot_bar_focus:
			setViewCurrentPager(0);
			break;
		case R.id.main_foot_bar_forum:
			setViewCurrentPager(1);
			break;
		case R.id.main_foot_bar_send_post:
			setViewCurrentPager(2);
			break;
		case R.id.main_foot_bar_community:
			setViewCurrentPager(3);
			break;
		case R.id.main_foot_bar_me:
			setViewCurrentPager(4);
			break;
		default:
			break;

		}

	}
	
	/**
	 * RESULT_OK with request code 203 or 101 starts a new notice fetch. Every result is then
	 * forwarded to each page controller that exists; the about-me page takes resultCode before
	 * requestCode and also gets noticeNumHandler.
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK && requestCode==203){//用户亲求成功后，再请求新信息
			getNoticeNmuMsg();
		}else if(resultCode==Activity.RESULT_OK && requestCode==101){//用户亲求成功后，再请求新信息
			getNoticeNmuMsg();
		}
	
		if(mAboutMe != null)
			mAboutMe.onViewResult(resultCode,requestCode,data,noticeNumHandler);
		
		if(mForum != null)
			mForum.onViewResult(requestCode, resultCode, data);
		
		if(mPostView != null)
			mPostView.onViewResult(requestCode, resultCode, data);
	}
	
	
	public void setFNoticeNum(boolean hasNew) {
		if(hasNew){
			noticeNum.setVisibility(View.VISIBLE);
		}else{
			noticeNum.setVisibility(View.GONE);
		}
	}
	
	
	public void getNoticeNmuMsg(){
		MyMessageService.getNoticeNum(mContext,noticeNumHandler);
	}
	
	
	//设置下面功能按钮消息提示
	public Handler noticeNumHandler = new Handler() {
		// Code 4 carries a NoticeNumBean, and the badge shows if its post count or private message
		// count is above zero, so 0 posts and 2 messages shows it. Code 16 clears the badge. The
		// about-me page gets the flag only once it is built.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				noticeBean = (NoticeNumBean) msg.obj;
				int mypost = noticeBean.getMypost();
				int pm = noticeBean.getPm();
				if(mypost>0 || pm>0){
					setFNoticeNum(true);
					if(mAboutMe!=null)
						mAboutMe.setNoticeNum(true);
				}else{
					setFNoticeNum(false);
					if(mAboutMe!=null)
						mAboutMe.setNoticeNum(false);
				}
				
				break;
			case 16:
				setFNoticeNum(false);
				if(mAboutMe!=null)
					mAboutMe.setNoticeNum(false);
				break;
			}
		}
	};
	
	
	//设置关于我页面的消息提示
	private AboutMeView.SetNoticeNumListener setNoticeNumListener = new AboutMeView.SetNoticeNumListener() {
		
		public void setNoticeNum(boolean flag) {
			setFNoticeNum(flag);
		}
	};


	/**
	 * Removes the theme listener added in setView and releases the community page; the other
	 * controllers are left as they are.
	 */
	public void myGc() {
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		if(rightView != null) {
			rightView.myGc();
		}
	}

}
