/*
 * Shows one image post's detail list inside a parent layout, while the title bar and the share and
 * back buttons are looked up in the hosting activity. initView binds the widgets and picks the
 * title from the option id. setView stores the post id and asks the shared SquareImgDetailService
 * to load it, passing the handler below. The handler keeps only messages whose arg1 equals the
 * current post id, then shows loading, builds the adapter from the delivered list, or shows the
 * error view. mId, listData and adapter are shared by onClick and the handler, and clearHistroy
 * resets mId and adapter.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.wxapi.WXEntryActivity;
import com.torvivex.client.adapter.SquareImgDetailAdapter;
import com.torvivex.client.bean.SquareImgDetailBean;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.SquareImgDetailService;

import java.util.List;

/**
 * 萌图详情页
 */
public class SquareImgDetailView extends BaseView {

	/**
	 * 列表控件
	 */
	private ListView lv = null;
	/**
	 * 萌图详情内容列表
	 */
	private List<SquareImgDetailBean> listData = null;
	/**
	 * 适配器
	 */
	private SquareImgDetailAdapter adapter = null;
	/** 
	 * 萌图分享
	 */
	private TextView share;
	/**
	 * 萌图id
	 */
	private String mId;

	/**
	 * Chosen at construction: 1 selects the 萌 title and any other value the 冏 title, while in
	 * sharing 0 selects the jiong path and any other value the meng path.
	 */
	private int optionId = 0;

	private View parentView = null;

	public SquareImgDetailView(Context c, View parent, int id) {
		initView(c, parent, id);
	}

	/**
	 * 初始化View 。
	 */
	public void initView(Context c, View parent, int id) {
		super.initView(c);
		parentView = parent;
		optionId = id;
		// The list and loading widgets come from parentView, but the title bar, back button, title
		// and send button are looked up in the whole activity layout.
		lv = (ListView) parentView.findViewById(R.id.list_detail);

		titleBar = mActivity.findViewById(R.id.titlebar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setVisibility(View.VISIBLE);
		if (id == 1) {/*萌*/
			title.setText(R.string.meng_img);
		} else {/*冏*/
			title.setText(R.string.jiong_img);
		}
		
		// The activity's send button is restyled as the share button, and its clicks go to this
		// view's onClick.
		share = (TextView) mActivity.findViewById(R.id.send);
		share.setBackgroundResource(R.drawable.finish_button_selector);
		share.setText(R.string.share);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);
		
		topView = (LinearLayout) parentView.findViewById(R.id.top_view);
		load_layout = (LinearLayout) parentView.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) parentView.findViewById(R.id.load_pb);
		load_tv = (TextView) parentView.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();
	}

	/**
	 * 数据初始化 。
	 */
	public void setView(String id) {
		// The stored id is reused by the no-argument setView, by the share URL and by the
		// handler's reply filter.
		mId = id;
		SquareImgDetailService service = SquareImgDetailService.getInstance();
		service.initService(mContext);
		service.initData(handler, mId);
	}

	/**
	 * Reloads with the stored id; onClick uses it when the loading layout is tapped.
	 */
	public void setView() {
		SquareImgDetailService service = SquareImgDetailService.getInstance();
		service.initService(mContext);
		service.initData(handler, mId);
	}
	

	/**
	 * 设置各点击事件监听器 。
	 * 
	 * @param onClickListener
	 */
	public void setViewClickListener(View.OnClickListener onClickListener) {
		// Replaces this view as listener on the three widgets, so this class's onClick stops
		// running for them after the call.
		share.setOnClickListener(onClickListener);
		leftBtn.setOnClickListener(onClickListener);
		load_layout.setOnClickListener(onClickListener);
	}

	/**
	 * 离开页面前清除缓存数据 。
	 */
	public void clearHistroy() {
		// Setting mId to "-1" makes the handler drop late replies for the old post and makes the
		// share button do nothing until setView(String) runs again.
		showLoadingView();
		adapter = null;
		lv.setAdapter(null);
		mId = "-1";
	}

	/**
	 * 监听事件 。
	 * @param v 触发监听器View
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_layout:
			// A retry is only made while no adapter exists, that is, before a successful load or
			// after clearHistroy.
			if (adapter == null) {
				showLoadingView();
				setView();
			}
			break;
		case R.id.send:
			// listData keeps the last loaded list even after clearHistroy, so in that state only
			// the "-1" check below blocks sharing.
			if (listData == null) {
				showToastShort(R.string.get_data_before);
			} else {
				if (!"-1".equals(mId)) {
					Intent intent = new Intent(mContext,
							WXEntryActivity.class);
					// The share title is taken from the first bean; an empty list or a null first
					// entry gives an empty title.
					if (listData != null && listData.size() > 0
							&& listData.get(0) != null) {
						intent.putExtra("shareTitle", listData.get(0).getTitle());
					} else {
						intent.putExtra("shareTitle", "");
					}
					// With host H, uid U and mId "42", option 0 gives H +
					// "Mobile/Wap/index/jiong/U/42.html", and any other option puts meng in place
					// of jiong.
					if (optionId == 0) {
						intent.putExtra("shareUrl", TorvivexConfig.getTorvivexHost()
								+ "Mobile/Wap/index/jiong/" + TorvivexConfig.getUid()
								+ "/" + mId + ".html");
					} else {
						intent.putExtra("shareUrl", TorvivexConfig.getTorvivexHost()
								+ "Mobile/Wap/index/meng/" + TorvivexConfig.getUid()
								+ "/" + mId + ".html");
					}					
					mActivity.startActivity(intent);
					
				}	
			}			
			break;
		default:
			break;
		}
	}

	/**
	 * 处理消息
	 */
	private Handler handler = new Handler() {
		// Replies are matched by comparing arg1 with mId parsed as an integer, so mId must hold a
		// decimal number whenever a message arrives.
		@Override
		public void handleMessage(Message msg) {
			/* 过滤不相关消息 */
			if (msg.arg1 != Integer.valueOf(mId)) {
				return;
			}
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 4:
				dismissLoadingView();
				// Each successful reply replaces listData and builds a new adapter instead of
				// updating the old one.
				listData = (List<SquareImgDetailBean>) msg.obj;

				adapter = new SquareImgDetailAdapter(mContext, listData, lv,
						mId);
				lv.setAdapter(adapter);
				break;
			case 5:
				loadingErrorView();
				break;
			default:
				break;
			}
		}

	};

}
