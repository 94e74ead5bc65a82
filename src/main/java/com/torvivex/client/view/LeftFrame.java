/*
 * Abstract side-menu panel that subclasses complete by implementing initView, switchTheme and
 * setUserIcon and by assigning the protected views and mMenuItemList. It measures each child with
 * the frame's own specs and lays every child over the same area. The text and visibility setters
 * check their view for null first, so they do nothing until a subclass has assigned that view.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.theme.ThemeResManager;

import java.util.ArrayList;

public abstract class LeftFrame extends ViewGroup {
	protected OnClickListener onClickListener = null;
	protected Context mContext = null;
	protected ArrayList<View> mMenuItemList = new ArrayList<View>();
	protected TextView mUseLogin, mUseSign;
	protected ImageView mLeftUserIcon;
	public ThemeResManager mThemeResMgr = null;

	protected TextView mMsgCount;

	public LeftFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public LeftFrame(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LeftFrame(Context context) {
		super(context);
		mContext = context;
		mThemeResMgr = ThemeResManager.getInstance(mContext);
	}

	/**
	 * Only stores the listener for subclasses to attach to their items; super is not called, so
	 * the frame itself gets no click listener.
	 */
	public void setOnClickListener(OnClickListener l) {
		this.onClickListener = l;
	}

	public abstract void initView();

	public abstract void switchTheme();

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			// Every child gets the same horizontal span and runs from the top to b, so the
			// children overlap rather than stack.
			v.layout(l, 0, r, b);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getSize ignores the spec mode, so under AT_MOST the frame still takes the whole offered
		// size.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(w, h);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			v.measure(widthMeasureSpec, heightMeasureSpec);
		}
		this.setMeasuredDimension(w, h);
	}

	public ArrayList<View> getItemView() {
		return mMenuItemList;
	}

	public void setViewsOnClickListener(OnClickListener... listenters) {

	}

	public void setLoginTextView(boolean isLogin) {
		if (mUseLogin != null) {
			if (isLogin) {
				mUseLogin.setText(R.string.login);
			} else {
				mUseLogin.setText(R.string.login_out);
			}
		}
	}

	public void setMsgCountVisibility(int visibility) {
		if (mMsgCount != null) {
			mMsgCount.setVisibility(visibility);
		}
	}

	public void setSignInfo(boolean isSign) {
		if (mUseSign != null) {
			if (isSign) {
				mUseSign.setText(R.string.use_signed);
			} else {
				mUseSign.setText(R.string.use_sign);
			}
		}
	}

	public TextView getUserLogin() {
		return mUseLogin;
	}

	public TextView getUserSign() {
		return mUseSign;
	}

	public ImageView getLeftUserIcon() {
		return mLeftUserIcon;
	}

	public abstract void setUserIcon(Bitmap icon);

}
