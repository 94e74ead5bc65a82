/*
 * Abstract base for forum section list frames. Subclasses supply the list view, fill it from a
 * CatAndForumList and pass scroll and touch listeners on to it. The shared itemClickListener opens
 * PostsListActivity for one forum. mData is a field for subclasses to keep their data in.
 */
package com.torvivex.client.view.factory;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.torvivex.client.activity3824.PostsListActivity;
import com.torvivex.client.bean.CatAndForumList;

/**
 * 版块列表框架的基类：子类给出列表控件并填入分类和版块，点击版块时打开该版块的帖子列表
 */
public abstract class SectionFrame {
	protected Context mContext;
	protected CatAndForumList mData;

	public SectionFrame(Context context) {
		mContext = context;
	}

	public abstract View getInstance();

	public abstract void addData(CatAndForumList data);

	public abstract void setOnScrollListener(AbsListView.OnScrollListener onScrollListener);

	public abstract void setOnTouchListener(View.OnTouchListener onTouchListener);

	/**
	 * Starts the activity from mContext with fid and title extras, so a subclass click handler
	 * only needs those two values.
	 */
	protected void itemClickListener(String fid, String title) {
		Intent intent = new Intent(mContext, PostsListActivity.class);
		intent.putExtra("fid", fid);
		intent.putExtra("title", title);
		mContext.startActivity(intent);
	}
}
