/*
 * Fetches community life deal data through PlazaService and shows it as an expandable list with
 * every group open. initView binds the loading views and list from the given container and leaves
 * the loading layout disabled; setView then sends the request, and mHandler receives the reply.
 * Message 261 carries a DealsPlateList and shows the list, 260 shows the empty view and 258 the
 * error view. Tapping the loading layout retries the request and shows the loading view.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.PlazaDealsAdapter;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.service.PlazaService;

import java.util.List;
import java.util.Map;

public class LifeView extends BaseView {
	ExpandableListView mExpListView = null;

	View mLoadView = null;

	private int mContentWidth = 0;
	private float mDensity = 1.0f;

	PlazaDealsAdapter mAdapter = null;

	boolean LOADING = false;

	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	private List<Map<String, String>> groups = null;
	private List<List<Map<String, String>>> childs = null;

	PlazaService mService = null;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, whatever its code, re-enables the retry layout that onClick disables
			// while a request is pending.
			load_layout.setEnabled(true);
			switch (msg.what) {
			case 261:
				PlazaService.DealsPlateList list = (PlazaService.DealsPlateList) msg.obj;
				// A list with at least one group or child hides the loading view; otherwise the
				// empty view is shown, though a non-null list is still passed on.
				if (list != null && (list.getChilds().size() > 0 || list.getGroups().size() > 0)) {
					dismissLoadingView();
				} else {
					loadingEmptyView();
				}
				// A null list is not passed to showDealsList, which reads its groups.
				if (list != null) {
					showDealsList(list);
				}
				break;
			case 258:
				loadingErrorView();
				break;
			case 260:
				loadingEmptyView();
				break;
			}
		}
	};

	public void initView(Context context, ViewGroup view) {
		super.initView(context);
		load_layout = (LinearLayout) view.findViewById(R.id.plaza_load_data_view);
		load_pb = (ProgressBar) view.findViewById(R.id.plaza_load_data_progressBar);
		load_tv = (TextView) view.findViewById(R.id.plaza_load_data_textView);
		load_layout.setOnClickListener(this);
		load_layout.setEnabled(false);
		mExpListView = (ExpandableListView) view.findViewById(R.id.community_life_explistview);
	}

	public void showDealsList(PlazaService.DealsPlateList list) {
		groups = list.getGroups();
		childs = list.getChilds();
		// Group rows bind each map's name value to the group title; child rows bind name and desc
		// to the item title and info views.
		mAdapter = new PlazaDealsAdapter(mActivity, groups, R.layout.deals_plaza_group, new String[] { "name" }, new int[] { R.id.deals_plaza_group_title }, childs,
				R.layout.deals_list_item, new String[] { "name", "desc" }, new int[] { R.id.deals_item_title, R.id.deals_item_info }, mExpListView);
		mExpListView.setAdapter(mAdapter);
		mExpListView.setFocusable(false);

		// Every group is expanded, so with 3 groups expandGroup runs for 0, 1 and 2 and all deals
		// show without taps.
		for (int i = 0; i < groups.size(); i++) {
			mExpListView.expandGroup(i);
		}
	}

	public void setView() {
		// The service is created once and reused for later retries.
		if (mService == null) {
			mService = new PlazaService(mContext);
		}
		mService.requestLifeData(mHandler);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.plaza_load_data_view:
			setView();
			showLoadingView();
			// Stays disabled until mHandler handles the reply, so repeated taps do not pile up
			// requests.
			load_layout.setEnabled(false);
			break;

		}

		super.onClick(v);
	}
}
