/*
 * Shows the cover bitmap held by CoverService, then opens MainActivity after 3 seconds or on a
 * leftward swipe longer than a fifth of the view's width. The delayed post and the swipe both run
 * goMain. myGc cancels the pending post.
 */
package com.torvivex.client.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.torvivex.client.activity3824.MainActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.service.CoverService;

/**
 * 封面：显示 CoverService 已缓存的封面，3秒后或向左滑动时进入主界面
 */
public class CoverView extends BaseView {
	private static final long COVER_TIME = 3000;
	private Handler handler = new Handler();
	private float downX;

	private Runnable goMain = new Runnable() {
		@Override
		public void run() {
			onStartActivity(mContext, MainActivity.class);
		}
	};

	public void setView() {
		mActivity.setContentView(R.layout.cover);
		((ImageView) mActivity.findViewById(R.id.cover_img)).setImageBitmap(CoverService.getInstance().getCover());
		mActivity.findViewById(R.id.cover_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP && downX - event.getX() > v.getWidth() / 5) {
					// Cancel the pending post first so it cannot open MainActivity a second time.
					handler.removeCallbacks(goMain);
					goMain.run();
				}
				// Consuming ACTION_DOWN is what delivers the later ACTION_UP of the same gesture
				// to this listener.
				return true;
			}
		});
		handler.postDelayed(goMain, COVER_TIME);
	}

	public void myGc() {
		handler.removeCallbacks(goMain);
	}
}
