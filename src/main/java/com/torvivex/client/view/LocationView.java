/*
 * A location picker for posts and replies. mPoiList, shown through one adapter, starts with a
 * fixed delete row. The first good fix adds a "my location" row at index 1 and requests nearby
 * points, which are appended when they arrive. The search button filters what the adapter shows.
 * Choosing a row stores the location setting, returns adress and delete to the caller and finishes
 * the activity.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.LocationPoiAdapter;
import com.torvivex.client.bean.LocPoiBean;
import com.torvivex.client.bean.LocPoiListBean;
import com.torvivex.client.location.Location;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖、回复时选择位置：第一行删除位置，第二行本机地址，其后为附近地点。
 * 选中后返回 adress 和 delete，并记下设置 location（yes 时发帖、回复页面自动定位）。
 */
public class LocationView extends BaseView implements AdapterView.OnItemClickListener {
	private Location mylocation = null;
	private EditText mSearchEt = null;
	private LocationPoiAdapter adapter = null;
	private List<LocPoiBean> mPoiList = new ArrayList<LocPoiBean>();
	/**
	 * Identified by reference (==) in both search and selection, so its text never matters.
	 */
	private LocPoiBean mDelBean = new LocPoiBean();
	/**
	 * Null until the first address arrives; it also records that the POI request has already been
	 * made.
	 */
	private LocPoiBean mMyLocBean = null;

	@Override
	public void initView(Context context) {
		super.initView(context);
		mActivity.setContentView(R.layout.location_activity);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.mylocation);
		mSearchEt = (EditText) mActivity.findViewById(R.id.search_mylocation);
		mActivity.findViewById(R.id.location_start_search).setOnClickListener(this);

		mDelBean.setName(mContext.getString(R.string.del_mylocation));
		mDelBean.setAddr("");
		// Added first, so it stays at index 0 of mPoiList.
		mPoiList.add(mDelBean);
		adapter = new LocationPoiAdapter(mContext, mPoiList);
		ListView list = (ListView) mActivity.findViewById(R.id.mylocation_poi_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		// Results come back through MyLocationListener; destroyView stops location.
		mylocation = new Location(mContext, new MyLocationListener());
		mylocation.startLocation();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.location_start_search) {
			// 在已取得的地点中按名称或地址查找
			String key = mSearchEt.getText().toString().trim();
			if ("".equals(key)) {
				showToastShort(R.string.plese_input_the_key_word);
				return;
			}
			List<LocPoiBean> found = new ArrayList<LocPoiBean>();
			for (LocPoiBean bean : mPoiList) {
				// String.valueOf turns a null name or address into text, so matching never throws.
				if (bean != mDelBean && (String.valueOf(bean.getName()).contains(key) || String.valueOf(bean.getAddr()).contains(key))) {
					found.add(bean);
				}
			}
			if (found.isEmpty()) {
				showToastShort(R.string.sorry_had_found_nothing);
			} else {
				// Only the adapter's list changes; mPoiList stays whole, and the next location or
				// POI callback shows the full list again.
				adapter.notifyList(found);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taken from the adapter, so after a search the position refers to the filtered list.
		LocPoiBean bean = (LocPoiBean) adapter.getItem(position);
		boolean delete = bean == mDelBean;
		// 本机地址行返回地址，附近地点返回地点名
		String adress = delete ? "" : (bean == mMyLocBean ? bean.getAddr() : bean.getName());
		SharedPreUtil.saveSetUpInfo(mContext, "location", delete ? "no" : "yes");
		Intent data = new Intent();
		// Removes any "null" substring and trims; a null adress becomes empty.
		data.putExtra("adress", adress == null ? "" : adress.replace("null", "").trim());
		data.putExtra("delete", delete);
		mActivity.setResult(Activity.RESULT_OK, data);
		mActivity.finish();
		onBackTransition();
	}

	public void destroyView() {
		if (mylocation != null) {
			mylocation.stopLocation();
		}
	}

	/**
	 * 定位监听器：先得到本机地址，再请求附近地点
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A missing fix or an address-less result shows an error and leaves the list as it
			// was.
			if (location == null || location.getAddrStr() == null) {
				showToastShort(R.string.get_location_error);
				return;
			}
			// Only the first good fix inserts the row and requests POIs; later fixes just refresh
			// the address, so the row and request are not repeated.
			if (mMyLocBean == null) {
				mMyLocBean = new LocPoiBean();
				mMyLocBean.setName(mContext.getString(R.string.mylocation));
				// Index 1 places it right after the delete row.
				mPoiList.add(1, mMyLocBean);
				mylocation.requestPoi();
			}
			mMyLocBean.setAddr(location.getAddrStr());
			adapter.notifyList(mPoiList);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null || poiLocation.getPoi() == null) {
				return;
			}
			// The POI payload is JSON; its list from getP is added after the existing rows.
			LocPoiListBean poiList = JsonUtil.parseJson2Object(poiLocation.getPoi(), LocPoiListBean.class);
			if (poiList != null && poiList.getP() != null) {
				mPoiList.addAll(poiList.getP());
				adapter.notifyList(mPoiList);
			}
		}
	}
}
