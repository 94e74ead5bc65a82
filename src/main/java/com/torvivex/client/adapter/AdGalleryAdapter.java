/*
 * Feeds a Gallery of ad images that appears endless: it reports a count of Integer.MAX_VALUE and
 * maps each position onto the ad list by modulo. getView sizes each ImageView to the screen width
 * times the height ratio, shows a placeholder, and asks AsyncImageLoader for the picture. A
 * returned bitmap is drawn at once; otherwise the picture is drawn later by finding the view
 * through its tag. setTimer runs a TTask every 5 seconds after a 5 second start delay, timerCancle
 * stops it, and myGc drops the two cached placeholders.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.task.TTask;
import com.torvivex.client.util.Tm;

import java.util.List;
import java.util.TimerTask;

public class AdGalleryAdapter extends BaseAdapter {

	private Context mContext;
	private List<AdBean> mData;
	private Gallery mGallery;
	private Tm tm = null;
	private TimerTask task = null;
	/**
	 * Height divided by width; getView also uses it to choose the placeholder.
	 */
	private float ratio = 1f;// 长宽比，5：3的时候比例是0.6f；

	private Drawable ad_53 = null;
	private Drawable ad_61 = null;
	// 每隔5秒刷新一次
	private static final long delay = 5000;
	private static final long period = 5000;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	public AdGalleryAdapter(Context c, List<AdBean> list, Gallery gallery, float h_ratio_w) {
		mContext = c;
		mData = list;
		mGallery = gallery;
		ratio = h_ratio_w;
		asyncLoader.initImageLoader(c);
	}

	// 启动定时器
	public void setTimer(Handler handler) {
		// Any earlier timer is stopped first, so repeated calls never leave two tasks running.
		timerCancle();
		tm = new Tm();
		task = new TTask(mContext, handler, mGallery, tm, delay, period);
		tm.schedule(task, delay, period);
	}

	// 关闭定时器
	public void timerCancle() {
		if (null != tm && null != tm.getTimer()) {
			tm.getTimer().cancel();
		}
		if (null != task) {
			task.cancel();
		}
		tm = null;
		task = null;
	}

	// 通知数据更新
	public void notifyData(List<AdBean> list) {
		mData = list;
		notifyDataSetChanged();
	}

	/**
	 * Unlike notifyData, this does not notify the Gallery; the caller must do that for the change
	 * to show.
	 */
	public void setData(List<AdBean> list) {
		mData = list;
	}

	// 为了循环到首尾轮播
	@Override
	public int getCount() {
		// A huge count lets the Gallery keep scrolling; positions wrap onto the data with modulo
		// in getItem. An empty list gives no items.
		return getDataSize() == 0 ? 0 : Integer.MAX_VALUE;
	}

	public int getDataSize() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions are reduced modulo the data size; an empty list gives null.
		return getDataSize() == 0 ? null : mData.get(position % getDataSize());
	}

	@Override
	public long getItemId(int position) {
		// This is the raw position, not the data index, so two positions showing the same ad get
		// different ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdBean bean = (AdBean) getItem(position);
		if (null == bean)
			return null;
		ViewHolder hold = null;
		if (null == convertView) {
			convertView = new ImageView(mContext);
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			int w = metrics.widthPixels;
			// For example, a 1080 pixel wide screen with a ratio of 0.6 gives items 648 pixels
			// high.
			int h = (int) (w * ratio);
			hold = new ViewHolder();
			hold.view = (ImageView) convertView;
			convertView.setTag(hold);
			hold.view.setScaleType(ScaleType.CENTER_CROP);
			hold.view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, h));
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		ImageView imageView = hold.view;
		final String imgUrl = bean.getImgUrl();
		// The tag includes the position, so the callback can tell apart two views showing the same
		// ad. The memory key leaves the position out, so those views share one cached bitmap.
		final String tag = bean.getImgUrl() + "_list_" + position;
		final String memoryCache_Key = bean.getImgUrl() + "_list";
		imageView.setTag(tag);
		// This is an exact float match: only a ratio of exactly 0.6f picks the 5:3 placeholder,
		// and any other ratio gets ad61.
		if (ratio == 0.6f) {
			// 设置默认占位图

			if (null == ad_53) {
				ad_53 = mContext.getResources().getDrawable(R.drawable.ad_53);
			}

			imageView.setImageDrawable(ad_53);
		} else {
			if (null == ad_61) {
				ad_61 = mContext.getResources().getDrawable(R.drawable.ad61);
			}

			imageView.setImageDrawable(ad_61);
		}
		if (null != imgUrl && !"".equals(imgUrl)) {
			final Bitmap bitmap = asyncLoader.imageLoader(tag, memoryCache_Key, imgUrl, TorvivexBitmapFactory.CompressType.TYPE_1, "_thumb", 0, 0, true, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(Object view_url, String imageUri, Bitmap loadedImage) {
					// Recycled views carry a new tag, so a late image for an old position finds no
					// view and is dropped.
					View view = mGallery.findViewWithTag(view_url);
					if (null != view && view instanceof ImageView) {
						ImageView iv = (ImageView) view;
						if (null != iv)
							iv.setImageBitmap(loadedImage);
					}
				}
			});
			if (null != bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		}

		return convertView;
	}

	/**
	 * Releases the placeholder drawables; getView loads them again if it runs afterwards.
	 */
	public void myGc() {
		if (null != ad_53) {
			ad_53.setCallback(null);
			ad_53 = null;
		}
		if (null != ad_61) {
			ad_61.setCallback(null);
			ad_61 = null;
		}
	}

	private class ViewHolder {
		ImageView view;
	}

}
