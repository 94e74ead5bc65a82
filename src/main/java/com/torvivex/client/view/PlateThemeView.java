/*
 * Lays out one tappable item per thread type and returns the tapped type's title and typeid to the
 * caller. Each item's view id is its index in mData, which lets onClick find the chosen type.
 * Clicks on the left button go to BaseView; any other click is taken as an item tap.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.ThreadType;

import java.util.List;

/**
 * 
 * 说明:版块主题界面
 * 主要方法:
 *  setView()显示在页面中，onClick()返回所选主题
 */

public class PlateThemeView extends BaseView{
	
	private AutoBrLayout layout = null;
	private LayoutInflater inflater = null;
	private List<ThreadType> mData = null;

	public void initView(Context context, String plateName ,  List<ThreadType> data) {
		super.initView(context);
		mActivity.setContentView(R.layout.plate_theme_activity);
		this.mData = data;
		inflater = LayoutInflater.from(context);
		//标题栏
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		title = (TextView)mActivity.findViewById(R.id.title_text);
		title.setText(plateName);
		layout = (AutoBrLayout)mActivity.findViewById(R.id.autobr_linearlayout);
		switchTheme();
		setView(mData);
	}
	
	public void setView(List<ThreadType> mData) {
		if (mData == null || "".equals(mData.toString()) || "null".equals(mData.toString())) {
			return;
		}
		for(int i = 0; i < mData.size(); i++){
			// Inflated with a null parent, so each item is attached only by the addView call
			// below.
			View child = inflater.inflate(R.layout.plate_theme_item, null);
			// 以下标作为id，点击时据此取出对应主题
			child.setId(i);
			((TextView) child.findViewById(R.id.plate_theme_title))
			.setText(Html.fromHtml(mData.get(i).getTitle()).toString());
			((TextView) child.findViewById(R.id.plate_theme_todaypost))
			.setText(mData.get(i).getNums());
			child.setOnClickListener(this);
			layout.addView(child);
		}
	}
	
	@Override
	public void onClick(View v){
		// Only the left button goes to BaseView; every other clickable view here is an item whose
		// id is an index.
		if(v.getId() == R.id.btn_left){
			super.onClick(v);
		}else{
			int selectedId = v.getId();
			Intent intent = new Intent();
			// selectedId works as an index because setView gave the items ids 0 to size minus one.
			intent.putExtra("title", mData.get(selectedId).getTitle());
			intent.putExtra("typeid",  mData.get(selectedId).getTypeid());
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
			onBackPressed();
		}
	}
}
