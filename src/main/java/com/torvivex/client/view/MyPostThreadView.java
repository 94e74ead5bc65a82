/*
 * Shows a paged list of posts fetched by MyPostThreadService, with an initial load,
 * pull-to-refresh and load-more. The initial load and the retry button report to mHandler, which
 * switches between a progress bar, the list and a retry button with a message. Pull-to-refresh
 * reports to refreshHandler, and load-more reports to loadHandler, which asks for the current page
 * plus one and appends the result. All three handlers share dataBean and page, so a successful
 * first load must set dataBean before load-more can run. Tapping an item opens
 * ThreadDetailActivity with every loaded thread id and title.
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
import com.torvivex.client.bean.MyThreadDataBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.service.MyPostThreadService;
import com.torvivex.client.theme.ThemeResManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子
 */
public class MyPostThreadView extends BaseView implements AdapterView.OnItemClickListener {

	/**
	 * Pull-to-refresh list; myGc sets it to null, so no handler may run after myGc.
	 */
	private MyInfoListView mListView;
	private MyPostThreadListAdapter adapter;

	private TextView btn_refresh;
	private TextView btn_refresh_text;

	/**
	 * Last full result from the first load or a refresh; loadListener reads its page info and
	 * loadHandler appends each new page to its data.
	 */
	private MyThreadDataBean dataBean;

	/**
	 * Server's current page as a decimal string; onLoad parses it with Integer.parseInt, and
	 * pull-to-refresh resets it to "1".
	 */
	private String page = "1";

	/**
	 * Must run before setView, because every handler uses load_pb and mListView, which are bound
	 * here.
	 */
	public void initView(Context context, RelativeLayout mainView) {
		super.initView(context);

		View myPostThreadView = mainView;

		load_pb = (ProgressBar) myPostThreadView.findViewById(R.id.load_pb);
		btn_refresh = (TextView) myPostThreadView.findViewById(R.id.click_to_refresh);
		btn_refresh_text = (TextView) myPostThreadView.findViewById(R.id.click_to_refresh_text);
		btn_refresh.setOnClickListener(this);
		mListView = (MyInfoListView) myPostThreadView.findViewById(R.id.myinfo_list);
		mListView.setonRefreshListener(refreshListener);
		mListView.setonLoadListener(loadListener);
		mListView.setOnItemClickListener(this);

		// 生成相应的状态接收器
		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		// 调用切换主题
		switchTheme();
	}

	/**
	 * First load and retry; the result goes to mHandler for whatever page is stored, which after a
	 * load-more may be higher than "1".
	 */
	public void setView() {
		MyPostThreadService myThreadService = new MyPostThreadService(mContext);
		myThreadService.initData(mHandler, page);
	}

	/**
	 * Same request, but the caller picks the handler, so pull-to-refresh can route its result to
	 * refreshHandler.
	 */
	public void setView(Handler handler) {
		MyPostThreadService myThreadService = new MyPostThreadService(mContext);
		myThreadService.initData(handler, page);
	}

	// 底部按钮监听器
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.click_to_refresh:
			// Hides the retry button before re-requesting; mHandler shows the progress bar when
			// code 1 arrives.
			closeRefreshBtn();
			setView();
			break;
		}
	}

	/**
	 * Drops the adapter and list references.
	 */
	public void myGc() {
		adapter = null;
		mListView = null;
		System.gc();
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
		// A null or empty tip clears the text, so codes 2 and 16 show the button with no message.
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
	/**
	 * 我的帖子加载数据
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
				dataBean = (MyThreadDataBean) msg.obj;
				List<PostsBean> data = dataBean.getData();
				// 获取服务器当前页
				page = dataBean.getNowPage();
				// An empty page shows the retry button with a message instead of an empty adapter.
				if (data.size() > 0) {
					load_pb.setVisibility(View.GONE);
					adapter = new MyPostThreadListAdapter(mContext, data);
					mListView.setAdapter(adapter);
				} else {
					openRefreshBtn(R.string.mypos_nothing);
				}
				break;
			// 无网络
			case 5:
				openRefreshBtn(R.string.no_net_and_check);
				break;
			// 服务器返回错误信息
			case 6:
				String error = (String) msg.obj;
				openRefreshBtn(error);
				break;

			// 没有帖子
			case 7:
				openRefreshBtn(R.string.no_post_threads_yet);
				break;
			// 未登录
			case 16:
				openRefreshBtn(null);
				showToastShort(R.string.login_tip);
				break;
			}
		}
	};

	/**
	 * 点击刷新
	 */
	private MyInfoListView.OnRefreshListener refreshListener = new MyInfoListView.OnRefreshListener() {
		public void onRefresh() {
			// This reset only affects the request; refreshHandler then overwrites page with the
			// server's own current page.
			page = "1";
			setView(refreshHandler);
		}
	};
	/**
	 * 刷新响应
	 */
	public Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				dataBean = (MyThreadDataBean) msg.obj;
				List<PostsBean> data = dataBean.getData();
				// 获取服务器当前页
				page = dataBean.getNowPage();
				if (data.size() > 0) {
					load_pb.setVisibility(View.GONE);
					adapter = new MyPostThreadListAdapter(mContext, data);
					mListView.setAdapter(adapter);
				} else {
					// On an empty refresh the old adapter and rows stay on screen.
					showToastShort(R.string.mypos_nothing);
				}
				// 提示刷新完成
				mListView.onRefreshComplete();
				break;
			case 5:
				showToastShort(R.string.no_net_and_check);
				// 提示刷新失败
				mListView.onRefreshComplete();
				break;
			case 6:
				String error = (String) msg.obj;
				showToastShort(error);
				// 提示刷新失败
				mListView.onRefreshComplete();
				break;
			case 7:
				showToastShort(R.string.no_post_threads_yet);
				// 提示刷新失败
				mListView.onRefreshComplete();
				break;
			case 16:
				showToastShort(R.string.login_tip);
				// 提示刷新失败
				mListView.onRefreshComplete();
				break;

			case 2:
				showToastShort(R.string.load_data_error);
				mListView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * 加载更多
	 */
	private MyInfoListView.OnLoadListener loadListener = new MyInfoListView.OnLoadListener() {
		public void onLoad() {	
			// 服务器返回的空值可能是"null"
			PageInfo pageinfo = dataBean.getPageInfo();
			String nextPage = pageinfo.getNextPage();

			// Load-more stops when nextPage is null, empty or the literal "null".
			if (nextPage != null && !"".equals(nextPage) && !"null".equals(nextPage)) {

				int pageNext = Integer.parseInt(nextPage);
				int pageNow = Integer.parseInt(page);
				// Example: page "2" with nextPage "3" requests page "3"; page "3" with nextPage
				// "3" calls onLoadOver. The request uses pageNow + 1, not nextPage.
				if (pageNow < pageNext) {
					// 服务器当前页+1
					new MyPostThreadService(mContext).initData(loadHandler, (pageNow + 1) + "");
				} else {
					mListView.onLoadOver();
				}
			} else {
				mListView.onLoadOver();
			}
		}
	};

	/**
	 * 加载更多响应
	 */
	public Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
			    MyThreadDataBean myThreadDataBean = (MyThreadDataBean) msg.obj;
			    List<PostsBean> postsBeans = myThreadDataBean.getData();
			    if(postsBeans.size()>0){
				// 设置接口服务器当前页
			    		page = myThreadDataBean.getPageInfo().getNowPage();
			    		// The new page info supplies the nextPage that the next onLoad compares
			    		// against.
			    		dataBean.setPageInfo(myThreadDataBean.getPageInfo());
				dataBean.getData().addAll(postsBeans);
				// Requires the adapter built by an earlier first load or refresh.
				adapter.notifyList(dataBean.getData());
			    }else{
			    		showToastShort(R.string.mypos_nothing);
			    }
				// 提示加载完成
				mListView.onLoadComplete();
				break;

			case 5:
				showToastShort(R.string.no_net_and_check);
				// 提示加载失败
				mListView.onLoadComplete();
				break;
			case 6:
				String str = (String) msg.obj;
				showToastShort(str);
				// 提示加载失败
				mListView.onLoadComplete();
				break;
			case 7:
				showToastShort(R.string.no_post_threads_yet);
				// 提示加载失败
				mListView.onLoadComplete();
				break;

			case 16:
				showToastShort(R.string.login_tip);
				// 提示加载失败
				mListView.onLoadComplete();
				break;
			case 2:
				showToastShort(R.string.load_data_error);
				// 提示加载失败
				mListView.onLoadComplete();
				break;
			}
		}
	};

	/**
	 * ListView点击响应
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
		intent.putExtra("position", position-1);
		intent.putExtra("plateName", mContext.getResources().getString(R.string.menu_1));
		mContext.startActivity(intent);
		onGoTransition();
	}

}
