/*
 * Feeds PostsBean records into rows built from the posts layout, adding a pin icon to each row.
 * notifyList swaps in a new list and redraws, and getCount treats a null list as empty. getView
 * reuses rows through a ViewHolder kept in the row's tag. It renders the last post and subject
 * strings through Html.fromHtml, and picks the pin icon and title indent from the display order
 * value.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.PostsBean;

import java.util.List;

/**
 * 
 * @类名: MyPostThreadListAdapter
 * @包名: com.torvivex.client.adapter
 * @描述: 我的帖子列表 适配器
 * 
 */
public class MyPostThreadListAdapter extends BaseAdapter{

	private Context context;
	private List<PostsBean> postslist;
	private boolean hasReply = false;
	
	public MyPostThreadListAdapter(Context context, List<PostsBean> postslist) {
		this.context = context;
		this.postslist = postslist;
	}
	/**
	 * @描述:  通知list改变数据
	 */
	public void notifyList(List<PostsBean> postslist) {
		// Passing null clears the data, and the list is redrawn empty.
		this.postslist = postslist;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// This null check lets notifyList(null) draw an empty list instead of failing on size().
		return postslist == null ? 0 : postslist.size();
	}

	@Override
	public PostsBean getItem(int position) {
		return postslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Hands back the held list itself, so callers share the instance the rows are drawn from.
	 */
	public List<PostsBean> getData() {
		return postslist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		PostsBean postsbean = postslist.get(position);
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
			holder.topFlag = (ImageView)convertView.findViewById(R.id.top_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.views.setText(postsbean.getViews());
		holder.replies.setText(postsbean.getReplies());
		String poster = postsbean.getLastposter();
		// A null or empty poster shows the fixed text 匿名 instead of a blank.
		if (poster == null || "".equals(poster)) {
			holder.lastposter.setText("匿名");
		} else {
			holder.lastposter.setText(poster);
		}
		// Html.fromHtml turns markup in the last-post string into styled text, so tags are
		// rendered rather than shown as they are.
		Spanned sp_lastpost = Html.fromHtml(postsbean.getLastpost());
		holder.lastpost.setText(sp_lastpost);
		// Only attachment "2" shows the picture icon; other values, null included, hide it.
		if ("2".equals(postsbean.getAttachment())) {
			holder.gotPic.setVisibility(View.VISIBLE);
		} else {
			holder.gotPic.setVisibility(View.GONE);
		}
		// Display orders "1", "2" and "3" each pick their own pin drawable and show it; any other
		// value, null included, hides the icon.
		String topFlag = postsbean.getDisplayOrder();
		Spanned sp_subject = Html.fromHtml(postsbean.getSubject());
		if ("1".equals(topFlag)) {
			holder.topFlag.setVisibility(View.VISIBLE);
			holder.topFlag.setImageResource(R.drawable.local_top);
			// The subject is reduced to plain text, dropping the styling fromHtml produced, and a
			// leading full-width space keeps the title clear of the pin icon.
			holder.title.setText("　" + sp_subject.toString());
		} else if ("2".equals(topFlag)) {
			holder.topFlag.setVisibility(View.VISIBLE);
			holder.topFlag.setImageResource(R.drawable.classify_top);
			holder.title.setText("　" + sp_subject.toString());
		} else if ("3".equals(topFlag)) {
			holder.topFlag.setVisibility(View.VISIBLE);
			holder.topFlag.setImageResource(R.drawable.whole_top);
			holder.title.setText("　" + sp_subject.toString());
		} else {
			// Hiding the icon and dropping the leading space here also clears both from a recycled
			// row that last showed a pinned post.
			holder.topFlag.setVisibility(View.GONE);
			holder.title.setText(sp_subject.toString());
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
		public ImageView topFlag;//置顶标识
	}


}
