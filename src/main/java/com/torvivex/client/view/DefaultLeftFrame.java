/*
 * Builds the left-hand menu panel from the main_left layout and scales its user picture and menu
 * icons to the screen width. Every clickable entry, including the settings and skin buttons,
 * shares the inherited onClickListener. Seven entries are also collected in mMenuItemList, and the
 * settings and skin buttons are left out of that list.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;

import java.util.ArrayList;

public class DefaultLeftFrame extends LeftFrame {

	private LinearLayout userName;
	View parent = null;

	public DefaultLeftFrame(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		// The panel fills the frame. initView must run before setUserIcon, which needs
		// mLeftUserIcon.
		parent = LayoutInflater.from(mContext).inflate(R.layout.main_left, null);
		this.addView(parent,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		userName = (LinearLayout) parent.findViewById(R.id.use_name);
		mLeftUserIcon = (ImageView) parent.findViewById(R.id.left_user_picture);
		mUseSign = (TextView) parent.findViewById(R.id.use_sign);
		mUseLogin = (TextView) parent.findViewById(R.id.use_login);
		LinearLayout useTheme = (LinearLayout) parent.findViewById(R.id.use_theme_layout);
		LinearLayout useSave = (LinearLayout) parent.findViewById(R.id.use_save_layout);
		LinearLayout useMsg = (LinearLayout) parent.findViewById(R.id.use_message);
		mMsgCount = (TextView)parent.findViewById(R.id.msg_count);
		LinearLayout useTrack = (LinearLayout) parent.findViewById(R.id.use_track_layout);
		ImageButton imgBtn = (ImageButton) parent.findViewById(R.id.myset);
		ImageButton skin = (ImageButton) parent.findViewById(R.id.skin_icon);

		mLeftUserIcon.setLayoutParams(CacularWH(mContext,0));
		
		ImageView themeImage = (ImageView) parent.findViewById(R.id.use_theme);
		// The three icons share one LayoutParams instance, so changing it later changes all three.
		LinearLayout.LayoutParams lp = CacularWH(mContext,1);
		themeImage.setLayoutParams(lp);
		ImageView saveImageView = (ImageView) parent.findViewById(R.id.use_save);
		saveImageView.setLayoutParams(lp);
		ImageView trackImageView = (ImageView) parent.findViewById(R.id.use_track);
		trackImageView.setLayoutParams(lp);
		
		ImageView msgImageview = (ImageView) parent.findViewById(R.id.msg_icon);
		msgImageview.setLayoutParams(CalularCounts(mContext,msgImageview));
		
		userName.setOnClickListener(onClickListener);
		mUseSign.setOnClickListener(onClickListener);
		mUseLogin.setOnClickListener(onClickListener);
		useTheme.setOnClickListener(onClickListener);
		useSave.setOnClickListener(onClickListener);
		useMsg.setOnClickListener(onClickListener);
		useTrack.setOnClickListener(onClickListener);
		imgBtn.setOnClickListener(onClickListener);
		skin.setOnClickListener(onClickListener);
		
		mMenuItemList = new ArrayList<View>();
		mMenuItemList.add(userName);
		mMenuItemList.add(mUseSign);
		mMenuItemList.add(mUseLogin);
		mMenuItemList.add(useTheme);
		mMenuItemList.add(useSave);
		mMenuItemList.add(useMsg);
		mMenuItemList.add(useTrack);
	}

	/**
	 * Sizes scale from a 960-pixel-wide reference, where the user picture is 245 and menu icons
	 * 140. Multiplying before dividing keeps integer precision, so a 1080-wide screen gives 275
	 * and 157. style 0 selects the picture size, and any other value selects the icon size.
	 */
	public  LinearLayout.LayoutParams CacularWH(Context context,int style){
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = manager.getDefaultDisplay().getWidth();
		int userPicSize = 35*7*width/960;
		int fucLayoutSize = 35*4*width/960;
		LinearLayout.LayoutParams userLp = new LinearLayout.LayoutParams(userPicSize,userPicSize);
		LinearLayout.LayoutParams fucLp = new LinearLayout.LayoutParams(fucLayoutSize,fucLayoutSize);
		if (style==0) {
			return userLp;
		}else{
			return fucLp;
		}
		
	}
	
	/**
	 * Resizes the icon's existing params in place to the 140/960 icon size and returns that same
	 * object. The icon's parent must use RelativeLayout params, or the cast fails.
	 */
	public  RelativeLayout.LayoutParams CalularCounts(Context context,ImageView imageView){
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = manager.getDefaultDisplay().getWidth();
		int fucLayoutSize = 35*4*width/960;
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		rp.height = fucLayoutSize;
		rp.width = fucLayoutSize;
		return rp;
		
	}
	
	
	@Override
	public void switchTheme() {

	}

	@Override
	public void setUserIcon(Bitmap userIcon) {
		mLeftUserIcon.setImageBitmap(userIcon);
	}
}
