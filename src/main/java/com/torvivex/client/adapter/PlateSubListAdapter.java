/*
 * List adapter over HomeChildren sub-forums. Each row shows the title with HTML markup turned into
 * plain text, plus today's post count. Recycled rows are reused through a ViewHolder stored as the
 * row's tag.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.HomeChildren;

import java.util.List;

/**
 * 子版块列表适配器
 */
public class PlateSubListAdapter extends BaseAdapter {

	private Context mContext;
	private List<HomeChildren> mData;

	public PlateSubListAdapter(Context context, List<HomeChildren> data) {
		mContext = context;
		mData = data;
	}

	public int getCount() {
		// The constructor's list is held directly. It must not be null, and changes to it appear
		// after notifyDataSetChanged.
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the layout_ attributes on the row layout's root
			// are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plate_sublist_item, null);
			holder = new ViewHolder();
			holder.childText = (TextView) convertView.findViewById(R.id.childname);
			holder.todaypost = (TextView) convertView.findViewById(R.id.todayposts);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeChildren child = mData.get(position);
		// Html.fromHtml decodes entities and tags, so "A&amp;B" shows as "A&B"; toString drops any
		// styling spans.
		holder.childText.setText(Html.fromHtml(child.getTitle()).toString());
		String todayposts = child.getTodayposts();
		// 今日帖数为0不显示
		if (todayposts == null || "0".equals(todayposts)) {
			// The text is cleared instead of left alone because a recycled row may still show
			// another sub-forum's count.
			holder.todaypost.setText("");
		} else {
			holder.todaypost.setText(todayposts);
		}
		return convertView;
	}

	private final class ViewHolder {
		public TextView childText;
		public TextView todaypost;
	}
}
