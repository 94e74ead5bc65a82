/*
 * Pages through pictures picked for editing. setData rebuilds a list from a map of picture beans,
 * placing each bean at the index it carries and a bean with position -1 in the last slot, which
 * the count leaves out. instantiateItem inflates a page, tags its views from the picture path and
 * index, and loads the picture through PicSelectDisplayer, drawing it later by tag lookup when no
 * bitmap is returned at once. Because getItemPosition returns POSITION_NONE, each notify makes the
 * ViewPager rebuild its pages. One notifyDataSetChanged overload reloads from the map; the other
 * clears one picture's cache and draws a new bitmap in place.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.browse.PhotoView;
import com.torvivex.client.image.loader.PicSelectDisplayer;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.manager.FileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditImagePagerAdapter extends PagerAdapter {

	private Context mContext;

	private List<AddPicItemBean> mData = new ArrayList<AddPicItemBean>();
	private ViewPager mViewPager;
	private LayoutInflater mInflater;
	private PicSelectDisplayer asyncLoader = PicSelectDisplayer.getInstance();

	public EditImagePagerAdapter(Context c, HashMap<String, AddPicItemBean> picsHashMap, ViewPager vp) {
		mContext = c;
		setData(picsHashMap);
		mInflater = LayoutInflater.from(mContext);
		mViewPager = vp;
		asyncLoader.initImageLoader(mContext);
	}

	@Override
	public int getCount() {
		// For example, a map of 3 beans gives 2 pages.
		return mData.size() - 1;// 多的1为添加图片按钮。
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	// 获取数据
	public List<AddPicItemBean> getData() {
		return mData;
	}

	public int getDataSize() {
		return mData.size() - 1;// 多的1为添加图片按钮。
	}

	// 数据更新
	private void setData(HashMap<String, AddPicItemBean> picsHashMap) {
		mData.clear();
		// The list is first filled with empty beans, so the indexed remove and add below have a
		// slot at every index from 0 to size minus 1.
		for (int i = 0; i < picsHashMap.size(); i++) {
			AddPicItemBean addPicItemBean = new AddPicItemBean();
			mData.add(addPicItemBean);
		}

		Set<?> set = picsHashMap.entrySet();

		Iterator<?> iterator = set.iterator();

		while (iterator.hasNext()) {

			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();

			String key = (String) entry.getKey();

			AddPicItemBean addPicItemBean = picsHashMap.get(key);

			// A bean's position must be below the map size, or remove throws. When two beans share
			// a position, the one the HashMap iterates last stays.
			int position = addPicItemBean.getPosition();
			if (-1 != position) {
				mData.remove(position);
				mData.add(position, addPicItemBean);
			} else {
				// The -1 bean takes the last slot: with 3 beans, the beans at 0 and 1 fill those
				// slots and this bean takes slot 2.
				mData.remove(picsHashMap.size() - 1);
				mData.add(picsHashMap.size() - 1, addPicItemBean);
			}
		}

	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = mInflater.inflate(R.layout.item_pager_image, view, false);
		final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
		final TextView progress = (TextView) imageLayout.findViewById(R.id.progress);
		try {
			view.addView(imageLayout, 0);
		} catch (Exception e) {
		}

		// 就是最后一张添加图片的按钮，所以不返回View
		if (position == mData.size() - 1) {
			imageLayout = null;
		} else {
			AddPicItemBean picItem = mData.get(position);

			imageView.setImageResource(R.drawable.local_loading);
			// The tag and memory key must match the strings built in notifyDataSetChanged(int,
			// Bitmap); otherwise the new bitmap finds no view and its cache entry is not cleared.
			String tag = picItem.getPicPath() + "_eidt_pic_pager_" + position;
			String memoryCache_Key = picItem.getPicPath() + "_edit_pic_pager_";
			imageView.setTag(tag);
			spinner.setTag(tag + "_spinner");
			progress.setTag(tag + "_progress");

			// The thumbnail name is the path's hashCode plus _upload_thumb under the app's
			// /pic/image folder. The bean is the same object held in the caller's map, so setting
			// the path here also changes the map's entry.
			String fName = String.valueOf(picItem.getPicPath().hashCode());
			String thumbPath = FileManager.getTorvivexSDFilePath("/pic/image", fName);
			String baseSize = "_upload_thumb";
			thumbPath += baseSize;
			picItem.setThumbPath(thumbPath);

			// 正常解析图片
			final Bitmap imgBitmap = asyncLoader.displayImage(tag, memoryCache_Key, picItem.getPicPath(), TorvivexBitmapFactory.CompressType.TYPE_1, "_upload_thumb", 1, 0, 0, true, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
					// Only a view that still carries this tag gets the image; a page destroyed in
					// the meantime is not found.
					View view = mViewPager.findViewWithTag(tag);
					if (null != view && view instanceof ImageView) {
						ImageView iv = (ImageView) view;
						iv.setImageBitmap(loadedImage);
					}
				}

				@Override
				public void onLoadingFailed(Object tag, String imageUri, FailReason failReason) {
					View view = mViewPager.findViewWithTag(tag);
					if (null != view && view instanceof ImageView) {
						ImageView iv = (ImageView) view;
						// On failure, the loading placeholder is shown again.
						iv.setImageResource(R.drawable.local_loading);
					}
				}
			});

			if (null != imgBitmap) {
				imageView.setImageBitmap(imgBitmap);
			}
		}
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public void notifyDataSetChanged(HashMap<String, AddPicItemBean> picsHashMap) {
		setData(picsHashMap);
		notifyDataSetChanged();
	}

	public boolean notifyDataSetChanged(int rotaPos, Bitmap rotaBmap) {
		// rotaPos must be a valid index into the list.
		String picPath = mData.get(rotaPos).getPicPath();
		String memoryCache_Key = picPath + "_edit_pic_pager_";
		String tag = picPath + "_eidt_pic_pager_" + rotaPos;
		// 清除关联缓存
		asyncLoader.removeSoftCache(memoryCache_Key);

		final View view = mViewPager.findViewWithTag(tag);
		if (null != view && view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.setImageBitmap(rotaBmap);
		}

		notifyDataSetChanged();
		return false;
	}
}
