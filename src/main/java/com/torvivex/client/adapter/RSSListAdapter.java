/*
 * Shows RSS entries as rows of title, publish time and an optional thumbnail. Thumbnails are
 * requested from the shared AsyncImageLoader at the size read from the rss_list_img_w and
 * rss_list_img_h dimensions. A bitmap returned at once is set directly. One delivered later is
 * faded in by the FadeInBitmapDisplayer on whatever ImageView the list view still holds under the
 * request's tag.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.RSSListBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 说明： RSS列表适配器
 * 带缩略图显示
 */
public class RSSListAdapter extends BaseAdapter {
	
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);

	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	
	private ListView lv;
	private List<RSSListBean> rssList;
	private Context context;

	private int w = 70;
	private int h = 60;
	
	public RSSListAdapter(Context context, List<RSSListBean> rssList, ListView lv) {
		this.context = context;
		this.rssList = rssList;
		this.lv = lv;
		
		asyncLoader.initImageLoader(context);
		
		// Pixel sizes from resources replace the 70 and 60 defaults before any row is bound.
		w = context.getResources().getDimensionPixelOffset(R.dimen.rss_list_img_w);
		h = context.getResources().getDimensionPixelOffset(R.dimen.rss_list_img_h);
	}
	
	
	/**
	 * Replaces the entry list; a null list makes getCount return 0.
	 */
	public void notifyList(List<RSSListBean> rssList){
		this.rssList = rssList;
		if(rssList!= null)
		 notifyDataSetChanged();
	}

	public int getCount() {
		return this.rssList == null ? 0 : this.rssList.size();
	}

	public RSSListBean getItem(int position) {
		return this.rssList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public List<RSSListBean> getData(){
		return rssList;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
        ViewHolder holder = null;
        if (convertView == null) {
			holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.rss_list_item,null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.img = (ImageView) convertView.findViewById(R.id.img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        RSSListBean rss = this.rssList.get(position);
		
		boolean isRead = rss.getIsRead();
		// Read entries use the clicked title color, others the normal one.
		if (isRead) {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.post_title_click));
		} else {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.post_title_word));
		}
		
		holder.title.setText(rss.getTitle());
		holder.date.setText(rss.getPublishtime());
		
		String imgUrl = rss.getImgurl();
		// The literal string "null" is treated like an empty URL and hides the thumbnail.
		if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
			
			holder.img.setVisibility(View.VISIBLE);
			
			// The view tag carries the position, e.g. "t.png" at 4 gives "t.png_rss_list_4", so a
			// recycled row no longer matches a late callback. The bitmap key leaves the position
			// out, so rows with the same URL pass the same key.
			final String viewTag = imgUrl + "_rss_list_" + position;
			String bmpTag = imgUrl + "_rss_list";
			holder.img.setTag(viewTag);
			// The raw URL is also kept under the img_url_id key, separate from the default tag
			// used for lookups.
			holder.img.setTag(R.id.img_url_id,imgUrl);

			Bitmap bitmap = asyncLoader.imageLoader(viewTag, bmpTag, imgUrl,
					TorvivexBitmapFactory.CompressType.TYPE_3,"_rss_thumb", w, h, true,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(Object viewTag,
								String imageUri, Bitmap loadedImage) {
							
							View pic = lv
							.findViewWithTag(viewTag);
							
							if(pic == null)
								return;
							
							// Another view carrying the same tag is ignored; only an ImageView
							// gets the bitmap.
							if (!(pic instanceof ImageView)){
								
								return;
							}

							ImageView img = (ImageView)pic;
							
							displayer.display(
									loadedImage, img);

						}
					});

			if (bitmap != null) {
				holder.img.setImageBitmap(bitmap);
			} else {
				// Cleared when nothing is ready, so a recycled row does not show the previous
				// entry's thumbnail until the callback fades the new one in.
				holder.img.setImageDrawable(null);
			}
			
		} else {
			holder.img.setVisibility(View.GONE);
		}

		return convertView;
	}

	private final class ViewHolder {
		public TextView title;
		public TextView date;
		public ImageView img;
	}

}
