/*
 * Finds the device's location through the Location helper and lists nearby points of interest. The
 * listener's address callback stores the address in locPoiBean and then asks for POIs. The POI
 * callback parses the JSON into a LocPoiListBean and passes it to setPoiList, which puts the
 * address row first and the POIs after it. destroyView stops location updates.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.LocationPoiAdapter;
import com.torvivex.client.bean.LocPoiBean;
import com.torvivex.client.bean.LocPoiListBean;
import com.torvivex.client.location.Location;
import com.torvivex.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class NearByMLView extends BaseView implements AdapterView.OnItemClickListener {

	private ListView mLlist = null;
	private Location mylocation = null;

	private LocPoiBean locPoiBean = null;
	private List<LocPoiBean> listLocPoi = null;

	private MyLocationListener myLocListener = new MyLocationListener();
	private LocationPoiAdapter adapter = null;

	/**
	 * 加载页状态
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			case 4:
				dismissLoadingView();
				break;
			}
		}
	};

	@Override
	public void initView(Context context) {

		super.initView(context);

		// The content view must be set before any findViewById call on mActivity.
		mActivity.setContentView(R.layout.nearby_ml_activity);
		mLlist = (ListView) mActivity.findViewById(R.id.nearby_cl_list);

		mylocation = new Location(mContext, myLocListener);
		mylocation.startLocation();

		titleBar = mActivity.findViewById(R.id.title_bar);
		// 左上角
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);

		// 标题
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.mylocation);

		// 加载页
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();
	}

	public void setView() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		}
	}

	public void setPoiList(LocPoiListBean locPoiListBean) {
		// Hides the loading page once POI results arrive.
		handler.sendEmptyMessage(4);

		listLocPoi = new ArrayList<LocPoiBean>();

		// Row 0 is always the stored address. Example: an address plus 3 POIs gives 4 rows.
		listLocPoi.add(locPoiBean);
		// A null parse result leaves only the address row.
		if (locPoiListBean != null) {
			listLocPoi.addAll(locPoiListBean.getP());
		}
		adapter = new LocationPoiAdapter(mContext, listLocPoi);
		mLlist.setAdapter(adapter);
		mLlist.setOnItemClickListener(this);
	}

	/**
	 * Callers must call this to stop location updates.
	 */
	public void destroyView() {
		if (mylocation != null) {
			mylocation.stopLocation();
		}
	}

	/**
	 * 定位监听器
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// A null location or a null address only shows a toast; no POI request is made, so the
			// list is never filled.
			if (location == null) {

				Toast.makeText(mContext, R.string.get_location_error, Toast.LENGTH_SHORT).show();

			} else {

				String address = location.getAddrStr();

				if (address == null) {

					Toast.makeText(mContext, R.string.get_location_error, Toast.LENGTH_SHORT).show();

				} else {

					locPoiBean = new LocPoiBean();
					locPoiBean.setAddr(address);
					// POIs are requested only after an address is stored, so the address row
					// exists when setPoiList builds the list.
					mylocation.requestPoi();
				}

			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				setPoiList(JsonUtil.parseJson2Object(poiLocation.getPoi(), LocPoiListBean.class));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Position is used as-is, with no offset, unlike the thread views.
		LocPoiBean locPoiBean = (LocPoiBean) adapter.getItem(position);
		showToastShort(locPoiBean.getAddr());
	}

}
