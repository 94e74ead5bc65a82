/*
 * Shows a board's sub-boards in a list and hands the user's choice back to the page that opened
 * it, which decides where to go next. Tapping a row returns that row's title and fid and closes
 * the page. Tapping the title opens a popup with two choices: return a "tolist" flag, or open the
 * theme page under request code 204, whose result onViewResult passes straight back up. initView
 * must run first, since it sets the data, inflater and list that every other method uses.
 * plateSubWin exists only after openPlateWin, so both popup click cases rely on the popup having
 * been opened.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.client.activity3824.PlateThemeActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.PlateSubListAdapter;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.ThreadType;

import java.util.List;

/**
 * 
 * @说明:论坛版块，子版块界面。点击标题栏弹出版块列表/版块主题选择窗口
 * @主要方法:setView(List<HomeChildren>)显示列表，
 *                onItemClick()点击列表某一项后带结果返回上一页面，
 *                     由上一页面根据返回结果跳转到另一页。
 *                openPlateWin弹出选择窗口，可跳到版块列表或版块主题列表的页面
 *                onViewResult()页面返回时的数据处理，这里只是抛给上一页面处理
 */

public class PlateSubView extends BaseView implements AdapterView.OnItemClickListener {
	private ListView list = null;// 显示子版块列表
	private List<HomeChildren> mData = null;// 从后台接收到的数据，主要是显示列表里面的项
	private PopupWindow plateSubWin = null;// 版块主题或版块列表选择窗口
	private List<ThreadType> types;// 装入版块主题
	private String plateName;// 标题栏显示的版块名
	private TextView title_image;
	private LayoutInflater inflater;

	public void initView(Context context, String plate_name,
			List<HomeChildren> subData, List<ThreadType> list_types) {
		super.initView(context);
		mActivity.setContentView(R.layout.plate_sub_activity);
		this.mData = subData;
		this.types = list_types;
		this.plateName = plate_name;
		inflater = LayoutInflater.from(context);
		// 标题栏
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		title_image = (TextView) mActivity.findViewById(R.id.title_image);
		title_image.setVisibility(View.VISIBLE);
		title_image.setText(plateName);
		title_image.setOnClickListener(this);
		list = (ListView) mActivity.findViewById(R.id.plate_sub_list);
		list.setOnItemClickListener(this);
		switchTheme();
		setView(subData);
	}

	public void setView(List<HomeChildren> mData) {
		// A null list returns early and leaves the ListView with no adapter, so nothing is shown
		// and no row can be tapped.
		if (mData == null || "".equals(mData.toString())
				|| "null".equals(mData.toString())) {
			return;
		}
		PlateSubListAdapter adapter = new PlateSubListAdapter(mContext, mData);
		list.setAdapter(adapter);
	}

	/**
	 * 
	 * @说明:点击子版块，返回其标题和fid
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// position indexes mData as set by initView, so rows match only while the adapter was
		// built from that same list.
		intent.putExtra("title", mData.get(position).getTitle());
		intent.putExtra("fid", mData.get(position).getFid());
		// The caller reads title and fid from this result to decide which page to open.
		mActivity.setResult(Activity.RESULT_OK, intent);
		mActivity.finish();
		onBackTransition();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.plate_sub_forum_list:
			plateSubWin.dismiss();
			intent = new Intent();
			// Only the flag is set, with no title or fid, so the caller can tell this result apart
			// from a row tap.
			intent.putExtra("tolist", true);
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
			onBackPressed();
			break;
		case R.id.plate_sub_theme_list:
			plateSubWin.dismiss();
			Intent plateThemeIntent = new Intent(mContext,
					PlateThemeActivity.class);
			Bundle themeBundle = new Bundle();
			// This needs at least one type before opening the theme page, so an empty list
			// shows the no-theme toast. types must not be null here.
			if (types.size() > 0) {
				// 若该版块有主题
				String types_str = types.toString();
				plateThemeIntent.putExtra("title", plateName);
				themeBundle.putString("plateTheme", types_str);
				plateThemeIntent.putExtras(themeBundle);
				// Request code 204 is the value onViewResult checks, so the two must stay equal.
				mActivity.startActivityForResult(plateThemeIntent, 204);
				onGoTransition();
			} else {
				showToastShort(R.string.no_plate_theme);
			}
			break;
		case R.id.title_image:
			openPlateWin();
			break;
		}
	}

	/**
	 * 打开版块窗口
	 */
	private void openPlateWin() {
		View popup = inflater.inflate(R.layout.plate_sub_inside_pop_window,
				null);
		popup.findViewById(R.id.plate_sub_forum_list).setOnClickListener(this);
		popup.findViewById(R.id.plate_sub_theme_list).setOnClickListener(this);
		// The final true makes the popup focusable so it takes touches and the back key.
		plateSubWin = new PopupWindow(popup,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// On Android a popup needs a background drawable before outside touches and the back key
		// will dismiss it.
		plateSubWin.setBackgroundDrawable(new BitmapDrawable());
		// Anchored to the title bar, centred along the top and pushed down by the
		// popup_padding_top dimension.
		plateSubWin.showAtLocation((View) mActivity.findViewById(R.id.title_bar),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) mContext.getResources().getDimension(
						R.dimen.popup_padding_top));
		plateSubWin.update();
	}

	/**
	 * 这里是处理该页面返回的数据，本类只把处理结果传递给上一页面
	 */
	public void onViewResult(int requestCode, int resultCode, Intent resultData) {
		// A cancelled or other result leaves this page open; only a chosen theme closes it and
		// forwards the theme page's intent unchanged.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 204) {
			mActivity.setResult(Activity.RESULT_OK, resultData);
			mActivity.finish();
			onBackPressed();
		}
	}
}
