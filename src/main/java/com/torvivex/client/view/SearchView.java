/*
 * Drives a search screen: a search takes the trimmed text of the title box and asks SearchService
 * for page 1, and the replies come back as Message codes to one of three Handlers. handler serves
 * a fresh search and swaps the loading view for either the result list or the refresh prompt.
 * refreshHandler serves a pull-to-refresh and only toasts on failure, while loadHandler serves
 * load-more and appends the next page to the shown list. The fields data, page and searchContent
 * are shared by all three paths, so load-more depends on an earlier search having set them.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ThreadDetailActivity;
import com.torvivex.client.adapter.MyPostThreadListAdapter;
import com.torvivex.client.bean.MyThreadDataBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.service.SearchService;
import com.torvivex.client.util.InputMethodUtil;

import java.util.List;

/**
 * 搜索页面
 * 
 */
public class SearchView extends BaseView implements AdapterView.OnItemClickListener {

	/**
	 * 数据bean
	 */
	private MyThreadDataBean data = null;

	/**
	 * 标题框
	 */
	private EditText title = null;

	/**
	 * 当前页
	 */
	private String page = "1";

	/**
	 * 搜索列表控件
	 */
	private PullToRefreshPostsListView searchlistView;

	/**
	 * 搜索listadapter
	 */
	private MyPostThreadListAdapter listAdapter;

	/**
	 * 刷新按钮
	 */
	private TextView btn_refresh;
	/**
	 * 点击刷新提示
	 */
	private TextView btn_refresh_text;
	
	/**
	 * 服务实例
	 */
	private SearchService serviceInstance;
	
	/**
	 * 搜索内容
	 */
	private String searchContent;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public SearchView(Context context) {
		// Binds every widget from the search_view layout; leftBtn, rightBtn, load_layout and the
		// refresh text all go to onClick, while the list gets the refresh, load-more and item
		// listeners defined below.
		super.initView(context);
		mActivity.setContentView(R.layout.search_view);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageView) mActivity.findViewById(R.id.btn_right);
		rightBtn.setOnClickListener(this);
		title = (EditText) mActivity.findViewById(R.id.title);
		searchlistView = (PullToRefreshPostsListView) mActivity
				.findViewById(R.id.search_listview);
		searchlistView.setonRefreshListener(refreshListener);
		searchlistView.setonLoadListener(loadListener);
		searchlistView.setOnItemClickListener(this);
		topView = (LinearLayout) mActivity.findViewById(R.id.top_view);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		btn_refresh = (TextView) mActivity.findViewById(R.id.click_to_refresh);
		btn_refresh_text = (TextView) mActivity
				.findViewById(R.id.click_to_refresh_text);

		btn_refresh.setOnClickListener(this);
		// The service posts its replies to whichever Handler each call passes, so this one
		// instance serves search, refresh and load-more.
		serviceInstance = new SearchService(mContext);
		titleBar = mActivity.findViewById(R.id.title_bar);
		// 注册主题改变监听者
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		// Applies the current theme once now; the listener registered just above covers later
		// switches until myGc removes it.
		switchTheme();
	}

	/**
	 * 设置view，用关键字搜索数据
	 *
	 * @param key
	 */
	public void setView(String key) {
		// A null key throws at key.length().
		title.setText(key);
		// Moves the cursor to the end of the key, then runs the search at once.
		title.setSelection(key.length());
		// 搜索数据
		searchData();
	}

	/**
	 * Hides the refresh prompt and its text; openRefreshBtn shows them again.
	 */
	private void closeRefreshBtn() {
		btn_refresh.setVisibility(View.GONE);
		btn_refresh_text.setVisibility(View.GONE);
	}

	/**
	 * 显示 - 设置刷新功能
	 * 
	 */
	private void openRefreshBtn(String tip) {
		load_pb.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh_text.setVisibility(View.VISIBLE);
		// A null or empty tip clears the text, so a message from an earlier failure is not left
		// showing.
		if(tip != null && !"".equals(tip)){
			btn_refresh_text.setText(tip);
		}else{
			btn_refresh_text.setText("");
		}
	}

	/**
	 * 显示 - 设置刷新功能
	 * 
	 */
	private void openRefreshBtn(int id) {
		load_pb.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh_text.setVisibility(View.VISIBLE);
		// id is a string resource id, so setText looks up the resource rather than printing the
		// number.
		btn_refresh_text.setText(id);
	}

	/**
	 * 刷新点击处理
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Tapping the refresh prompt, load_layout or rightBtn all hide the keyboard and run
		// searchData; the prompt first hides itself.
		switch (v.getId()) {
		case R.id.click_to_refresh:
			btn_refresh.setVisibility(View.GONE);
			btn_refresh_text.setVisibility(View.GONE);
			InputMethodUtil.hideInputMethod(mContext, title);
			searchData();
			break;
		case R.id.btn_left:
			// Reports RESULT_OK to the calling activity before closing the screen.
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
			onBackPressed();
			break;
		case R.id.load_layout:
			InputMethodUtil.hideInputMethod(mContext, title);
			searchData();
			break;
		case R.id.btn_right:
			InputMethodUtil.hideInputMethod(mContext, title);
			searchData();
			break;
		}
	}
	
	/**
	 * 搜索输入数据
	 */
	private void searchData(){
		// Input of only spaces counts as empty: it shows a toast and sends no request, leaving
		// page and searchContent as they were.
		if("".equals(title.getText().toString().trim())){
			showToastShort(R.string.search_no_input);
		}else{
			closeRefreshBtn();
			// searchContent keeps this text so refresh and load-more query the same words even if
			// the box is edited afterwards.
			searchContent = title.getText().toString().trim();
			// A new search starts at page 1, and its list can load more again.
			page = "1";
			searchlistView.onLoadComplete();
			serviceInstance.searchData(handler, searchContent, page);
		}
	}

	/**
	 * 数据处理
	 */
	private Handler handler = new Handler() {

		// Codes from a fresh search: 1 shows the loading view, 4 carries a MyThreadDataBean in
		// msg.obj, 7 carries an error string, and 2, 5, 6 and 8 end in the no-result prompt; 6, 7
		// and 8 also hide the list.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 开始加载
				showLoadingView();
				break;
			case 2: // 无新返回数据
				dismissLoadingView();
				openRefreshBtn(R.string.search_no_result);
				break;
			case 4:
				data = (MyThreadDataBean) msg.obj;
				List<PostsBean> listData = data.getData();
				if (listData != null && listData.size() > 0) {
					dismissLoadingView();
					// page takes the current page from the reply so onLoad knows where to
					// continue.
					page = data.getNowPage();
					// A new adapter replaces any earlier results instead of adding to them.
					listAdapter = new MyPostThreadListAdapter(mContext,
							listData);
					searchlistView.setAdapter(listAdapter);
					searchlistView.setVisibility(View.VISIBLE);
				} else {
					// A null or empty list is rerouted as code 8, which hides the list and shows
					// the no-result prompt.
					handler.sendEmptyMessage(8);
				}
				break;
			case 5:
				dismissLoadingView();
				openRefreshBtn(R.string.search_no_result);
				break;
			case 6:
				dismissLoadingView();
				searchlistView.setVisibility(View.GONE);
				openRefreshBtn(R.string.search_no_result);
				break;
			case 7:
				dismissLoadingView();
				searchlistView.setVisibility(View.GONE);
				String error = (String) msg.obj;
				openRefreshBtn(error);
				break;
			case 8:
				dismissLoadingView();
				searchlistView.setVisibility(View.GONE);
				openRefreshBtn(R.string.search_no_result);
				break;
			}
		}
	};

	/**
	 * 刷新监听
	 */
	private PullToRefreshPostsListView.OnRefreshListener refreshListener = new PullToRefreshPostsListView.OnRefreshListener() {
		// Pull-to-refresh restarts at page 1 with the last searched words and replies to
		// refreshHandler.
		@Override
		public void onRefresh() {
			page = "1";
			serviceInstance.searchData(refreshHandler, searchContent, page);
		}
	};

	/**
	 * 刷新数据处理
	 */
	private Handler refreshHandler = new Handler() {

		// Every code first closes the refresh header; failures only toast, so the list already
		// shown stays visible.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // 无新返回数据
				searchlistView.onRefreshComplete();
				showToastShort(R.string.search_no_result);
				break;
			case 4:
				searchlistView.onRefreshComplete();
				data = (MyThreadDataBean) msg.obj;
				List<PostsBean> listData = data.getData();
				if (listData != null && listData.size() > 0) {
					page = data.getNowPage();
					listAdapter = new MyPostThreadListAdapter(mContext,
							listData);
					searchlistView.setAdapter(listAdapter);
				} else {
					handler.sendEmptyMessage(8);
				}
				break;
			case 5:
				searchlistView.onRefreshComplete();
				showToastShort(R.string.search_no_result);
				break;
			case 6:
				searchlistView.onRefreshComplete();
				showToastShort(R.string.search_no_result);
				break;
			case 7:
				searchlistView.onRefreshComplete();
				String error = (String) msg.obj;
				showToastShort(error);
				break;
			case 8:
				searchlistView.onRefreshComplete();
				showToastShort(R.string.search_no_result);
				break;
			}
		}
	};

	/**
	 * 加载监听
	 */
	private PullToRefreshPostsListView.OnLoadListener loadListener = new PullToRefreshPostsListView.OnLoadListener() {

		// Compares the current page with the total from the last result: with page "2" and total
		// "5" it asks for page "3"; with page "5" it calls onLoadOver and sends nothing.
		@Override
		public void onLoad() {
			String totalPage = data.getPageInfo().getTotalPage();
			int pageTotal = Integer.parseInt(totalPage);
			int pageNow = Integer.parseInt(page);

			if (pageNow < pageTotal) {
				serviceInstance.searchData(loadHandler, searchContent, (pageNow + 1) + "");
			} else {
				searchlistView.onLoadOver();
			}
		}
	};

	/**
	 * 加载数据处理
	 */
	private Handler loadHandler = new Handler() {
		// Code 2 marks the load as failed through onLoadError; the other codes end the load with
		// onLoadComplete and toast on failure.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // 无新返回数据
				searchlistView.onLoadError();
				break;
			case 4:
				searchlistView.onLoadComplete();
				MyThreadDataBean loadData = (MyThreadDataBean) msg.obj;
				List<PostsBean> listData = loadData.getData();
				if (listData != null && listData.size() > 0) {
					// Appends the new posts into the list held by data and passes that same list
					// to the adapter, so the posts already shown keep their positions.
					page = loadData.getNowPage();
					data.getData().addAll(loadData.getData());
					listAdapter.notifyList(data.getData());
				} else {
					handler.sendEmptyMessage(8);
				}
				break;
			case 5:
				searchlistView.onLoadComplete();
				showToastShort(R.string.search_no_result);
				break;
			case 6:
				searchlistView.onLoadComplete();
				showToastShort(R.string.search_no_result);
				break;
			case 7:
				searchlistView.onLoadComplete();
				String error = (String) msg.obj;
				showToastShort(error);
				break;
			case 8:
				searchlistView.onLoadComplete();
				showToastShort(R.string.search_no_result);
				break;
			}
		}
	};

	/*
	 * 释放资源
	 */
	public void myGc() {
		// Unregisters the theme listener added in the constructor.
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> group, View view, int position,
			long id) {
		// The adapter item sits one before the clicked position, so position 1 opens item 0.
		PostsBean pb = listAdapter.getItem(position - 1);
		// Opens the thread with its tid, subject and forum name passed as extras.
		Intent intent = new Intent(mContext, ThreadDetailActivity.class);
		intent.putExtra("tid", pb.getTid());
		intent.putExtra("titleName", pb.getSubject());
		intent.putExtra("plateName", pb.getForumName());
		mActivity.startActivity(intent);
		onGoTransition();
	}
}
