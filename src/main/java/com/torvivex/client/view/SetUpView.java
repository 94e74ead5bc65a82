/*
 * Builds the settings screen inside a container the caller passes in, and keeps three on/off
 * switches, the detail text size and the login state in step with SharedPreUtil. initView inflates
 * set_up into mainView and binds the title bar and rows; setView then loads the saved settings and
 * creates SetUpService. The clear-cache and version-check rows call that service with their own
 * Handlers, so setView must run before those rows are tapped. Switch changes are written back as
 * the strings "true" and "false", and the login button opens either LoginActivity or a confirm
 * dialog that clears the token.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity3824.AboutActivity;
import com.torvivex.client.activity3824.FeedBackActivity;
import com.torvivex.client.activity3824.LoginActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ShowGuideActivity;
import com.torvivex.client.activity3824.UpdateReceiver;
import com.torvivex.client.listener.MySeekBarChangeListerner;
import com.torvivex.client.service.SetUpService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.SharedPreUtil;

/**
 * 设置页面
 * 
 */
public class SetUpView extends BaseView implements CompoundButton.OnCheckedChangeListener {

	/**
	 * 设置服务实例
	 */
	private SetUpService setUpService = null;

	/**
	 * 加载进度控件
	 */
	private ProgressBar detect_pb;
	/**
	 * 版本检测
	 */
	private RelativeLayout version_detect_layout;

	/**
	 * Login/logout button; setLoginState sets its label from the stored token.
	 */
	private Button quitProgress;

	/**
	 * Switch states are read from and saved to SharedPreUtil under the keys img_on_off,
	 * update_on_off and push_on_off.
	 */
	private CheckBox img_on_off;
	private CheckBox update_on_off;
	private CheckBox push_on_off;
	private TextView clear_cache;
	private TextView new_guide;
	private TextView about_us;
	private SeekBar setWordSize;
	/**
	 * Made visible when stored update data or a version check reports a newer version.
	 */
	private TextView new_str;
	private TextView feedback;

	/**
	 * Mirrors whether a token is stored; the quit_progress click uses it to choose between login
	 * and logout.
	 */
	boolean logined = false;

	/**
	 * 初始化视图
	 * 
	 * @param context
	 * @param mainView
	 */
	public void initView(Context context, LinearLayout mainView) {
		// Removes whatever mainView held before adding the inflated settings layout, so repeated
		// calls do not stack copies.
		super.initView(context);
		mainView.removeAllViews();
		View myFavThreadView = LayoutInflater.from(context).inflate(
				R.layout.set_up, null);
		mainView.addView(myFavThreadView);

		// Row layouts are looked up in the inflated view, while the widgets below come from
		// mActivity, which finds them only because mainView is part of the activity's content.
		RelativeLayout showPicture = (RelativeLayout) myFavThreadView
				.findViewById(R.id.show_picture);
		setWordSize = (SeekBar) myFavThreadView.findViewById(R.id.set_word_size);
		RelativeLayout autoFresh = (RelativeLayout) myFavThreadView
				.findViewById(R.id.auto_fresh);

		RelativeLayout pushSwitch = (RelativeLayout) myFavThreadView
				.findViewById(R.id.push_switch_layout);

		// Tapping a whole row flips its checkbox in onClick.
		showPicture.setOnClickListener(this);
		autoFresh.setOnClickListener(this);
		pushSwitch.setOnClickListener(this);

		titleBar = mActivity.findViewById(R.id.title_bar);
		title_edit = (EditText) mActivity.findViewById(R.id.title_edit);
		// Reuses the shared title bar: hides the edit box and right button and shows the back
		// button with the menu_5 title.
		title_edit.setVisibility(View.GONE);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setVisibility(View.VISIBLE);
		title.setText(mContext.getResources().getString(R.string.menu_5));
		rightBtn = (ImageView) mActivity.findViewById(R.id.btn_right);
		rightBtn.setVisibility(View.GONE);
		quitProgress = (Button) mActivity.findViewById(R.id.quit_progress);
		quitProgress.setOnClickListener(this);

		img_on_off = (CheckBox) mActivity.findViewById(R.id.img_on_off);
		update_on_off = (CheckBox) mActivity.findViewById(R.id.update_on_off);
		push_on_off = (CheckBox) mActivity.findViewById(R.id.push_on_off);
		// Listeners are attached before setView reads the saved values, so restoring a switch also
		// triggers onCheckedChanged whenever it changes the box's state.
		img_on_off.setOnCheckedChangeListener(this);
		update_on_off.setOnCheckedChangeListener(this);
		push_on_off.setOnCheckedChangeListener(this);
		clear_cache = (TextView) mActivity.findViewById(R.id.clear_cache);
		new_guide = (TextView) mActivity.findViewById(R.id.new_guide);
		about_us = (TextView) mActivity.findViewById(R.id.about_us);
		leftBtn.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		new_guide.setOnClickListener(this);
		about_us.setOnClickListener(this);
		// Seek bar changes are handled by MySeekBarChangeListerner, not by this class.
		setWordSize.setOnSeekBarChangeListener(new MySeekBarChangeListerner(mContext));
		version_detect_layout = (RelativeLayout) mActivity
				.findViewById(R.id.version_detect_layout);
		version_detect_layout.setOnClickListener(this);
		new_str = (TextView) mActivity.findViewById(R.id.new_str);
		detect_pb = (ProgressBar) mActivity.findViewById(R.id.detect_pb);
		feedback = (TextView) mActivity.findViewById(R.id.feedback);
		feedback.setOnClickListener(this);
		// Labels quitProgress from the stored token before the screen is shown.
		setLoginState();

		// 注册主题改变监听者
		ThemeResManager.getInstance(mContext).getThemeLoader()
				.addThemeSwitchListener(this);
		// Applies the current theme; the listener added just above covers later theme switches.
		switchTheme();
	}

	private void setLoginState() {
		// An empty token counts as logged out; any other value counts as logged in.
		if ("".equals(SharedPreUtil.getToken(mContext))) {
			logined = false;
			quitProgress.setText("登录");
		} else {
			quitProgress.setText("退出登录");
			logined = true;
		}
	}

	/**
	 * 设置view，读取设置信息
	 */
	public void setView() {
		// Fills the controls from saved settings, then creates the service that clear_cache and
		// version_detect_layout need.
		initSetUpInfo();
		setUpService = new SetUpService(mContext);
	}

	/**
	 * 点击处理
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The dialog ids come from the popup built in openLoginDialog, which uses this class as
		// its click listener.
		switch (v.getId()) {
		// 对话框背景
		case R.id.dialog_layout:
			// The dialog root fills the screen, so a tap outside its buttons closes it like
			// cancel.
			popDialog.dismiss();
			break;

		// 取消按钮
		case R.id.dialog_button_cancle:
			popDialog.dismiss();
			break;

		// 确定按钮
		case R.id.dialog_button_ok:
			// Logging out clears the token, then setLoginState relabels the button and sets
			// logined to false.
			SharedPreUtil.clearToken(mContext);
			popDialog.dismiss();
			setLoginState();
			break;
		case R.id.btn_left:
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
			onBackPressed();
			break;
		case R.id.clear_cache:
			setUpService.clearCache(clearHandler);
			break;
		case R.id.push_switch_layout:
			// Flipping the checkbox runs onCheckedChanged, which saves the new value.
			push_on_off
					.setChecked((push_on_off.isChecked() ? false : true));
			break;
		case R.id.show_picture:
			img_on_off.setChecked((img_on_off.isChecked() ? false : true));
			break;
		case R.id.new_guide:
			Intent showGuide = new Intent(mActivity, ShowGuideActivity.class);
			mActivity.startActivity(showGuide);
			onGoTransition();
			break;
		case R.id.version_detect_layout:
			setUpService.versionDetect(versionDetectHandler);
			break;
		case R.id.auto_fresh:
			update_on_off
					.setChecked((update_on_off.isChecked() ? false : true));
			break;
		case R.id.about_us:
			Intent aboutUs = new Intent(mActivity, AboutActivity.class);
			mActivity.startActivity(aboutUs);
			onGoTransition();
			break;
		case R.id.feedback:
			Intent feedback = new Intent(mActivity, FeedBackActivity.class);
			mActivity.startActivity(feedback);
			onGoTransition();
			break;
		// When logged in, this asks for confirmation first; when logged out, it starts
		// LoginActivity with request code 101, which onViewResult watches for.
		case R.id.quit_progress:
			if (logined) {
				openLoginDialog(R.string.sure_to_quit);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				((Activity) mContext).startActivityForResult(intent, 101);
				onGoTransition();
			}
			break;
		}
	}

	/**
	 * 返回值级联处理
	 */
	public void onViewResult(int resultCode, int requestCode, Intent data) {
		// Only a RESULT_OK reply to request 101 rereads the token; other results leave the label
		// as it was.
		if (resultCode == Activity.RESULT_OK && requestCode == 101) {
			setLoginState();
		}
	}

	/**
	 * Only the exact strings "true" and "false" change a switch; any other stored value leaves its
	 * current state.
	 */
	private void initSetUpInfo() {
		String onOrOff = SharedPreUtil.getSetUpInfo(mContext, "img_on_off");
		if ("true".equals(onOrOff)) {
			img_on_off.setChecked(true);
		} else if ("false".equals(onOrOff)) {
			img_on_off.setChecked(false);
		}

		onOrOff = SharedPreUtil.getSetUpInfo(mContext, "update_on_off");
		if ("true".equals(onOrOff)) {
			update_on_off.setChecked(true);
		} else if ("false".equals(onOrOff)) {
			update_on_off.setChecked(false);
		}

		onOrOff = SharedPreUtil.getSetUpInfo(mContext, "push_on_off");
		if ("true".equals(onOrOff)) {
			push_on_off.setChecked(true);
		} else if ("false".equals(onOrOff)) {
			push_on_off.setChecked(false);
		}
		
		// Maps the stored size to the seek bar: "h" gives 94, "l" gives 6 and anything else gives
		// 50.
		String textSize = SharedPreUtil.getDetailTxContentSize(mContext);
		if ("h".equals(textSize)) {
			setWordSize.setProgress(94);
		}else if ("l".equals(textSize)) {
			setWordSize.setProgress(6);
		}else {
			setWordSize.setProgress(50);
		}
		// Shows the new-version marker when the stored update data says "true"; it is not hidden
		// otherwise.
		String status = SharedPreUtil.getUpdateData(mContext).getNeekUpdate();
		if ("true".equals(status)) {
			new_str.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves each switch as "true" or "false" under the same key initSetUpInfo reads; other buttons
	 * are ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.push_on_off:
			if (isChecked) {
				SharedPreUtil.saveSetUpInfo(mContext, "push_on_off", "true");
			} else {
				SharedPreUtil.saveSetUpInfo(mContext, "push_on_off", "false");
			}
			break;
		case R.id.img_on_off:
			if (isChecked) {
				SharedPreUtil.saveSetUpInfo(mContext, "img_on_off", "true");
			} else {
				SharedPreUtil.saveSetUpInfo(mContext, "img_on_off", "false");
			}
			break;
		case R.id.update_on_off:
			if (isChecked) {
				SharedPreUtil.saveSetUpInfo(mContext, "update_on_off", "true");
			} else {
				SharedPreUtil.saveSetUpInfo(mContext, "update_on_off", "false");
			}
			break;
		}
	}

	public void myGc() {
		// 释放内存，主动垃圾回收。
		System.gc();
	}

	/**
	 * Code 1 opens the shared progress dialog with the clearing message; codes 2 and 3 both close
	 * it.
	 */
	private Handler clearHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showProgress();
				pd.setMessage(mContext.getString(R.string.clearing));
				break;
			case 2:
				dismissProgress();
				break;
			case 3:
				dismissProgress();
				break;
			}
		}
	};

	/**
	 * 版本检测handler
	 */
	private Handler versionDetectHandler = new Handler() {

		// Replies from versionDetect: 1 shows the spinner with a toast, 2 toasts an error and
		// hides the spinner, 3 only hides it, 4 shows the new marker and broadcasts to
		// UpdateReceiver, and 5 toasts that there is no newer version.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 开始检测
				detect_pb.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, R.string.detecting_versioncode,
						Toast.LENGTH_SHORT).show();
				break;
			case 2: // 检测出错
				Toast.makeText(mContext, R.string.detect_error,
						Toast.LENGTH_SHORT).show();
				detect_pb.setVisibility(View.GONE);
				break;
			case 3:
				detect_pb.setVisibility(View.GONE);
				break;
			case 4: // 检查到有新版本
				new_str.setVisibility(View.VISIBLE);
				Intent intent = new Intent(mContext, UpdateReceiver.class);
				// The intent names UpdateReceiver by class, so the broadcast is delivered only to
				// that receiver.
				intent.putExtra("action_id", 4097);
				mContext.sendBroadcast(intent);
				break;
			case 5:
				Toast.makeText(mContext, R.string.no_new, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	/**
	 * Builds a two-button confirm popup from btn2_dialog_layout with the given string id as its
	 * message; ok, cancel and the background all report to onClick, which tells them apart by view
	 * id.
	 */
	private void openLoginDialog(int id) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.btn2_dialog_layout, null);
		LinearLayout dialogTip = (LinearLayout) view
				.findViewById(R.id.dialog_layout);
		dialogTip.setOnClickListener(this);
		TextView ok = (TextView) view.findViewById(R.id.dialog_button_ok);
		ok.setText(R.string.ok);
		TextView quit = (TextView) view.findViewById(R.id.dialog_button_cancle);
		quit.setText(R.string.cancle);
		TextView describe = (TextView) view.findViewById(R.id.dialog_content);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText(R.string.hint_dialog_title);
		describe.setText(id);

		// The popup fills the parent and is focusable, so it takes input until dismissed; it is
		// kept in popDialog so onClick can close it.
		popDialog = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// A background drawable on a PopupWindow lets the back key dismiss it.
		popDialog.setBackgroundDrawable(new BitmapDrawable());
		popDialog.showAtLocation(
				(View) mActivity.findViewById(R.id.title_bar), Gravity.CENTER_HORIZONTAL,
				0, 0);
		popDialog.update();
		ok.setOnClickListener(this);
		quit.setOnClickListener(this);
	}
}
