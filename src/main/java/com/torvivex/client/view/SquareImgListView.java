/*
 * Shows a pull-to-refresh grid of images for one of two categories, chosen by a radio group, with
 * both category ids passed to initView. Every request goes through setView, which bumps the static
 * actionId and asks the shared SquareImgListService for a page. The reply goes to one of three
 * handlers: handler for the first load, retries and category switches, refreshHandler for
 * pull-to-refresh, and loadHandler for loading more. All three write picList and the adapter, and
 * isMoreData then compares the page counters to tell the list whether more pages exist. Switching
 * category clears picList and empties the adapter before the new request.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.ListView2GridViewAdapter;
import com.torvivex.client.bean.SquarePicListBean;
import com.torvivex.client.service.SquareImgListService;

import java.util.ArrayList;

/**
 * 萌图列表页
 */
public class SquareImgListView extends BaseView implements
		RadioGroup.OnCheckedChangeListener {
    /**
     * Incremented before every request and passed to the service with it; as a static field the
     * count is shared by all instances.
     */
    public static int actionId = 0;

	/**
	 * pull2refresh控件
	 */
	private PullToRefreshPostsListView list_2_grid;
	/**
	 * 适配器
	 */
	private ListView2GridViewAdapter adapter = null;
	/**
	 * 图片列表
	 */
	private SquarePicListBean picList = null;
	/**
	 * 萌图id
	 */
	private String meng_id = null;
	/**
	 * 冏图id
	 */
	private String jiong_id = null;

	/**
	 * Set from the checked button when data arrives, 1 for img_2_rb, and handed to the adapter;
	 * the refresh and load handlers only ever set it to 1, so they keep the previous value when
	 * img_1_rb is checked.
	 */
	private int optionId = 0;

	/**
	 * RadioGroup控件
	 */
	private RadioGroup conver_rg;

	/**
	 * 冏图
	 */
	private RadioButton img_1_rb;  

	/**
	 * 萌图
	 */
	private RadioButton img_2_rb;

	/**
	 * 初始化View 。
	 * 
	 * @param c
	 */
	public void initView(Context c,String m_id,String j_id,int optionId) {
		super.initView(c);
		meng_id = m_id;
		jiong_id = j_id;
		// This replaces the activity's whole content, so every lookup below searches this layout.
		mActivity.setContentView(R.layout.square_img_list);
		list_2_grid = (PullToRefreshPostsListView) mActivity.findViewById(R.id.list_2_grid);
		list_2_grid.setonRefreshListener(refreshListener);
		list_2_grid.setonLoadListener(loadListener);
		list_2_grid.onLoadCancle();

		conver_rg = (RadioGroup) mActivity.findViewById(R.id.conver_rg);
		img_1_rb = (RadioButton) mActivity.findViewById(R.id.img_1_rb);
		img_2_rb = (RadioButton) mActivity.findViewById(R.id.img_2_rb);

		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		
		topView = (LinearLayout) mActivity.findViewById(R.id.top_view);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();

		// The button is checked before the listener is attached, so this does not run init or
		// start a request; the caller must call setView for the first load.
		if (optionId == 1) {/* 萌*/
			conver_rg.check(R.id.img_2_rb);
		} else {/* 冏*/
			conver_rg.check(R.id.img_1_rb);
		}
		conver_rg.setOnCheckedChangeListener(this);
	}

	/**
	 * 加载萌图或冏图 。
	 * 
	 * @param cid
	 *            图片类型id(萌图接口id 或 冏图接口id)
	 */
	public void setView(String cid) {
		// Loads page 1 through the main handler, not as a refresh.
		setView(cid, 1, handler, false);
	}
	
	public void setView(String cid,int page,Handler mHandler,boolean isRefresh) {
		actionId++;
		SquareImgListService service = SquareImgListService.getInstance();
		service.initService(mContext);
		service.getData(mHandler, cid, page, actionId,isRefresh);
	}

	/**
	 * 监听事件 。
	 * 
	 * @param v
	 *            触发监听器View
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_layout:
			// Retries page 1 of whichever category is checked.
			if (img_2_rb.isChecked()) {/* 萌*/
				setView(meng_id);
			} else {
				setView(jiong_id);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 相应RadioGroup选中状态变更事件 。
	 * 
	 * @param group
	 *            RadioGroup对象
	 * @param checkedId
	 *            选中RadioButton id
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// img_1_rb maps to option 0 and jiong_id, and img_2_rb maps to option 1 and meng_id; the
		// old list is cleared before the new request.
		switch (checkedId) {
		case R.id.img_1_rb:
			init(0);
			setView(jiong_id);
			break;
		case R.id.img_2_rb:
			init(1);
			setView(meng_id);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化
	 * 
	 * @param id
	 */
	private void init(int id) {

		// With picList null, a load-more call ends in loadListener's catch and marks loading over,
		// and a loadHandler reply builds a fresh adapter.
		picList = null;
		list_2_grid.onLoadCancle();

		if (adapter != null) {
			// The adapter is emptied rather than dropped, so the next reply in handler updates it
			// through notifyList.
			adapter.notifyList(new ArrayList<>(), id);
		}

		System.gc();
	}

	/**
	 * 处理消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 4:
				dismissLoadingView();
				// The reply replaces picList whole, and loadHandler later appends further pages to
				// this object's data list.
				picList = (SquarePicListBean) msg.obj;
				if (img_2_rb.isChecked()) {
					optionId = 1;
				} else {
					optionId = 0;
				}
				if (adapter == null) {
					/*新建adapter 并 设置给list_2_grid*/
					adapter = new ListView2GridViewAdapter(mContext,picList.getData(),2,list_2_grid,optionId);
					list_2_grid.setAdapter(adapter);
				} else {
					/*通知*/
					adapter.notifyList(picList.getData(), optionId);
				}
				/*checkout是否还有更多数据*/
				isMoreData();
				break;
			case 2:
				loadingErrorView();
				break;
			case 5:
				loadingErrorView();
				break;
			case 4097:
				// 4097 slides the title bar down from one bar height above into place, and
				// setFillAfter keeps the end position after the 200 ms run.
				TranslateAnimation tlAnim = new TranslateAnimation(0, 0, -titleBar.getHeight(), 0);
		         tlAnim.setDuration(200);
		        tlAnim.setStartOffset(0);
		        tlAnim.setFillAfter(true);
		        titleBar.startAnimation(tlAnim);
				break;
			case 4098:
				// 4098 slides the title bar up by its own height and leaves it there.
				TranslateAnimation tlAnims = new TranslateAnimation(0, 0, 0, -titleBar.getHeight());
		        tlAnims.setDuration(200);
		        tlAnims.setStartOffset(0);
		        tlAnims.setFillAfter(true);
		        titleBar.startAnimation(tlAnims);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 刷新
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				// A refresh replaces picList with page 1 and then ends the refresh indicator;
				// replies 2 and 5 only end the indicator.
				picList = (SquarePicListBean) msg.obj;

				if (img_2_rb.isChecked()) {
					optionId = 1;
				}

				if (adapter == null) {
					adapter = new ListView2GridViewAdapter(mContext,
							picList.getData(), 2, list_2_grid, optionId);
					list_2_grid.setAdapter(adapter);
				} else {
					adapter.notifyList(picList.getData(), optionId);
				}
				list_2_grid.onRefreshComplete();
				isMoreData();
				break;
			case 2:
				list_2_grid.onRefreshComplete();
				break;
			case 5:
				list_2_grid.onRefreshComplete();
				break;
			}
		}
	};
	/**
	 * 加载
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				SquarePicListBean pList = (SquarePicListBean) msg.obj;
				if (img_2_rb.isChecked()) {
					optionId = 1;
				}
				// The new page is appended and its counters are copied, so the next onLoad asks
				// for the page after it; if a category switch cleared picList, the page becomes
				// the whole list with a new adapter.
				if (picList != null && picList.getData() != null) {
					picList.getData().addAll(pList.getData());
					picList.setTotalPage(pList.getTotalPage());
					picList.setNowPage(pList.getNowPage());
					adapter.notifyList(picList.getData(), optionId);
				} else {
					picList = pList;
					adapter = new ListView2GridViewAdapter(mContext,
							picList.getData(), 2, list_2_grid, optionId);
					list_2_grid.setAdapter(adapter);
				}
				isMoreData();
				break;
			case 5:
				list_2_grid.onLoadError();
				break;
			case 2:
				list_2_grid.onLoadError();
				break;
			}
		}
	};
	/**
	 * 刷新监听器
	 */
	private PullToRefreshPostsListView.OnRefreshListener refreshListener = new PullToRefreshPostsListView.OnRefreshListener() {
		public void onRefresh() {
			String newIds = jiong_id;
			if (SquareImgListView.this.img_2_rb.isChecked()) {
				newIds = meng_id;
			}
			setView(newIds, 1, refreshHandler, true);
		}
	};
	/**
	 * 加载监听器
	 */
	private PullToRefreshPostsListView.OnLoadListener loadListener = new PullToRefreshPostsListView.OnLoadListener() {
		public void onLoad() {

			try {
				// With nowPage "2" and totalPage "3", page 3 is requested through loadHandler;
				// with "3" and "3", or with counters that are null or not numeric, loading is
				// marked over.
				int nowPage = Integer.valueOf(picList.getNowPage());//当前页
				int totalPage = Integer.valueOf(picList.getTotalPage());//总页
				if (nowPage < totalPage) {
					String ids = jiong_id;
					if (img_2_rb.isChecked()) {/* 萌*/
						ids = meng_id;
					}
					setView(ids, nowPage + 1, loadHandler, false);
				} else {
					/*没有更多数据了*/
					list_2_grid.onLoadOver();
				}
			} catch (Exception e) {
				/*没有更多数据了*/
				list_2_grid.onLoadOver();
			}
		}
	};

	/**
	 * 隐藏或显示
	 */
	private PullToRefreshPostsListView.OnHideOrShowListener hideOrShowListener = new PullToRefreshPostsListView.OnHideOrShowListener() {
		
		@Override
		public void onHideOrShowBar(int bar) {
			// A bar value of 1 hides the title bar with 4098, and any other value shows it with
			// 4097, both run through handler.
			if (bar == 1) {
				handler.sendEmptyMessage(4098);
			} else {
				handler.sendEmptyMessage(4097);
			}
		}
	};
	
	
	
	/**
	 * 是否还有更多数据
	 */
	private void isMoreData() {
		try {
			// Uses the same page test as onLoad: when pages remain, onLoadComplete keeps loading
			// on; otherwise, or on any parse failure, onLoadOver ends it.
			int nowPage = Integer.valueOf(picList.getNowPage());
			int totalPage = Integer.valueOf(picList.getTotalPage());
			if (nowPage < totalPage) {
				list_2_grid.onLoadComplete();
			} else {
				list_2_grid.onLoadOver();
			}
		} catch (Exception e) {
			list_2_grid.onLoadOver();
		}
	}

}
