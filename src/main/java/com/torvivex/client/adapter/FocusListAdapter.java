/*
 * Fills text-only post rows with a title, the last poster, the last post value, view and reply
 * counts and an attachment marker. Rows are maps holding a PostsBean under "pb" and a Boolean
 * under "isClick". notifyList swaps in the whole list, and getView refills recycled rows from it.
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
import com.torvivex.client.bean.PostsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 
 * 新闻资讯帖子列表
 * 
 */

public class FocusListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> postslist;

	public FocusListAdapter(Context context, List<Map<String, Object>> postslist) {
		super();
		this.context = context;
		this.postslist = postslist;

	}

	/**
	 * 通知列表改变
	 */
	public void notifyList(List<Map<String, Object>> postslist) {
		// Null becomes an empty list so later getItem and getView calls never index into null;
		// getCount still checks for null because the constructor stores its argument as given.
		this.postslist = postslist;
		if (postslist == null) {
			this.postslist = new ArrayList<Map<String, Object>>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return postslist == null ? 0 : postslist.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return postslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 获取数据列表
	public List<Map<String, Object>> getData() {
		return this.postslist;
	}

	/**
	 * Kept in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private final class ViewHolder {
		public TextView title;
		public TextView views;
		public TextView replies;
		public TextView lastposter;
		public TextView lastpost;
		public ImageView gotPic;
		public ImageView topFlag;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.right_list_row, null);
			holder.title = (TextView) convertView.findViewById(R.id.post_title);
			holder.views = (TextView) convertView.findViewById(R.id.views);
			holder.replies = (TextView) convertView.findViewById(R.id.replies);
			holder.lastposter = (TextView) convertView.findViewById(R.id.lastposter);
			holder.lastpost = (TextView) convertView.findViewById(R.id.lastpost);
			holder.gotPic = (ImageView) convertView.findViewById(R.id.got_pic);
			holder.topFlag = (ImageView) convertView.findViewById(R.id.top_flag);
			// Hidden once at inflation and never touched in getView, so the top flag stays hidden
			// on every row, recycled or not.
			holder.topFlag.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PostsBean pb = (PostsBean) postslist.get(position).get("pb");
		// Unboxing throws if a map lacks "isClick", so every map must carry it along with "pb".
		boolean isClick = (Boolean) postslist.get(position).get("isClick");

		if (isClick) {
			holder.title.setTextColor(context.getResources().getColor(R.color.post_title_click));
		} else {
			holder.title.setTextColor(context.getResources().getColor(R.color.post_title_word));
		}
		holder.title.setText(pb.getSubject());

		String lastposter = pb.getLastposter();

		if (lastposter == null || "".equals(lastposter)) {
			holder.lastposter.setText("匿名");
		} else {
			holder.lastposter.setText(lastposter);
		}
		holder.lastpost.setText(pb.getLastpost());

		String views = pb.getViews();
		String replies = pb.getReplies();
		// A recycled row may have hidden these for an earlier post, so they are reset first. For
		// example, replies "" hides both counts, while views "" with replies "3" leaves only
		// replies shown.
		holder.replies.setVisibility(View.VISIBLE);
		holder.views.setVisibility(View.VISIBLE);
		if (replies == null || "".equals(replies)) {
			holder.replies.setVisibility(View.GONE);
			holder.views.setVisibility(View.GONE);
		}
		if (views == null || "".equals(views)) {
			holder.views.setVisibility(View.GONE);
		}
		holder.views.setText(pb.getViews());
		holder.replies.setText(pb.getReplies());
		// Only the exact string "2" shows the picture marker. Any other value, null included,
		// hides it, which also clears a marker left on a recycled row.
		if ("2".equals(pb.getAttachment())) {
			holder.gotPic.setVisibility(View.VISIBLE);
		} else {
			holder.gotPic.setVisibility(View.GONE);
		}
		return convertView;
	}

}
