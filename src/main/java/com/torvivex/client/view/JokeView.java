/*
 * Shows a list of jokes for one jokeId and loads further pages as the user scrolls to the bottom.
 * initView must run before setView, because it binds the layout views that the handlers use.
 * setView asks JokeService for one page and picks the handler that gets the reply. In that reply,
 * message 1 starts loading, 2 signals a failure and 4 carries a JokeDataBean. Both handlers record
 * nowPage and totalPage, which MyScrollListener reads to request the next page.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.JokeAdapter;
import com.torvivex.client.bean.JokeDataBean;
import com.torvivex.client.bean.JokeDetailBean;
import com.torvivex.client.service.JokeService;

import java.util.List;

/**
 * 笑话页
 */
public class JokeView extends BaseView {
	private ListView jokeList = null;
	private int nowPage = 0;
	private int totalPage = 0;
	private List<JokeDetailBean> jokeListBean = null;
	private JokeAdapter adapter = null;
	private ProgressBar progressBar = null;
	/**
	 * Item count at which the last next-page request fired; onScroll compares against it so that
	 * reaching the bottom once loads only one page.
	 */
	private int tItemCount = 0;
	// 笑话列表中包含的ID
	private String jokeId = null;

	public void initView(Context context, String jokeId) {
		super.initView(context);
		this.jokeId = jokeId;
		mActivity.setContentView(R.layout.joke_activity);
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);

		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.joking_everyday);

		jokeList = (ListView) mActivity.findViewById(R.id.joke_list);
		progressBar = (ProgressBar) mActivity.findViewById(R.id.title_bar_progressBar);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();
	}

	/**
	 * Pages 0 and 1 go to handler, which uses the full-screen loading views and builds a new list;
	 * page 2 and up go to loadHandler, which uses the title bar spinner and appends. For example,
	 * the retry click calls setView(0), while scrolling past page 1 calls setView(2).
	 */
	public void setView(int pageNum) {
		JokeService jokeService = new JokeService(mContext);
		if (pageNum < 2) {
			jokeService.getJokeInfo(handler, pageNum, jokeId);
		} else {
			jokeService.getJokeInfo(loadHandler, pageNum, jokeId);
		}
	}

	@Override
	public void onClick(View v) {
		// 父类处理公用事情
		super.onClick(v);
		// 按钮处理（单击事件）
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.load_layout:
			setView(0);
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				dismissLoadingView();
				JokeDataBean data = (JokeDataBean) msg.obj;
				// Page numbers arrive as strings and are trimmed, then parsed; a non-numeric value
				// throws NumberFormatException here.
				nowPage = Integer.parseInt(data.getNowPage().trim());
				totalPage = Integer.parseInt(data.getTotalPage().trim());
				jokeListBean = data.getData();
				if (data != null && !"".equals(data.toString())) {
					adapter = new JokeAdapter(mContext, jokeListBean);
					jokeList.setAdapter(adapter);
					jokeList.setOnScrollListener(new MyScrollListener());
				}
				break;
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			}
		}
	};
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				progressBar.setVisibility(View.GONE);
				JokeDataBean data = (JokeDataBean) msg.obj;
				nowPage = Integer.parseInt(data.getNowPage().trim());
				totalPage = Integer.parseInt(data.getTotalPage().trim());
				// 设置笑话列表
				if (jokeListBean != null) {
					// A later page is added to the list already shown, so earlier jokes stay above
					// it.
					jokeListBean.addAll(data.getData());
					adapter.notifyList(jokeListBean);
				} else {
					// If no first page came in through handler, the first appended page builds the
					// adapter and scroll listener instead.
					jokeListBean = data.getData();
					if (jokeListBean != null && !"".equals(jokeListBean.toString())) {
						adapter = new JokeAdapter(mContext, jokeListBean);
						jokeList.setAdapter(adapter);
						jokeList.setOnScrollListener(new MyScrollListener());
					}
				}
				break;
			case 1:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * 滚动监听，滚动到底部时加载下一页
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 数据集的个数变化后才检查
			if (totalItemCount != tItemCount) {
				// 判断滚动到底部
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					// Example: with 20 items and items 12 to 19 visible, 12 + 8 == 20, so
					// tItemCount becomes 20 and, if totalPage 3 exceeds nowPage 1, page 2 is
					// requested. Later calls that still report 20 items are skipped until that
					// page grows the list.
					tItemCount = totalItemCount;
					if (totalPage > nowPage) {
						setView(nowPage + 1);
					}
				}
			}
		}
	}
}
