/*
 * Adapter for a list of subscription entries. Each row shows the entry's name and icon and, when
 * the entry carries content, a preview with title, date, thumbnail and a read or unread title
 * colour. Images come through the shared AsyncImageLoader: each ImageView is tagged with a
 * per-position key, and the load callbacks find the view again in mListView by that tag. Clicking
 * the name area opens RSSListActivity; clicking the preview records a read entry through
 * ForumDBService and opens RSSDetailActivity. Both click handlers cast mContext to Activity.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.RSSDetailActivity;
import com.torvivex.client.activity3824.RSSListActivity;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.WeiXinDyItem;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信订阅适配器
 *
 */
public class WeixinDyAdapter extends BaseAdapter {
	List<WeiXinDyItem> mWxDyList = null;
	Context mContext = null;
	LayoutInflater mInflater = null;
	/**
	 * Used only to find ImageViews by tag when an asynchronous load completes.
	 */
	ListView mListView = null;
	int mImageWidth = 0;
	int mImageHeight = 0;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	private int[] defaultDrawableIds = new int[] {R.drawable.comment};
	
	public WeixinDyAdapter(Context context, List<WeiXinDyItem> list, ListView listview) {
		mContext = context;
		mWxDyList = list;
		mInflater = LayoutInflater.from(mContext);
		asyncLoader.initImageLoader(mContext);
		mListView = listview;
		// Thumbnail target of 90 by 70 density-independent pixels, converted to pixels and
		// truncated. At density 2.0 this gives 180 by 140; at 1.5 it gives 135 by 105.
		mImageWidth = (int)(90 * mContext.getResources().getDisplayMetrics().density);
		mImageHeight = (int)(70 * mContext.getResources().getDisplayMetrics().density);
	}

	/**
	 * Replaces the list reference and redraws. Null is allowed and shows no rows.
	 */
	public void setData(List<WeiXinDyItem> data) {
		mWxDyList = data;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return mWxDyList == null ? 0 : mWxDyList.size();
	}

	public Object getItem(int position) {
		return mWxDyList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.plaza_dy_item_layout, null);
			holder.listLayout = convertView.findViewById(R.id.list_type_layout);
			holder.listIcon = (ImageView) convertView.findViewById(R.id.list_type_icon);
			holder.listName = (TextView) convertView.findViewById(R.id.list_type_name);			
			holder.listBtn = (ImageView) convertView.findViewById(R.id.list_type_btn);			
			holder.contentLayout = convertView.findViewById(R.id.list_content_layout);
			holder.contentTitle = (TextView) convertView.findViewById(R.id.list_content_title);
			holder.contentIcon = (ImageView) convertView.findViewById(R.id.list_content_icon);
			holder.contentDate = (TextView) convertView.findViewById(R.id.list_content_date);		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WeiXinDyItem bean = mWxDyList.get(position);
		holder.listLayout.setOnClickListener(new ListTypeListener(bean.getId(), bean.getName(), bean.getSourceurl(), bean.getMark()));
		holder.listName.setText(bean.getName());
		// The default icon is set first because a recycled row could still show a previous entry's
		// image until the new load finishes.
		holder.listIcon.setImageResource(R.drawable.forum_default_icon);
		String imageUrl = bean.getImageUrl();
		if(imageUrl != null && imageUrl.length() > 0){
			// The key appends '_' and the position, so two rows with the same URL get different
			// tags and each callback finds its own view. For example, URL 'x' at position 3
			// becomes 'x_3'.
			String ImageUrl = imageUrl + "_" + position;
			holder.listIcon.setTag(ImageUrl);
			// Passes both the tagged key and the raw URL. A non-null return is shown at once;
			// otherwise the listener sets the bitmap later, but only if a view with that tag is
			// still in the list.
			Bitmap bitmap = asyncLoader.imageLoader(ImageUrl, imageUrl, TorvivexBitmapFactory.CompressType.TYPE_0, null,0, 0, true, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(Object object, String imageUri, Bitmap loadedImage) {	
					ImageView imageview = (ImageView) mListView.findViewWithTag(object);
					if(imageview != null) {
						imageview.setImageBitmap(loadedImage);
					}
				}
			});
			if(bitmap != null)
				holder.listIcon.setImageBitmap(bitmap);
		}
		
		
		WeiXinDyItem.ContentBean beanContent = bean.getContent();
		// Entries without content hide the preview. Visibility is set in both branches because the
		// row may be recycled.
		if(beanContent == null) {
			holder.contentLayout.setVisibility(View.GONE);
		} else {
			holder.contentLayout.setVisibility(View.VISIBLE);
			if(beanContent.getIsRead()) {
				holder.contentTitle.setTextColor(mContext.getResources().getColor(R.color.post_title_click));
			} else {
				holder.contentTitle.setTextColor(mContext.getResources().getColor(R.color.post_title_word));
			}
			// The listener holds the ContentBean itself, so the click reads the bean's read flag
			// at click time.
			holder.contentLayout.setOnClickListener(new WxdyInfoListener(beanContent, bean.getMark()));
			holder.contentTitle.setText(beanContent.getTitle());
			holder.contentDate.setText(beanContent.getPublishtime());
			holder.contentIcon.setImageResource(R.drawable.noface);
			String contentimgUrl = beanContent.getImgUrl();
			if(contentimgUrl != null && contentimgUrl.length() > 0){
				String ImageUrl = contentimgUrl + "_" + position;
				holder.contentIcon.setTag(ImageUrl);
				// Asks for the thumbnail at mImageWidth by mImageHeight with TYPE_3 and the
				// '_wxdy' argument, whereas the row icon passes 0 by 0 with TYPE_0 and null.
				Bitmap bitmap = asyncLoader.imageLoader(ImageUrl, contentimgUrl, TorvivexBitmapFactory.CompressType.TYPE_3, "_wxdy",mImageWidth, mImageHeight, true, new SimpleImageLoadingListener() {
					public void onLoadingComplete(Object object, String imageUri, Bitmap loadedImage) {	
						ImageView imageview = (ImageView) mListView.findViewWithTag(object);
						if(imageview != null) {
							imageview.setImageBitmap(loadedImage);
						}
					}

					// On failure the photo placeholder replaces the noface image, the same result
					// as when there is no image URL.
					public void onLoadingFailed(Object object,String imageUri,FailReason failReason){
							ImageView imageview = (ImageView) mListView.findViewWithTag(object);
							if(imageview != null){
								imageview.setImageResource(R.drawable.ic_community_center_photo);
							}
					}
				});
				if(bitmap != null)
					holder.contentIcon.setImageBitmap(bitmap);

			}else{
				holder.contentIcon.setImageResource(R.drawable.ic_community_center_photo);
			}
		}
		
		return convertView;
	}
	
	class ListTypeListener implements View.OnClickListener {
		String mId = "";
		String mTitle = "";
		String mSourceUrl = "";
		String mMark = "";
		
		public ListTypeListener(String id, String title, String sourceUrl, String mark) {
			mId = id;
			mTitle = title;
			mSourceUrl = sourceUrl;
			mMark = mark;
		}
		
		/**
		 * Passes the entry's id, name, source URL and mark. The slide-in animation that follows
		 * requires mContext to be an Activity.
		 */
		public void onClick(View v) {
			
			Intent i = new Intent(mContext, RSSListActivity.class);
			i.putExtra("id", mId);
			i.putExtra("title", mTitle);
			i.putExtra("referer", mSourceUrl);
			i.putExtra("mark", mMark);
			mContext.startActivity(i);
			((Activity)mContext).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
		}
	}
	
	class WxdyInfoListener implements View.OnClickListener {
		
		WeiXinDyItem.ContentBean content;
		String mark;
		
		public WxdyInfoListener(WeiXinDyItem.ContentBean beanContent, String mark) {
			this.content = beanContent;
			this.mark = mark;
		}

		public void onClick(View v) {
			// v is the preview layout, so the title is found inside it and recoloured at once,
			// without waiting for a rebind.
			boolean isRead = content.getIsRead();
			
			TextView txView = (TextView)v.findViewById(R.id.list_content_title);
			if(!(isRead)) {
				txView.setTextColor(mContext.getResources().getColor(R.color.post_title_click));
			}
			
			// Stores a record whose cid is mark + content id (mark 'a' and id '12' give 'a12'),
			// with empty JSON, the current time in milliseconds and type 'read_wxdingyue'.
			CacheBean cBean = new CacheBean();
			cBean.setCid(mark+""+content.getId());
			cBean.setJsonData("");
			cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
			cBean.setType("read_wxdingyue");
			ForumDBService.insertData(mContext, cBean);
			
			// The detail screen receives a one-element id list with start index 0, plus the title
			// and mark.
			ArrayList<String> idsList = new ArrayList<String>();
			idsList.add(content.getId());
			Intent i = new Intent(mContext, RSSDetailActivity.class);
			i.putExtra("id", 0);
			i.putExtra("title", content.getTitle());
			i.putStringArrayListExtra("idsList", idsList);
			i.putExtra("mark", mark);
			mContext.startActivity(i);
			((Activity)mContext).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);

		}
	}
	
	class ViewHolder {
		View listLayout;
		ImageView listIcon;
		TextView listName;
		ImageView listBtn;
		View contentLayout;
		TextView contentTitle;
		ImageView contentIcon;
		TextView contentDate;
	}
}
