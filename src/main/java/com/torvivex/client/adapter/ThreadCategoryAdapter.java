/*
 * Adapter showing one text row per string, where each string holds tab-separated fields and only
 * the second field is rendered as HTML.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;

public class ThreadCategoryAdapter extends BaseAdapter {
	private String[] items;
	private Context mContext;
	
	public ThreadCategoryAdapter(Context context, String[] contents) {
		mContext = context;
		items = contents;
	}
	public int getCount() {
		// items must not be null; a null array throws here.
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout view = null;
		if(convertView == null){
			view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.thread_category_adapter_layout, null);
		}else{
			view = (LinearLayout)convertView;
		}
		
		TextView textView = (TextView) view.findViewById(R.id.txt_view);
		// Each item must contain a tab followed by text. For example, "7\t<b>News</b>" shows News
		// in bold, while an item with no tab throws ArrayIndexOutOfBoundsException.
		textView.setText(Html.fromHtml(items[position].split("\t")[1]));
		return view;
	}

}
