/*
 * Shows forum categories as an expandable list. addData takes the group and child maps from
 * CatAndForumList, builds the adapter and opens every group. A child tap highlights that row,
 * restores the previous row's selector background, and passes the child's fid and title to the
 * inherited itemClickListener.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.MyExpandableListAdapter;
import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.view.factory.SectionFrame;

import java.util.List;
import java.util.Map;

public class DefaultSectionFrame extends SectionFrame {

	private LayoutInflater mInflater;
	private RelativeLayout oldView;
	
	private ExpandableListView exList = null;
	private MyExpandableListAdapter adapter = null;

	public DefaultSectionFrame(Context context) {
		// initView runs in the constructor, so exList exists before any listener setter is called.
		super(context);
		mInflater = LayoutInflater.from(mContext);
		initView();
	}
	
	@Override
	public View getInstance() {
		return exList;
	}

	private void initView() {
		exList = (ExpandableListView) mInflater.inflate(R.layout.my_exp_list_view, null);
		exList.setOnChildClickListener(onChildClickListener);
		exList.setFocusable(false);
	}

	/**
	 * groups,childs转入时必须保证初始化正常
	 */
	private List<Map<String, String>> groups = null;

	private List<List<Map<String, String>>> childs = null;

	/**
	 * Groups bind the "g" key, and children bind the "title" and "todayposts" keys. groups must be
	 * non-null here, since its size drives the expand loop.
	 */
	private void initData() {
		adapter = new MyExpandableListAdapter(mContext, 
				groups,
				R.layout.group,
				new String[]{"g"},
				new int[]{R.id.groupto},
				childs,
				R.layout.child,
				new String[]{"title","todayposts"},
				new int[]{R.id.childname,R.id.todayposts},exList);
		exList.setAdapter(adapter);
		for (int i = 0; i < groups.size(); i++) {
			exList.expandGroup(i);
		}
	}

	@Override
	public void addData(CatAndForumList data) {
		// A null argument keeps the current adapter and data.
		if (data != null) {
			groups = data.getGroup();
			childs = data.getChilds();
			initData();
			System.gc();
		}
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		exList.setOnScrollListener(onScrollListener);
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		getInstance().setOnTouchListener(onTouchListener);
	}

	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Row roots must be RelativeLayout for these casts. On the first tap there is no
			// earlier row to restore.
			if (oldView == null) {
				oldView = (RelativeLayout) v;
				oldView.setBackgroundColor(mContext.getResources().getColor(R.color.child_press_true));
			} else {
				oldView.setBackgroundResource(R.drawable.child_list_item_selector);
				v.setBackgroundColor(mContext.getResources().getColor(R.color.child_press_true));
				oldView = (RelativeLayout) v;
			}
			adapter.setChildColor(groupPosition, childPosition);
			String fid = childs.get(groupPosition).get(childPosition).get("fid");
			String title = childs.get(groupPosition).get(childPosition).get("title");
			itemClickListener(fid,title);
			// Returning true marks the click as handled.
			return true;
		}
	};

}
