/*
 * Loads resource data into a ResListView. initView binds the loading widgets and the list from a
 * given layout, and setView asks ResourceService for data. mHandler then shows the list, an error
 * view or an empty view. A tap on the loading area retries.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.ResAdapter;
import com.torvivex.client.bean.ResourceBean;
import com.torvivex.client.service.ResourceService;

public class ResView extends BaseView {

	private ResAdapter mResAdapter = null;
	ResourceService mResource = null;
	ResListView mList = null;
	ViewGroup mResView = null;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Code 4 carries a ResourceBean. Only the first non-empty one builds a ResAdapter;
			// later ones just call notifyDataSetChanged. The loading view is dismissed even for a
			// null or empty bean. Code 2 shows the error view, and 260 the empty view.
			switch (msg.what) {
			case 4:

				ResourceBean resourceBean = (ResourceBean) msg.obj;

				if (resourceBean != null
						&& resourceBean.getResource().size() > 0) {

					if (mResAdapter == null) {

						// ResListView casts its adapter to QQHeaderAdapter, so ResAdapter must
						// implement it.
						mResAdapter = new ResAdapter(mContext, mList, mResView,
								resourceBean);
						mList.setAdapter(mResAdapter);
					} else {
						mResAdapter.notifyDataSetChanged();
					}
				}

				dismissLoadingView();
				break;

			case 2:

				loadingErrorView();
				break;

			case 260:

				loadingEmptyView();
				break;
			}
		};
	};

	/**
	 * 初始化列表
	 */
	public void initView(Context Context, ViewGroup view) {

		super.initView(Context);
		mResView = view;
		load_layout = (LinearLayout) mResView
				.findViewById(R.id.plaza_load_data_view);
		load_pb = (ProgressBar) mResView
				.findViewById(R.id.plaza_load_data_progressBar);
		load_tv = (TextView) mResView
				.findViewById(R.id.plaza_load_data_textView);
		load_layout.setOnClickListener(this);
		mList = (ResListView) mResView
				.findViewById(R.id.community_res_reslistview);
	}

	/**
	 * 连接相关Service获取数据
	 */
	public void setView() {

		// Created once, then reused by later retries.
		if (mResource == null) {
			mResource = new ResourceService(this.mContext);
		}
		mResource.getResource(mHandler, true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.plaza_load_data_view:
			setView();
			showLoadingView();
			break;
		}
		super.onClick(v);
	}
}
