/*
 * Binds a list of FavsBean records to rows inflated from the posts layout for an Android list
 * view. The list reference is kept as passed in and replaced by notifyList. getCount reads a null
 * list as empty, while getItem and getView index the list directly. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag. It fills the title, view count, reply count, last
 * poster and last post time, then shows or hides the picture icon.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.FavsBean;

import java.util.List;

public class MyFavThreadListAdapter extends BaseAdapter {

	private Context context;
	private List<FavsBean> favsBeans;

	public MyFavThreadListAdapter(Context context, List<FavsBean> favsBeans) {
		this.context = context;
		this.favsBeans = favsBeans;
	}

	/**
	 * A null list is stored as is and getCount then reports 0; the change is signalled either way.
	 */
	public void notifyList(List<FavsBean> favsBeans) {
		this.favsBeans = favsBeans;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view requests nothing from getView until data
		// is set.
		return favsBeans == null ? 0 : favsBeans.size();
	}

	@Override
	public FavsBean getItem(int position) {
		return favsBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so it follows the position rather than the record.
		return position;
	}
	
	/**
	 * Returns the held list itself, the same instance the rows are drawn from.
	 */
	public List<FavsBean> getData() {
		return favsBeans;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// With no recycled row, inflate one, look up its child views once and cache them in the
		// tag; otherwise reuse the cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.posts, null);
			holder.title =(TextView)convertView.findViewById(R.id.post_title);
			holder.views=(TextView)convertView.findViewById(R.id.views);
			holder.replies=(TextView)convertView.findViewById(R.id.replies);
			holder.lastposter =(TextView)convertView.findViewById(R.id.lastposter);
			holder.lastpost =(TextView)convertView.findViewById(R.id.lastpost);
			holder.onlyLastpost = (TextView)convertView.findViewById(R.id.only_lastpost);
			holder.gotPic = (ImageView)convertView.findViewById(R.id.got_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FavsBean favsBean = favsBeans.get(position);
		String poster = favsBean.getLastposter();
		// A null or empty poster falls back to the fixed text 匿名 instead of leaving the field
		// blank.
		if (poster == null || "".equals(poster)) {
			holder.lastposter.setText("匿名");
		} else {
			holder.lastposter.setText(poster);
		}
		
		holder.lastpost.setText(favsBean.getLastpost());
		holder.views.setText(favsBean.getViews());
		holder.replies.setText(favsBean.getReplies());
		holder.title.setText(favsBean.getSubject());
		// Only the attachment value "2" shows the picture icon; any other value, null included,
		// hides it, which also resets a recycled row.
		if ("2".equals(favsBean.getAttachment())) {
			holder.gotPic.setVisibility(View.VISIBLE);
		} else {
			holder.gotPic.setVisibility(View.GONE);
		}
		return convertView;
	}

	private final class ViewHolder {
		public TextView title; // 帖子标题
		public TextView views; // 查看数
		public TextView replies; // 回复数
		public TextView lastposter;//最后回复人
		public TextView lastpost;//最后回复时间
		public TextView onlyLastpost;//只显示最后回复时间
		public ImageView gotPic;//有图帖子
	}

}
