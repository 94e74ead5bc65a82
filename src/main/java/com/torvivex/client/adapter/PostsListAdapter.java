/*
 * Shows forum posts as list rows, each built from a map holding a PostsBean under "pb" and a
 * Boolean under "isClick". The constructor checks the first post once to decide whether the view
 * and reply counters are shown at all, and getView applies that choice when it inflates a row.
 * Each bind then sets the title color by read state, the last poster and time, an attachment icon,
 * and a pinned-post flag chosen by display order.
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

import java.util.List;
import java.util.Map;

public class PostsListAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> postslist;
	/**
	 * Set once from the first post; they apply to every row the adapter inflates.
	 */
	private boolean hasViews = false;
	private boolean hasReply = false;
	private Context context;

	
	public PostsListAdapter(Context context, List<Map<String, Object>> postslist) {
		this.context = context;
		this.postslist = postslist;
		//初始化
		PostsBean pb = (PostsBean) this.postslist.get(0).get("pb");
		String views = pb.getViews();
		String reply = pb.getReplies();
		// An empty or null value counts as absent. "".equalsIgnoreCase(null) is false, so a null
		// value reaches the second test and yields false.
		if(!"".equalsIgnoreCase(views)&& null != views )
			hasViews = true;
		else
			hasViews = false;
		
		if(!"".equalsIgnoreCase(reply) && null != reply )
			hasReply = true;
		else
			hasReply = false;
	}
	
	
	/**
	 * Replaces the backing list; a null list makes getCount return 0.
	 */
	public void notifyList(List<Map<String, Object>> postslist){
		this.postslist = postslist;
		if(postslist!= null)
		 notifyDataSetChanged();
	}

	public int getCount() {
		return this.postslist == null ? 0 : this.postslist.size();
	}

	public Map<String, Object> getItem(int position) {
		return this.postslist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public List<Map<String, Object>> getData(){
		return postslist;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
        ViewHolder holder = null;
        if (convertView == null) {
			holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.posts,null);
            holder.title = (TextView) convertView.findViewById(R.id.post_title);
            holder.views = (TextView) convertView.findViewById(R.id.views);
            holder.replies = (TextView) convertView.findViewById(R.id.replies);
            holder.lastposter = (TextView) convertView.findViewById(R.id.lastposter);
            holder.lastpost = (TextView) convertView.findViewById(R.id.lastpost);
            holder.gotPic = (ImageView) convertView.findViewById(R.id.got_pic);
            holder.topFlag = (ImageView) convertView.findViewById(R.id.top_flag);
            // Without replies both counters are hidden, so views are hidden even when the first
            // post has them.
            if(!hasReply){
            	holder.replies.setVisibility(View.GONE);
            	holder.views.setVisibility(View.GONE);
            }
            if(!hasViews){
            	holder.views.setVisibility(View.GONE);
            }
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

		PostsBean pb = (PostsBean) this.postslist.get(position).get("pb");
		
		// Unboxing requires every map to hold a non-null Boolean under "isClick"; true selects the
		// clicked title color.
		boolean bool = (Boolean) this.postslist.get(position).get("isClick");
		if (bool) {
			holder.title.setTextColor(context.getResources().getColor(R.color.post_title_click));
		} else {
			holder.title.setTextColor(context.getResources().getColor(R.color.post_title_word));
		}
		
		holder.views.setText(pb.getViews());
		String lastposter = pb.getLastposter();
		// A null or empty last poster shows the anonymous label.
		if(lastposter == null || "".equals(lastposter)){
			holder.lastposter.setText("匿名");
		}else{
			holder.lastposter.setText(lastposter);
		}
		
		holder.lastpost.setText(pb.getLastpost());
		holder.replies.setText(pb.getReplies());
		
		String attachment = pb.getAttachment();
		// An attachment value of "2" shows the picture icon; every other value hides it, which
		// also clears the icon on a recycled row.
		if("2".equals(attachment)){
			holder.gotPic.setVisibility(View.VISIBLE);
		}else{
			holder.gotPic.setVisibility(View.GONE);
		}

		String topFlag = pb.getDisplayOrder();
		// Display orders "1", "2" and "3" choose the local_top, classify_top and whole_top icons
		// and prefix the subject with a full-width space (U+3000). Any other value hides the icon
		// and shows the subject unchanged.
		if("1".equals(topFlag)){
			holder.topFlag.setVisibility(View.VISIBLE);
			holder.topFlag.setImageResource(R.drawable.local_top);
			
			holder.title.setText("\u3000" + pb.getSubject());
		}else if("2".equals(topFlag)){
			holder.topFlag.setVisibility(View.VISIBLE);
			holder.topFlag.setImageResource(R.drawable.classify_top);
			
			holder.title.setText("\u3000" + pb.getSubject());
		}else if("3".equals(topFlag)){
			holder.topFlag.setVisibility(View.VISIBLE);
			holder.topFlag.setImageResource(R.drawable.whole_top);
			
			holder.title.setText("\u3000" + pb.getSubject());
		}else{
			holder.topFlag.setVisibility(View.GONE);
			holder.title.setText(pb.getSubject());
		}
		
		return convertView;
	}

	private final class ViewHolder {
		public TextView title;
		public TextView views;
		public TextView replies;
		public TextView lastposter;
		public TextView lastpost;
		public ImageView gotPic;
		public ImageView topFlag;
	}

}
