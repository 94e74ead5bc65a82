/*
 * Shows the new-feature guide screen: it sets the layout, a title bar with a back button and a
 * fixed title, then applies the theme. Tapping the left button goes back.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;

/**
 * 新功能引导页
 */
public class NewFuctionGuideView extends BaseView {

	@Override
	public void initView(Context context) {

		super.initView(context);

		mActivity.setContentView(R.layout.new_fuction_guide_activity);
		titleBar = mActivity.findViewById(R.id.title_bar);
		// 左上角
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		// 标题
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.new_feature_guide);

		switchTheme();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		// The left title-bar button closes the guide through onBackPressed.
		case R.id.btn_left:
		    onBackPressed();
			break;

		}
	}

}
