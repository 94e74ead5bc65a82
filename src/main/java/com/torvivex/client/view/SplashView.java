/*
 * Shows the loading screen for at least 2 seconds, then routes. On first launch it saves the
 * loading view's height, marks the visit and opens GuideActivity. Otherwise it requests cover data
 * at once, and go runs only after both the timer and a cover reply have set their flags. It then
 * opens CoverActivity if a cover is present, and MainActivity if not.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.activity3824.CoverActivity;
import com.torvivex.client.activity3824.GuideActivity;
import com.torvivex.client.activity3824.MainActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.service.CoverService;
import com.torvivex.client.util.SharedPreUtil;

public class SplashView extends BaseView {
	private CoverService splashService;

	public SplashView(Context c) {
		// The constructor runs initView itself, so setView can be called straight after it.
		super.initView(c);
		splashService = CoverService.getInstance();
	}

	private boolean isTime = false;
	private boolean isReturn = false;

	public void setView() {

		mActivity.setContentView(R.layout.torvivex_lib_loading);
		// Read once and captured as final for the delayed runnable.
		final boolean firstVisit = SharedPreUtil.isFirstVisit(mContext);
		if (!firstVisit) {
			// Only returning users request a cover; on first launch isReturn is never set, and the
			// guide is opened instead.
			splashService.getCoverData(handler, mContext);
		}
		Handler mHandler = new Handler();
		// The 2000 ms delay is the minimum time the splash stays up.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isTime = true;
				onSplash(firstVisit);
			}
		}, 2000);

	}

	public void onSplash(boolean firstVisit) {
		if (!firstVisit) {
			go();
		} else {
			// Read after the delay, when the loading view has been laid out, so the stored height
			// is its measured height.
			SharedPreManager.setData(mContext,
					"torvivex_app",
					"app_height",
					mActivity.findViewById(R.id.loading_view).getHeight()); 
			SharedPreUtil.setFirstVisit(mContext);						
			onStartActivity(mContext, GuideActivity.class);
		}

	}

	/**
	 * Lock object for go, which is called from both the timer and the cover reply.
	 */
	private Byte[] lock = new Byte[0];

	// 计时结束且封面数据已返回后才跳转
	private void go() {
		synchronized (lock) {
			// Both flags are required and then reset, so the first caller to find the other flag
			// set starts the activity once.
			if (isTime && isReturn) {
				isTime = false;
				isReturn = false;
				if (splashService.getCover() != null) {
					onStartActivity(mContext, CoverActivity.class);
				} else {
					onStartActivity(mContext, MainActivity.class);
				}

			}

		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 2 and 3 both count as a reply; whether a cover exists is decided later by
			// getCover.
			case 2:
				isReturn = true;
				go();
				break;
			case 3: {
				isReturn = true;
				go();
			}
				break;
			default:
				break;
			}
		};

	};
}
