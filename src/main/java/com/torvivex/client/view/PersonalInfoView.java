/*
 * Shows a user profile using a cache-first flow. setView asks PersonalInfoService.initData for
 * data, and replies arrive on handler. Code 4100 delivers a cached UserBean, which is drawn at
 * once and followed by a getData request for the same uid; code 4 then delivers data that setData
 * draws over it. The hasChache flag keeps the error toasts for codes 5, 6 and 7 silent while
 * cached data is on screen, and code 4099 clears it. The retry row and a successful login return
 * both restart from setView.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.ExtcreditsBean;
import com.torvivex.client.bean.UserBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.service.PersonalInfoService;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.DiskCacheManager;
import com.torvivex.client.util.FileUtil;

import java.util.List;

public class PersonalInfoView extends BaseView {
	private LinearLayout personalInfo;
	private TextView user_name;
	private TextView gf;
	private TextView subject;
	private TextView user_group;
	private TextView register_time;
	private TextView online_time;
	private TextView last_time;
	private TextView lately_issue;
	private ImageView user_pic;
	private PersonalInfoService serviceInstance;
	private LinearLayout layout_4;
	/**
	 * True once cached profile data has been shown. Only the handler sets or clears it.
	 */
	private boolean hasChache = false;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			case 6:
				dismissLoadingView();
				if (!hasChache)
					showToastShort(R.string.get_personal_info_error);
				break;
			case 5:
				dismissLoadingView();
				if (!hasChache)
					showToastShort(R.string.no_net_and_check);
				break;
			case 7:
				dismissLoadingView();
				if (!hasChache){
					String errorMsg = (String) msg.obj;
					showToastShort(errorMsg);
				}
				break;
			case 4:
				dismissLoadingView();
				UserBean userData = (UserBean) msg.obj;
				setData(userData);
				break;
			// Draws the cached copy first, then requests fresh data by its uid, so a later code 4
			// replaces what is shown. msg.obj must be a UserBean.
			case 4100:
				hasChache = true;
				UserBean userDataChache = (UserBean) msg.obj;
				setData(userDataChache);
				getData(userDataChache.getuId());
				break;
			// Clearing the flag lets later failures show their toast again.
			case 4099:
				hasChache = false;
				dismissLoadingView(); 
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void initView(Context context) {
		super.initView(context);
		mActivity.setContentView(R.layout.personal_info);
		personalInfo = (LinearLayout) mActivity.findViewById(R.id.personal_info);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		user_pic = (ImageView) mActivity.findViewById(R.id.user_pic);
		user_name = (TextView) mActivity.findViewById(R.id.user_name);
		gf = (TextView) mActivity.findViewById(R.id.gf);
		subject = (TextView) mActivity.findViewById(R.id.subject);
		user_group = (TextView) mActivity.findViewById(R.id.user_group);
		register_time = (TextView) mActivity.findViewById(R.id.register_time);
		online_time = (TextView) mActivity.findViewById(R.id.online_time);
		last_time = (TextView) mActivity.findViewById(R.id.last_time);
		lately_issue = (TextView) mActivity.findViewById(R.id.lately_issue);
		layout_4 = (LinearLayout) mActivity.findViewById(R.id.layout_4);
		leftBtn.setOnClickListener(this);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		
		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		login_hint.setVisibility(View.GONE);

		title.setText(R.string.personal_info);
		switchTheme();
	}

	/**
	 * Builds a new PersonalInfoService on each call, including the retry click and the login
	 * return.
	 */
	public void setView() {
		serviceInstance = new PersonalInfoService();
		serviceInstance.initData(handler, mContext);
	}

	/**
	 * Creates the service lazily if getData runs before setView; otherwise it reuses the one from
	 * setView.
	 */
	public void getData(String uid) {
		if (serviceInstance == null) {
			serviceInstance = new PersonalInfoService();
		} 
			serviceInstance.getData(handler, mContext, uid);
	}

	public void setData(UserBean userData) {
		  String avtUrl = userData.getAvtUrl();
		  final BitmapDisplayer displayer 
		  = new FadeInBitmapDisplayer(500);
		  AsyncImageLoader mAsyncImageLoader = AsyncImageLoader.getInstance();
		  mAsyncImageLoader.initImageLoader(mContext);
		  //delete headIcon cache first, cause headIcon may be changed
		  String fName = String.valueOf(avtUrl.hashCode());
		  FileUtil.deleteFolder(FileManager.getTorvivexSDFilePath("/pic/headicon",fName));
		  mAsyncImageLoader.delCache(avtUrl);
		  // A bitmap returned synchronously is shown below. Otherwise the default icon is shown
		  // now, and the listener replaces it when loading completes. Every path rounds the bitmap
		  // with radius 180 before display.
		  Bitmap headPicBitmap = mAsyncImageLoader.imageLoader(userData, 
				  avtUrl, TorvivexBitmapFactory.CompressType.TYPE_0, null, DiskCacheManager.TYPE_HEADICON, 0, 0, false,
				  new SimpleImageLoadingListener(){
					  @Override
					  public void onLoadingComplete(Object tag,
								      String imageUri, Bitmap loadedImage) {
						  Bitmap header = BitmapUtil.getRoundedCornerBitmap(mContext,
								  loadedImage, 180);
						  displayer.display(header, user_pic);
					  }
				 });
		  
		  Bitmap header ;
		  if(headPicBitmap == null){
			  Bitmap defaultIcon = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.default_user_icon)).getBitmap();
			  header = BitmapUtil.getRoundedCornerBitmap(mContext, defaultIcon, 180);
		  }else{
			  header = BitmapUtil.getRoundedCornerBitmap(mContext,
						headPicBitmap, 180);
		  }
		  displayer.display(header, user_pic);

		user_name.setText(userData.getUserName());
		gf.setText(userData.getFriends());
		subject.setText(userData.getThreads());
		user_group.setText(userData.getGrouptitle());
		register_time.setText(userData.getRegDate());
		online_time.setText(userData.getOlTime());
		last_time.setText(userData.getLastVisit());
		lately_issue.setText(userData.getLastPost());

		// The credits area is rebuilt on each call: it is cleared, then gets one row for total
		// credits and one row per ExtcreditsBean in list order. A second call (cached data, then
		// fresh data) therefore adds no duplicate rows. getExtcreditsBeans must not return null.
		layout_4.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View credits = inflater.inflate(R.layout.extcredits_item_layout, null);
		TextView credits_key = (TextView) credits
				.findViewById(R.id.extcredits_item_key);
		TextView credits_value = (TextView) credits
				.findViewById(R.id.extcredits_item_value);
		credits_key.setText(R.string.integral);
		credits_value.setText(userData.getCredits());
		layout_4.addView(credits);

		List<ExtcreditsBean> extcredtis = userData.getExtcreditsBeans();
		for (int i = 0; i < extcredtis.size(); i++) {
			ExtcreditsBean extcredit = extcredtis.get(i);

			View view = inflater.inflate(R.layout.extcredits_item_layout, null);
			TextView t_key = (TextView) view
					.findViewById(R.id.extcredits_item_key);
			TextView t_value = (TextView) view
					.findViewById(R.id.extcredits_item_value);
			t_key.setText(extcredit.getTitle());
			t_value.setText(extcredit.getValue());
			layout_4.addView(view);
		}
	}

	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// 321 matches the request code passed to goLogin in onClick. After a successful login the
		// hint is hidden, the profile panel is shown, and loading restarts through setView.
		if(resultCode == android.app.Activity.RESULT_OK && requestCode == 321)
		{
			login_hint.setVisibility(View.GONE);
			personalInfo.setVisibility(View.VISIBLE);
			setView();
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_layout:
			setView();
			break;	
		case R.id.login_hint:
			goLogin(321);
			break;
		}
	}

	public void SetDayAndNight() {

	}
}
