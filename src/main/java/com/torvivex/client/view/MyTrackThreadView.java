/*
 * Shows a list of posts loaded by MyTrackService, with pull-to-refresh but no load-more, since the
 * footer is removed and no load listener is set. The first load and the retry button report to
 * mHandler; pull-to-refresh reports to refreshHandler. Both handlers expect msg.obj to be a List
 * of PostsBean, and each builds a new adapter from it. Tapping an item opens ThreadDetailActivity
 * with all ids and titles and the tapped index.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ThreadDetailActivity;
import com.torvivex.client.adapter.MyPostThreadListAdapter;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.service.MyTrackService;
import com.torvivex.client.theme.ThemeResManager;

import java.util.ArrayList;
import java.util.List;

public class MyTrackThreadView extends BaseView implements AdapterView.OnItemClickListener {

	private MyInfoListView mListView;

	private MyPostThreadListAdapter adapter;

	private TextView btn_refresh;
	private TextView btn_refresh_text;

	public void initView(Context context, RelativeLayout mainView) {
		super.initView(context);
		View myTrackThreadView = mainView;

		mListView = (MyInfoListView) myTrackThreadView.findViewById(R.id.mytrack_list);
		load_pb = (ProgressBar) myTrackThreadView.findViewById(R.id.load_pb);
		btn_refresh = (TextView) myTrackThreadView.findViewById(R.id.click_to_refresh);
		btn_refresh_text = (TextView) myTrackThreadView.findViewById(R.id.click_to_refresh_text);
		btn_refresh.setOnClickListener(this);
		mListView.setonRefreshListener(refreshListener);
		// The footer is removed because this list never pages.
		mListView.removeFooterView();
		mListView.setOnItemClickListener(this);

		// 生成相应的状态接收器
		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		// 调用切换主题
		switchTheme();
	}

	// 主题切换接收
	@Override
	public void switchTheme() {
		super.switchTheme();
	}

	/**
	 * The request has no page argument, so every load and refresh fetches the whole list.
	 */
	public void setView() {
		MyTrackService myTrackThreadService = new MyTrackService(mContext);
		myTrackThreadService.initData(mHandler);
	}

	public void setView(Handler handldr) {
		MyTrackService myTrackThreadService = new MyTrackService(mContext);
		myTrackThreadService.initData(handldr);
	}

	/**
	 * ListView点击响应
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.getItem(position-1);
		ArrayList<String> tids = new ArrayList<String>();
		ArrayList<String> titleNameList = new ArrayList<String>();
		List<PostsBean> data = adapter.getData();
		for(PostsBean item : data) {
			tids.add(item.getTid());
			titleNameList.add(item.getSubject());
		}
		Intent intent = new Intent(mContext, ThreadDetailActivity.class);
		intent.putStringArrayListExtra("tids", tids);
		intent.putStringArrayListExtra("titleNameList", titleNameList);	
		// Position is shifted by one, so list position 1 maps to index 0 of tids.
		intent.putExtra("position", position-1);
		intent.putExtra("plateName", mContext.getResources().getString(R.string.use_track));
		mContext.startActivity(intent);
		onGoTransition();
	}

	// 底部按钮监听器
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.click_to_refresh:
			closeRefreshBtn();
			setView();
			break;
		}
	}

	/**
	 * 关闭刷新按钮
	 */
	private void closeRefreshBtn() {
		btn_refresh.setVisibility(View.GONE);
		btn_refresh_text.setVisibility(View.GONE);
	}

	/**
	 * 打开刷新按钮
	 */
	private void openRefreshBtn(String tip) {
		load_pb.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh_text.setVisibility(View.VISIBLE);
		if (tip != null && !"".equals(tip)) {
			btn_refresh_text.setText(tip);
		} else {
			btn_refresh_text.setText("");
		}
	}

	private void openRefreshBtn(int id) {
		load_pb.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh_text.setVisibility(View.VISIBLE);
		btn_refresh_text.setText(id);
	}

	public void myGc() {
		adapter = null;
		mListView = null;
		System.gc();
	}

	/**
	 * 我的追踪加载数据
	 */
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 start, 2 error, 4 success with a List, 6 nothing tracked (here code 6
			// carries no server string, unlike MyPostThreadView).
			switch (msg.what) {
			// 开始加载
			case 1:
				load_pb.setVisibility(View.VISIBLE);
				break;
			// 加载出错
			case 2:
				openRefreshBtn(null);
				break;

			// 加载成功
			case 4:
				List<PostsBean> data = (List<PostsBean>) msg.obj;
				// If the list is null, the views are left as they are.
				if (data != null) {
					load_pb.setVisibility(View.GONE);
					adapter = new MyPostThreadListAdapter(mContext, data);
					mListView.setAdapter(adapter);
				}
				break;
			// 没有追踪的帖子
			case 6:
				openRefreshBtn(R.string.mytrack_nothing);
				break;

			}
		}
	};
	/**
	 * 我的追踪刷新数据
	 */
	public Handler refreshHandler = new Handler() {
		// Each handled code ends the refreshing state; a null list on success keeps the previous
		// rows.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				List<PostsBean> data = (List<PostsBean>) msg.obj;
				if (data != null) {
					load_pb.setVisibility(View.GONE);
					adapter = new MyPostThreadListAdapter(mContext, data);
					mListView.setAdapter(adapter);
				}
				mListView.onRefreshComplete();
				break;
			case 2:
				showToastShort(R.string.load_data_error);
				mListView.onRefreshComplete();
				break;
			case 6:
				mListView.onRefreshComplete();
				showToastShort(R.string.mytrack_nothing);
				break;

			}
		}
	};
	/**
	 * 点击刷新
	 */
	private MyInfoListView.OnRefreshListener refreshListener = new MyInfoListView.OnRefreshListener() {
		public void onRefresh() {
			setView(refreshHandler);
		}
	};

}
