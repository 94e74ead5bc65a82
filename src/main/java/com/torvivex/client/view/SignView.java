/*
 * Drives a sign-in screen: initView binds the layout and registers this view for clicks and theme
 * switches, and getInfo asks SignService for the sign plugin's state. Replies arrive on mHandler,
 * which fills signPostBean, the mood grid, the first fast reply and the info text. Pressing send
 * posts through postHandler, and a success there calls getInfo again to refresh. The fields
 * signPostBean, signFlag and hasPlug are shared by both handlers and onClick, so a reply with code
 * 4100 (or 4101/8196) must arrive before a post can start.
 */
package com.torvivex.client.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.SignGridViewAdapter;
import com.torvivex.client.bean.EmotBean;
import com.torvivex.client.bean.SignPostParamBean;
import com.torvivex.client.service.SignService;
import com.torvivex.client.util.InputMethodUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.List;

public class SignView extends BaseView {

	private GridView gridView;
	private SignGridViewAdapter adapter = null;
	private PopupWindow signPatternPopwin = null;
	/**
	 * Set true once a reply says today's sign-in is done; send then only shows a toast and posts
	 * nothing.
	 */
	private boolean signFlag = false;
	/**
	 * Cleared by mHandler codes 6 and 8; while false, send shows "no sign function" and returns.
	 */
	private boolean hasPlug = true;
	private List<EmotBean> emotBeanList;
	/**
	 * Mood value sent with a normal post; set to the first emot's value on code 4100 and replaced
	 * by each grid tap.
	 */
	private String qdxq;
	/**
	 * Grid position whose tagged marker is shown; starts at 0 to match the default qdxq taken from
	 * emot 0.
	 */
	private int selectFaceId = 0;
	private EditText todaySay;
	private TextView signInfo;
	private LinearLayout signLayout;
	/**
	 * Latest bean from any reply; null until the first one, which send checks before posting.
	 */
	private SignPostParamBean signPostBean;
	private TextView signBtn = null;
	private TextView signTip;

	@Override
	public void initView(Context c) {
		super.initView(c);
		// The layout must be set before any of the findViewById calls below, or they return null.
		mActivity.setContentView(R.layout.sign_activity);

		gridView = (GridView) mActivity.findViewById(R.id.sign_grid);
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
			
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.sign_page);
		leftBtn.setOnClickListener(this);
		signLayout = (LinearLayout) mActivity.findViewById(R.id.sign_layout);
		signBtn = (TextView) mActivity.findViewById(R.id.send);
		signBtn.setText(R.string.sign);
		signBtn.setTextColor(mContext.getResources().getColor(
				R.color.location_text_color));
		signBtn.setBackgroundResource(R.drawable.barbut_selector);
		signBtn.setOnClickListener(this);

		todaySay = (EditText) mActivity.findViewById(R.id.today_say_word);
		todaySay.setOnClickListener(this);

		signInfo = (TextView) mActivity.findViewById(R.id.sign_info);

		ImageView sayMore = (ImageView) mActivity
				.findViewById(R.id.today_say_word_more);
		sayMore.setOnClickListener(this);

		signTip = (TextView) mActivity.findViewById(R.id.sign_flag);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		// Registers for later theme changes, then applies the current theme once now.
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The OK button of the popup built by openLoginDialog; it leaves the page.
		case R.id.btn1_dialog_button_ok:
			onBackPressed();
			break;
		case R.id.btn_left:
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
			onBackPressed();
			break;
			
		case R.id.login_hint:
			// 506 is the request code that onViewResult matches to hide the hint and reload.
			goLogin(506);
			break;
		case R.id.today_say_word_more:
			// A tap before any reply has set signPostBean does nothing.
			if(signPostBean!=null){
				int frSize = signPostBean.getFastReply().size();
				if(frSize>0){
					openSignPatternmWin(signPostBean.getFastReply());	
				}else{
					showToastShort(R.string.no_fastsign_set_yet);	
				}

			}
			break;
		case R.id.send:
			InputMethodUtil.hideInputMethod(mContext, v);
			// Checks run in order: plugin present, not already signed, data loaded; only then is a
			// request chosen.
			if (!hasPlug) {
				showToastShort(R.string.no_sign_function_yet);
				return;
			}
			if (signFlag) {
				showToastShort(R.string.signed);
				signBtn.setTextColor(mContext.getResources().getColor(
						R.color.common_text_color));
				return;
			}
			if (signPostBean == null) {
				showToastShort(R.string.sign_msg_loading);
				return;
			}

			String todaysay = null;
			// The ljdaka plugin posts without a mood or text, so the input box is not read.
			if ("ljdaka".equals(signPostBean.getPluginid())) {
				postLJSignInfo();
			} else {
				todaysay = todaySay.getEditableText().toString();
				// Text under 3 characters is rejected: "ok" (2) shows a toast, while "abc" (3) is
				// posted.
				if (todaysay == null || todaysay.length() < 3) {
					showToastShort(R.string.please_input_wrod);
					return;
				}
				postSignInfo(qdxq, todaysay);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 登录页返回成功后隐藏登录提示并重新获取签到信息
	 */
    public void onViewResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 506 hides the login hint and refetches; any other
        // result is ignored.
        switch(resultCode) {
            case Activity.RESULT_OK:
                switch(requestCode) {
                	case 506:
                		login_hint.setVisibility(View.GONE);
                		getInfo();
                		break;
                }
                break;
            default:
                break;
        }
    }


	/**
	 * 发送获取签到状态请求信息
	 */

	public void getInfo() {
		// A new SignService per call; its replies are delivered to mHandler.
		SignService signService = new SignService(mContext);
		signService.getSignPluginInfo(mHandler);
	}

	/**
	 * 发送签到请求
	 */

	public void postSignInfo(String qdxq, String todaysay) {
		// Replies to both post requests go to postHandler, not mHandler.
		SignService signService = new SignService(mContext);
		signService.postDSUSignInfo(postHandler, qdxq, todaysay);
	}

	/**
	 * 发送ljdaka插件签到请求
	 */
	public void postLJSignInfo() {
		SignService signService = new SignService(mContext);
		signService.postLJSignInfo(postHandler);
	}

	/**
	 * Builds a focusable popup listing the fast replies, as wide as the input box and placed right
	 * under it; tapping an entry closes the popup and copies that text into the box.
	 */
	private void openSignPatternmWin(final List<String> fastreplytext) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.sign_pattern_popwin, null);
		ListView signPatternList = (ListView) view
				.findViewById(R.id.sign_pattern_list);
		SignPatternListAdapter signPatternAdapter = new SignPatternListAdapter(
				fastreplytext);
		signPatternList.setAdapter(signPatternAdapter);
		signPatternList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						signPatternPopwin.dismiss();
						todaySay.setText(fastreplytext.get(position));
					}
				});

		int p_w = todaySay.getWidth();
		signPatternPopwin = new PopupWindow(view, p_w,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable lets the focusable popup close on touches outside it.
		signPatternPopwin.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		todaySay.getLocationInWindow(location);
		int w = location[0];
		int y = location[1];
		// The window location is the box's top-left, so adding its height puts the popup under it,
		// e.g. y=300, height=80 gives top 380.
		signPatternPopwin.showAtLocation(
				(View) mActivity.findViewById(R.id.today_say_word),
				Gravity.LEFT | Gravity.TOP, w, y + todaySay.getHeight());
		signPatternPopwin.update();
	}

	/**
	 * Handles getInfo replies: 1 and 2 drive the loading view, 5 is no network, 6 and 8 mean no
	 * plugin, 7 carries an error text, 4100 loads the form for an unsigned day, 4101 and 8196
	 * report a sign-in state.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			case 5:
				dismissLoadingView();
				showToastShort(R.string.no_net_and_check);
				break;
			case 6: {// 没有签到插件
				dismissLoadingView();
				hasPlug = false;
				// hasPlug is cleared before the dialog so a later send tap is blocked.
				openLoginDialog(R.string.no_sign_function_yet);
			}
				break;
			case 4100: {// 返回成功
				dismissLoadingView();
				signFlag = false;
				signPostBean = (SignPostParamBean) msg.obj;
				signLayout.setVisibility(View.VISIBLE);
				emotBeanList = signPostBean.getEmots();
				// Expects at least one emot; the first one's mood is the default, matching
				// selectFaceId 0.
				qdxq = emotBeanList.get(0).getQdxq();
				adapter = new SignGridViewAdapter(mContext, emotBeanList,
						gridView);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new GridViewListener());

				if (signPostBean.getFastReply().size() > 0) {
					todaySay.setText(signPostBean.getFastReply().get(0));
				}
				// toString drops the HTML markup, so only the plain text is shown.
				Spanned sp = Html.fromHtml(signPostBean.getMessage());
				signInfo.setText(sp.toString());

			}
				break;
			case 7:
				dismissLoadingView();
				String error = (String) msg.obj;
				showToastShort(error);
				break;
			case 8: {// 没有签到插件
				dismissLoadingView();
				hasPlug = false;
				openLoginDialog(R.string.no_sign_function_yet);
			}
				break;
			case 4101: {// 返回成功
				dismissLoadingView();
				signBtn.setTextColor(mContext.getResources().getColor(
						R.color.common_text_color));
				signFlag = true;
				signPostBean = (SignPostParamBean) msg.obj;
				// The current time in milliseconds is saved as a string under the logged-in
				// username.
				String time = String.valueOf(System.currentTimeMillis());
				SharedPreUtil.saveSetUpInfo(mContext, SharedPreUtil
						.getLoginInfo(mContext).getUsername(), time);
				signTip.setVisibility(View.VISIBLE);
				// The form is hidden and the signed tip is shown, so no further post can be
				// entered.
				signLayout.setVisibility(View.GONE);
				Spanned sp = Html.fromHtml(signPostBean.getMessage());
				signInfo.setText(sp.toString());

			}
				break;
			case 8196: {// 返回成功
				dismissLoadingView();
				signBtn.setTextColor(mContext.getResources().getColor(
						R.color.common_text_color));
				signPostBean = (SignPostParamBean) msg.obj;
				String sign = signPostBean.getTodaySignin();
				// "0" means not signed today: signFlag stays false and the info text is left
				// unchanged.
				if ("0".equals(sign)) {
					signFlag = false;
					return;
				}
				signFlag = true;
				String currentTime = String.valueOf(System.currentTimeMillis());
				SharedPreUtil.saveSetUpInfo(mContext, SharedPreUtil
						.getLoginInfo(mContext).getUsername(), currentTime);
				Spanned sp = Html.fromHtml(signPostBean.getMessage());
				signInfo.setText(sp.toString());
			}
				break;

			default:
				break;
			}
		}
	};


	/**
	 * Handles replies to the post requests; on code 4 it does not dismiss the loading view itself
	 * but records the time and calls getInfo, whose replies on mHandler update the page.
	 */
	@SuppressLint("HandlerLeak")
	public Handler postHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			case 5:
				dismissLoadingView();
				showToastShort(R.string.no_net_and_check);

				break;
			case 6: {
				dismissLoadingView();
				showToastShort(R.string.no_net_and_check);
				break;
			}
			case 4: {// 签到成功

				signBtn.setTextColor(mContext.getResources().getColor(
						R.color.common_text_color));

				showToastShort(R.string.sign_in_succces);
				String time = String.valueOf(System.currentTimeMillis());
				SharedPreUtil.saveSetUpInfo(mContext, SharedPreUtil
						.getLoginInfo(mContext).getUsername(), time);
				getInfo();
			}
				break;
			case 7: {
				dismissLoadingView();
				String signFali = (String) msg.obj;
				showToastLong(signFali);
			}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Adapter for the fast-reply popup, backed by the list passed in and reusing rows through
	 * ViewHolder tags.
	 */
	private class SignPatternListAdapter extends BaseAdapter {
		private List<String> fastreplytext;

		public SignPatternListAdapter(List<String> fastreplytext) {

			this.fastreplytext = fastreplytext;
		}

		@Override
		public int getCount() {

			return fastreplytext.size();
		}

		@Override
		public Object getItem(int position) {

			return fastreplytext.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// Inflates and tags a new row only when no recycled row is given.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sign_pattern_item, null);
				viewholder.pattern = (TextView) convertView
						.findViewById(R.id.sign_pattern);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			String question = fastreplytext.get(position);
			viewholder.pattern.setText(question);
			return convertView;
		}

		public final class ViewHolder {
			public TextView pattern;
		}

	}
	/**
	 * Shows a full-screen popup anchored on the title bar with the given message; its OK button
	 * routes to onClick's btn1_dialog_button_ok case, while taps on the backdrop fall to the
	 * default case and do nothing.
	 */
	private void openLoginDialog(int id) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.btn1_dialog_layout, null);
		LinearLayout dialogTip = (LinearLayout) view
				.findViewById(R.id.btn1_dialog_layout);
		dialogTip.setOnClickListener(this);
		TextView ok = (TextView) view.findViewById(R.id.btn1_dialog_button_ok);
		ok.setText(R.string.ok);
		TextView describe = (TextView) view
				.findViewById(R.id.btn1_dialog_content);
		TextView title = (TextView) view.findViewById(R.id.btn1_dialog_title);
		title.setText(R.string.hint_dialog_title);
		describe.setText(id);
		popDialog = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		popDialog.setBackgroundDrawable(new BitmapDrawable());
		popDialog.showAtLocation((View) mActivity.findViewById(R.id.title_bar),
				Gravity.CENTER_HORIZONTAL, 0, 0);
		popDialog.update();
		ok.setOnClickListener(this);
	}
	/**
	 * Moves the selection marker: it hides the image tagged with the old position and shows the
	 * one tagged with the new position. For example, with 0 selected, tapping 2 hides tag 0, shows
	 * tag 2, sets qdxq from emot 2 and sets selectFaceId to 2.
	 */
	class GridViewListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			ImageView selectView = (ImageView) adapter
					.findViewWithTag(selectFaceId);
			selectView.setVisibility(View.GONE);
			qdxq = emotBeanList.get(position).getQdxq();
			ImageView clickView = (ImageView) adapter.findViewWithTag(position);
			clickView.setVisibility(View.VISIBLE);

			selectFaceId = position;
		}
	}

}
