/*
 * Shows a list of JokeDetailBean items, each with an optional title, HTML content shown as plain
 * text, an optional source and a share button. getView hides the title or the source, together
 * with its divider, when that value is missing. It also attaches a click listener that opens
 * WXEntryActivity with the item's title and a URL built from the configured host, the user id and
 * the item id.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.wxapi.WXEntryActivity;
import com.torvivex.client.bean.JokeDetailBean;
import com.torvivex.client.plugin.config.TorvivexConfig;

import java.util.List;

public class JokeAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<JokeDetailBean> data = null;
	private Context mContext;

	public JokeAdapter(Context context, List<JokeDetailBean> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getView has no such null check, but it is only asked for positions below getCount, which
		// is 0 when the list is null.
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.joke_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.joke_item_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.joke_item_content);
			viewHolder.source = (TextView) convertView.findViewById(R.id.joke_item_source);
			viewHolder.dividerBT = convertView.findViewById(R.id.joke_divider_below_title);
			viewHolder.dividerBC = convertView.findViewById(R.id.joke_divider_below_content);
			viewHolder.share = (ImageView) convertView.findViewById(R.id.joke_item_share);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JokeDetailBean bean = data.get(position);
		String title = bean.getTitle();
		String source = bean.getSourceFrom();
		// The literal text "null" counts as missing, like null or empty. The divider under the
		// title is hidden with the title so no stray line shows.
		if (title == null || "".equals(title) || "null".equals(title)) {
			viewHolder.title.setVisibility(View.GONE);
			viewHolder.dividerBT.setVisibility(View.GONE);
		} else {
			viewHolder.title.setText(title);
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.dividerBT.setVisibility(View.VISIBLE);
		}

		// Calling toString drops the spans that Html.fromHtml builds, so only plain text is shown.
		viewHolder.content.setText(Html.fromHtml(bean.getContent()).toString());

		if (source == null || "".equals(source) || "null".equals(source)) {
			viewHolder.dividerBC.setVisibility(View.GONE);
			viewHolder.source.setVisibility(View.GONE);
		} else {
			viewHolder.source.setText(source);
			viewHolder.dividerBC.setVisibility(View.VISIBLE);
			viewHolder.source.setVisibility(View.VISIBLE);
		}

		// A new listener replaces the old one on each bind, so a recycled row always shares the
		// item it currently shows. The URL is the host, then "Mobile/Wap/index/mrbx/", the uid,
		// "/", the item id and ".html". The title is passed unchecked and may be null or "null".
		viewHolder.share.setOnClickListener(new shareOnClickListener(bean.getTitle(),
				TorvivexConfig.getTorvivexHost() + "Mobile/Wap/index/mrbx/" + TorvivexConfig.getUid() + "/" + bean.getId() + ".html"));
		return convertView;
	}

	/**
	 * 通知列表改变
	 */
	public void notifyList(List<JokeDetailBean> jokeListBean) {
		// Null is stored as it is and counts as an empty list; the change is signalled either way.
		this.data = jokeListBean;
		notifyDataSetChanged();
	}

	public class ViewHolder {

		public TextView title;
		public TextView content;
		public TextView source;
		public View dividerBT;
		public View dividerBC;
		public ImageView share;
	}

	/**
	 * Holds one item's title and URL and passes them to WXEntryActivity as the "shareTitle" and
	 * "shareUrl" extras when tapped.
	 */
	private class shareOnClickListener implements View.OnClickListener {

		private String title;
		private String url;

		public shareOnClickListener(String title, String url) {
			super();
			this.title = title;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, WXEntryActivity.class);
			intent.putExtra("shareTitle", title);
			intent.putExtra("shareUrl", url);
			mContext.startActivity(intent);
		}
	}
}
