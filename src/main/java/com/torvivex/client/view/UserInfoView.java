/*
 * Shows one user's profile screen. initView binds the widgets of the user_info layout and shows a
 * rounded default avatar. setView asks UserInfoService to fetch the data for uid, and the service
 * reports back through handler. Handler messages switch between loading, error and toast states,
 * and on success pass a UserBean to setData, which loads the avatar, fills the text fields and
 * appends one row per extended credit. A tap on the login hint starts login with request code 322,
 * and a RESULT_OK result for that code hides the hint and fetches again.
 */
package com.torvivex.client.view;

import android.app.Activity;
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
import com.torvivex.client.service.UserInfoService;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.DiskCacheManager;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfoView extends BaseView {
	/**
	 * Replaced by a new instance on every setView call, including retries.
	 */
	private UserInfoService serviceInstance;
	/**
	 * Stored by initView and passed to the service by setView, so initView must run first.
	 */
	private String uid;

	private ImageView user_pic;
	private TextView user_name;
	private TextView gf;
	private TextView subject;
	private TextView user_group;
	private TextView register_time;
	private TextView online_time;
	private TextView last_time;
	private TextView lately_issue;
	private TextView credits;
	/**
	 * Receives one inflated key/value row per extended credit, appended in list order by setData.
	 */
	private LinearLayout layout_4;

	public void initView(Context context, String uid) {
		super.initView(context);
		// The layout must be set before any findViewById below, or every lookup returns null.
		mActivity.setContentView(R.layout.user_info);
		this.uid = uid;
		title = (TextView) mActivity.findViewById(R.id.title_text);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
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
		credits = (TextView) mActivity.findViewById(R.id.credits);
		leftBtn.setOnClickListener(this);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);

		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		login_hint.setOnClickListener(this);
		// Starts hidden; onViewResult hides it again after a successful login.
		login_hint.setVisibility(View.GONE);

		title.setText(R.string.user_info);
		titleBar = mActivity.findViewById(R.id.title_bar);
		// The placeholder is rounded with the same radius 180 as loaded pictures, so the swap to
		// the real avatar keeps the same shape.
		Bitmap defaultBitmap = ((BitmapDrawable) mContext.getResources()
				.getDrawable(R.drawable.default_user_icon)).getBitmap();
		defaultBitmap = BitmapUtil.getRoundedCornerBitmap(mContext,
				defaultBitmap, 180);
		user_pic.setImageBitmap(defaultBitmap);
		switchTheme();
	}

	public void setView() {
		serviceInstance = new UserInfoService();
		// Only starts the fetch; the outcome arrives later as handler messages.
		serviceInstance.getData(handler, mContext, uid);
	}

	public void setData(UserBean bean) {
		final BitmapDisplayer fadeInDisplayer = new FadeInBitmapDisplayer(500);
		AsyncImageLoader imageLoader = AsyncImageLoader.getInstance();
		imageLoader.initImageLoader(mContext);
		// A non-null return is shown at once; the listener below handles an image delivered later.
		Bitmap headPic = imageLoader.imageLoader(bean, bean.getAvtUrl(),
				TorvivexBitmapFactory.CompressType.TYPE_0, null,
				DiskCacheManager.TYPE_HEADICON, 0, 0, false,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(Object listenerTag,
							String imageUri, Bitmap loadedImage) {
						// A later-loaded picture gets the same rounding and 500 fade as the
						// immediate one.
						Bitmap displayBitmap = BitmapUtil
								.getRoundedCornerBitmap(mContext, loadedImage,
										180);
						fadeInDisplayer.display(displayBitmap, user_pic);
					}

				});
		if (headPic != null) {
			headPic = BitmapUtil.getRoundedCornerBitmap(mContext, headPic, 180);
		} else {
			// With no bitmap returned, the rounded default is shown so the avatar is not left
			// blank until the listener fires.
			headPic = ((BitmapDrawable) mContext.getResources().getDrawable(
					R.drawable.default_user_icon)).getBitmap();
			headPic = BitmapUtil
					.getRoundedCornerBitmap(mContext, headPic, 180);
		}
		fadeInDisplayer.display(headPic, user_pic);
		user_name.setText(bean.getUserName());
		gf.setText(bean.getFriends());
		subject.setText(bean.getThreads());
		user_group.setText(bean.getGrouptitle());
		register_time.setText(bean.getRegDate());
		online_time.setText(bean.getOlTime());
		last_time.setText(bean.getLastVisit());
		lately_issue.setText(bean.getLastPost());
		credits.setText(bean.getCredits());
		// 扩展积分
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		// An empty list adds no rows.
		List<ExtcreditsBean> list = bean.getExtcreditsBeans();
		for (int i = 0; i < list.size(); i++) {
			ExtcreditsBean b = list.get(i);
			// Inflated without a parent, so the row stays detached until addView attaches it to
			// layout_4.
			View layout = mLayoutInflater.inflate(
					R.layout.extcredits_item_layout, null);
			TextView t_key = (TextView) layout
					.findViewById(R.id.extcredits_item_key);
			TextView t_value = (TextView) layout
					.findViewById(R.id.extcredits_item_value);
			t_key.setText(b.getTitle());
			t_value.setText(b.getValue());
			layout_4.addView(layout);
		}
	}

	public void onViewResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Only the login started with request code 322 triggers a reload; cancelled results
			// and other codes are ignored.
			if (requestCode == 322) {
				login_hint.setVisibility(View.GONE);
				setView();// 重新加载数据
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_layout:
			// Lets the user retry the fetch by tapping the loading area.
			setView();
			break;
		case R.id.login_hint:
			goLogin(322);
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 shows loading, 2 shows the error view, 4 carries a UserBean in obj, 5 and 6
			// hide loading and toast a fixed message, and 7 shows the error view and toasts the
			// String in obj; other codes are ignored.
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			// 加载数据完成
			case 4:
				dismissLoadingView();
				UserBean bean = (UserBean) msg.obj;
				setData(bean);
				break;
			case 5:
				dismissLoadingView();
				showToastShort(R.string.no_net_and_check);
				break;
			case 6:
				dismissLoadingView();
				showToastShort(R.string.get_user_info_error);
				break;
			case 7:
				loadingErrorView();
				String errMsg = (String) msg.obj;
				showToastShort(errMsg);
				break;
			}
		}
	};
}
