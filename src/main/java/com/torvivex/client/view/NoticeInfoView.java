/*
 * Shows one notice. initView inflates the notice_detail layout, binds the title bar and detail
 * widgets, and registers for theme switches. getNoticeInfo then hands the notice id and mHandler
 * to NoticeService, and results come back as Handler messages keyed by what. Code 1 shows the
 * title-bar spinner and every other handled code hides it. Code 4 carries a NoticeBean that
 * showNoticeInfo renders, and codes 5, 6 and 7 show toasts. The id is kept so the retry row and a
 * successful login return reload the same notice.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.NoticeBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.NoticeService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.DiskCacheManager;

public class NoticeInfoView extends BaseView {
	private TextView title;
	private ImageView personImg;
	private TextView author;
	private TextView time;
	private TextView content;
	private String id;
	private ProgressBar progressBar;
	/**
	 * The Handler is built without a Looper argument, so it runs on the thread that creates this
	 * view, where widget updates are allowed. Code 7 expects msg.obj to be a String and code 4 a
	 * NoticeBean; any other type throws ClassCastException.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 6:
				progressBar.setVisibility(View.GONE);
				showToastShort(R.string.load_data_error);
				break;
			case 5:
				progressBar.setVisibility(View.GONE);
				showToastShort(R.string.no_net_and_check);
				break;
			case 7:
				progressBar.setVisibility(View.GONE);
				String errorInfo = (String) msg.obj;
				showToastShort(errorInfo);
				break;
			case 4:
				progressBar.setVisibility(View.GONE);
				NoticeBean data = ((NoticeBean) msg.obj);
				showNoticeInfo(data);
				break;
			case 1:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				break;
			case 3:
				progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initView(Context context) {
		super.initView(context);
		mActivity.setContentView(R.layout.notice_detail);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) mActivity
				.findViewById(R.id.title_bar_progressBar);
		// This local title is the title-bar label. The field this.title, assigned a few lines
		// below, is the notice heading.
		TextView title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.use_notice);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setOnClickListener(this);
		this.title = (TextView) mActivity.findViewById(R.id.notice_title);
		personImg = (ImageView) mActivity.findViewById(R.id.notice_person_img);
		author = (TextView) mActivity.findViewById(R.id.notice_author);
		time = (TextView) mActivity.findViewById(R.id.notice_time);
		content = (TextView) mActivity.findViewById(R.id.notice_content);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		login_hint.setVisibility(View.GONE);
		titleBar = mActivity.findViewById(R.id.title_bar);

		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	/**
	 * 登录界面返回
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// 505 is the request code passed to goLogin in onClick, and the two must match. On success
		// the login hint is hidden and the notice stored in id is fetched again.
		if (resultCode == android.app.Activity.RESULT_OK
				&& requestCode == 505) {
			login_hint.setVisibility(View.GONE);
			getNoticeInfo(id);
		}
	}

	/**
	 * The id is stored before the request so the load_layout retry and the login return can reuse
	 * it. A new NoticeService is built on every call.
	 */
	public void getNoticeInfo(String id) {
		this.id = id;
		NoticeService serviceInstance = new NoticeService(mContext);
		serviceInstance.getMsg(mHandler, id);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_layout:
			getNoticeInfo(id);
			break;
		case R.id.login_hint:
			goLogin(505);
			break;
		}
	}

	public void showNoticeInfo(NoticeBean data) {
		title.setText(R.string.system_announcement);
		author.setText(data.getAuthor());
		time.setText(data.getDateline());
		// The message is parsed as HTML and then flattened with toString. Tags and entities are
		// resolved, but styling such as bold text or links does not reach the TextView.
		Spanned sp = Html.fromHtml(data.getMessage());
		content.setText(sp.toString());
		final BitmapDisplayer displayer 
		= new FadeInBitmapDisplayer(500);
		AsyncImageLoader mAsyncImageLoader = AsyncImageLoader.getInstance();
		mAsyncImageLoader.initImageLoader(mContext);
		// imageLoader may return a bitmap at once, which is shown below, or deliver it later
		// through onLoadingComplete. Both paths use the same 500 ms fade-in displayer on
		// personImg.
		Bitmap headPicBitmap = mAsyncImageLoader.imageLoader(data,
				data.getAuthoravatar(), TorvivexBitmapFactory.CompressType.TYPE_0,
				null, DiskCacheManager.TYPE_HEADICON, 0, 0, false, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(Object tag,
							String imageUri, Bitmap loadedImage) {
						displayer.display(loadedImage, personImg);
						
					}

				});
		if (headPicBitmap != null) {
			displayer.display(headPicBitmap, personImg);
		}
	}
}
