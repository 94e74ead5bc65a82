/*
 * Shows plaza items as list rows with a title, address, view count and an optional preview picture
 * loaded through the shared AsyncImageLoader. setData supplies the items and an optional list of
 * points. When points are given, rows follow the points' order, each point's id indexes the item
 * list, and its radius is shown as a distance in the date field; when they are absent, rows follow
 * the item list. The preview height is fixed at construction, and the loader callbacks find the
 * preview again through the list view given to the constructor.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.PlazaItemBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.location.MDBYPoint;

import java.util.ArrayList;
import java.util.List;

public class PlazaListAdapter extends BaseAdapter {

	List<PlazaItemBean> mPlazaItemList = new ArrayList<PlazaItemBean>();

	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	Context mContext = null;
	LayoutInflater mInflater = null;

	int mPrevPicHeight = 0;
	LinearLayout.LayoutParams mParams = null;
	
	private ListView mListView = null;

	// 按距离排列时的点列表，id 为 mPlazaItemList 中的下标
	private List<MDBYPoint> mAboutList = null;

	public PlazaListAdapter(Context context,ListView listView) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// A quarter of the display height in pixels, e.g. 1920 gives 480; one LayoutParams with
		// this height and full width is shared by every preview image.
		mPrevPicHeight = mContext.getResources().getDisplayMetrics().heightPixels / 4;
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mPrevPicHeight);
		asyncLoader.initImageLoader(mContext);
		mListView = listView;
	}

	/**
	 * A null data list is ignored and leaves both lists unchanged; a null aboutList with non-null
	 * data switches back to position order.
	 */
	public void setData(List<PlazaItemBean> data, List<MDBYPoint> aboutList) {
		if (data != null) {
			mPlazaItemList = data;
			mAboutList = aboutList;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// In distance mode the row count comes from the points, which may differ from the number
		// of items.
		return mAboutList != null ? mAboutList.size() : mPlazaItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPlazaItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public List<PlazaItemBean> getData() {
		return mPlazaItemList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChildHolder holder = null;

		if (convertView == null) {
			holder = new ChildHolder();
			convertView = mInflater.inflate(R.layout.deals_child_list_item, null);
			holder.prevPic = (ImageView) convertView.findViewById(R.id.deals_child_list_item_image_prev);
			holder.prevPic.setLayoutParams(mParams);
			holder.title = (TextView) convertView
					.findViewById(R.id.deals_child_list_item_title);
			holder.location = (TextView) convertView
					.findViewById(R.id.deals_child_list_item_location);
			holder.date = (TextView) convertView
					.findViewById(R.id.deals_child_list_item_date);
			holder.date.setVisibility(View.GONE);
			holder.views = (TextView) convertView
					.findViewById(R.id.deals_child_list_item_looked);;
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		
		// Hidden on each bind because a recycled row may still show a distance from distance mode;
		// distance mode makes it visible again below.
		holder.date.setVisibility(View.GONE);
		
		PlazaItemBean data =  null;

		if (mAboutList != null) {

			MDBYPoint bean = mAboutList.get(position);

			// The point's id is an index into mPlazaItemList, so it must be in range for the
			// current data.
			data = mPlazaItemList.get(bean
					.getId());

			int l = bean.getRadius();
			String jl = "";
			// Integer.MAX_VALUE marks an unknown distance and shows the unknown label.
			if (l == Integer.MAX_VALUE) {
				jl = "未知";
			}
			else if(l > 1000){
				// Above 1000 metres the value is cut to whole kilometres by integer division, e.g.
				// 2345 → 234 → 2, giving "2km". 1000 itself and smaller values show in metres,
				// e.g. "1000m".
				l = l / 10;
				jl = l/100 + "km";
			}
			else {
				jl =  l + "m";
			}
			holder.date.setText(jl);
			holder.date.setVisibility(View.VISIBLE);
		} else {
			data = mPlazaItemList.get(position);
		}
		

		mPlazaItemList.get(position);
		boolean isRead = data.getIsRead();
		
		if (isRead) {
			holder.title.setTextColor(mContext.getResources().getColor(
					R.color.post_title_click));
		}
		else
		{
			holder.title.setTextColor(mContext.getResources().getColor(
					R.color.post_title_word));
		}
		
		holder.title.setText(data.getTitle());
		// An empty or null address hides the location line, so no blank line remains.
		if (data.getAddr() != null && data.getAddr().length() != 0) {
			holder.location.setText(data.getAddr());
			holder.location.setVisibility(View.VISIBLE);
		} else {
			holder.location.setVisibility(View.GONE);
		}
		holder.views.setText(data.getViews());

		String hasImage = data.getImage();
		// Only the flag "1" shows a preview. It starts with the ad61 placeholder, which stays when
		// the URL is empty.
		if ("1".equals(hasImage)) {
			holder.prevPic.setVisibility(View.VISIBLE);
			holder.prevPic.setImageResource(R.drawable.ad61);

			String imageUrl = data.getImageUrl();

			if (imageUrl != null && imageUrl.length() > 0) {

				// The tag is the URL plus the position, e.g. "p.jpg" at position 3 gives "p.jpg3".
				// A reused row gets a new tag, so callbacks for its old request find no view.
				final String viewTag = imageUrl + position;

				holder.prevPic.setTag(viewTag);

				Bitmap bitmap = asyncLoader.imageLoader(viewTag, imageUrl,
						TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, true,
						new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(Object viewTag,
												  String imageUri, Bitmap loadedImage) {
						ImageView iv = (ImageView) mListView
								.findViewWithTag(viewTag);
						if (iv != null) {
							iv.setImageBitmap(loadedImage);
						}
					}

					// On failure, the tagged preview, if still in the list, shows the
					// load_pic_fail picture in place of the placeholder.
					@Override
					public void onLoadingFailed(Object viewTag, String imageUri,
												FailReason failReason) {
						ImageView iv = (ImageView) mListView
								.findViewWithTag(viewTag);
						if (iv != null) {
							iv.setImageResource(R.drawable.load_pic_fail);
						}
					}
				});

				// A bitmap returned at once is shown immediately; otherwise the placeholder stays
				// until a callback runs.
				if (bitmap != null) {
					holder.prevPic.setImageBitmap(bitmap);
				}

			}
		}
		else
		{
			holder.prevPic.setVisibility(View.GONE);
		}
		
		

		return convertView;
	}

	class ChildHolder {
		ImageView prevPic;
		TextView title;
		TextView views;
		TextView location;
		TextView date;
	}

}
