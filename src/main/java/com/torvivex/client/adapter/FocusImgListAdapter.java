/*
 * Fills post rows of a list layout with a title, the last poster, view and reply counts and a
 * thumbnail. Each row comes from a map holding a PostsBean under "pb" and a Boolean under
 * "isClick". getView fills a recycled row from that map, then asks the shared AsyncImageLoader for
 * the thumbnail. A bitmap returned at once is set directly. Otherwise the loader's callback finds
 * the ImageView in the given ListView by tag and hands the bitmap to the fade-in displayer, so
 * that ListView must be the one showing these rows.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.util.DiskCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 *  节点新帖列表数据适配器
 */
public class FocusImgListAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Default thumbnail, loaded from resources on the first getView and then reused as the
	 * placeholder for every row.
	 */
	private Drawable Icon = null;

	private List<Map<String, Object>> postslist;
	// 图片下载
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);

	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	// ListView
	private ListView listview = null;

	public FocusImgListAdapter(Context context, ListView listview, List<Map<String, Object>> postslist) {
		super();
		this.context = context;
		this.postslist = postslist;
		this.listview = listview;
	}

	/**
	 * 通知列表改变
	 */
	public void notifyList(List<Map<String, Object>> postslist) {
		// A null list is swapped for an empty one so later getItem and getView calls never index
		// into null; getCount still checks for null because the constructor stores its argument as
		// given.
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
	 * Kept in the row's tag so a recycled row skips the findViewById lookups.
	 */
	private final class ViewHolder {
		public TextView title;
		public TextView views;
		public TextView replies;
		public TextView lastposter;

		public ImageView img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.focus_img_text_list_row, null);

			holder.img = (ImageView) convertView.findViewById(R.id.focus_img);
			holder.title = (TextView) convertView.findViewById(R.id.post_title);
			holder.views = (TextView) convertView.findViewById(R.id.views);
			holder.replies = (TextView) convertView.findViewById(R.id.replies);
			holder.lastposter = (TextView) convertView.findViewById(R.id.lastposter);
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

		String views = pb.getViews();
		String replies = pb.getReplies();
		// Both counts are made visible first because a recycled row may have hidden them for an
		// earlier post. For example, views "12" with replies "" shows neither count, and views ""
		// with replies "3" shows only replies.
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
		if (Icon == null) {
			Icon = context.getResources().getDrawable(R.drawable.forum_default_icon);
		}
		// The placeholder goes in before loading so a recycled row never keeps the previous post's
		// picture.
		holder.img.setImageDrawable(Icon);
		// img
		String imgUrl = pb.getAttachmenturl();
		int imgWidth = holder.img.getWidth();
		int imgHeight = holder.img.getHeight();
		// For URL u at position 3 the row tag is "u_focus_list_3". A recycled ImageView gets the
		// new position's tag here, so a late result for its old position no longer matches it.
		String imgTag = imgUrl + "_focus_list_" + position;
		String tag = imgUrl + "_focus_list";
		holder.img.setTag(imgTag);

		Bitmap bm = asyncLoader.imageLoader(imgTag, tag, imgUrl, TorvivexBitmapFactory.CompressType.TYPE_2,
				"_focus_list_thumb", DiskCacheManager.TYPE_HEADICON, 0, 0, true,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(Object imgTag, String imageUrl, Bitmap loadedImage) {
						// Looking the view up by tag, rather than keeping holder.img, drops
						// results whose row has scrolled away or been reused.
						View view = listview.findViewWithTag(imgTag);
						if (view != null && view instanceof ImageView) {
							ImageView imageView = (ImageView) view;
							displayer.display(loadedImage, imageView);
						}
					}
				});
		// A non-null return is available at once and replaces the placeholder without waiting for
		// the listener.
		if (bm != null) {
			holder.img.setImageBitmap(bm);
		}

		return convertView;
	}

}
