/*
 * Pager adapter that inflates one page per PostDetailTypeBean, takes the bean's msg as the image
 * URL and loads it through the shared AsyncImageLoader. Each page's image, spinner and progress
 * views get tags derived from the URL and position, and the load callbacks find views by those
 * tags in the pager, so results for pages already removed are dropped. A bitmap returned at once
 * is shown immediately; otherwise the spinner shows until a callback hides it.
 */
package com.torvivex.client.image.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 帖子图片浏览适配器：每页一张图，显示加载进度。
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<PostDetailTypeBean> mData;
	private TorvivexViewPager mViewPager;
	private LayoutInflater mInflater;
	/**
	 * Shared loader instance; the constructor initializes it before any page is loaded.
	 */
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	public ImagePagerAdapter(Context c, List<PostDetailTypeBean> data, TorvivexViewPager vp) {
		mContext = c;
		mData = data;
		mViewPager = vp;
		mInflater = LayoutInflater.from(c);
		asyncLoader.initImageLoader(c);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public int getDataSize() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages act as their own keys, because instantiateItem returns the inflated layout itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = mInflater.inflate(R.layout.item_pager_image, container, false);
		PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
		ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
		TextView progress = (TextView) imageLayout.findViewById(R.id.progress);
		container.addView(imageLayout, 0);

		String imgUrl = mData.get(position).getMsg();
		// Position is part of the tag so the same URL on two pages gets distinct tags, for example
		// a.jpg at position 2 gives a.jpg_browse_2.
		String tag = imgUrl + "_browse_" + position;
		imageView.setTag(tag);
		spinner.setTag(tag + "_spinner");
		progress.setTag(tag + "_progress");
		// Placeholder shown until a bitmap arrives or the load fails.
		imageView.setImageResource(R.drawable.local_loading);

		// A non-null result is displayed below at once; null leaves the page waiting for the
		// listener callbacks.
		Bitmap bitmap = asyncLoader.imageLoader(tag, imgUrl + "_browse", imgUrl,
				TorvivexBitmapFactory.CompressType.TYPE_1, "_thumb", 0, 0, true,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
						// Looks the view up by tag in the pager, so a destroyed page yields null
						// and the result is ignored.
						View view = mViewPager.findViewWithTag(tag);
						if (view != null && view instanceof ImageView) {
							((ImageView) view).setImageBitmap(loadedImage);
						}
						hideLoading(tag);
					}

					@Override
					public void onLoadingFailed(Object tag, String imageUri, FailReason failReason) {
						View view = mViewPager.findViewWithTag(tag);
						if (view != null && view instanceof ImageView) {
							((ImageView) view).setImageResource(R.drawable.load_pic_fail);
						}
						hideLoading(tag);
					}

					@Override
					public void onLoadingSize(Object tag, String imageUri, long size, long done) {
						// Appends _progress to the image tag, matching the tag set on the progress
						// TextView.
						View view = mViewPager.findViewWithTag(tag + "_progress");
						if (view != null && view instanceof TextView) {
							((TextView) view).setText(done + "%");
							view.setVisibility(View.VISIBLE);
						}
					}
				});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			spinner.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
		} else {
			spinner.setVisibility(View.VISIBLE);
		}
		return imageLayout;
	}

	private void hideLoading(Object tag) {
		// These suffixes mirror the ones set in instantiateItem, so changing either side breaks
		// the lookup.
		View spinner = mViewPager.findViewWithTag(tag + "_spinner");
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
		}
		View progress = mViewPager.findViewWithTag(tag + "_progress");
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Late callbacks for this page then find no view by tag and do nothing.
		container.removeView((View) object);
	}
}
