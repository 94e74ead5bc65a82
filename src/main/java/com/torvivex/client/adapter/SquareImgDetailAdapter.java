/*
 * Flattens a list of detail items into a list view where each item takes four consecutive rows:
 * title, image, text content, and up/down vote counts. Positions map back to data by division and
 * to row kind by remainder. The four view types make the list recycle each kind only into rows of
 * the same kind. Images load through the shared AsyncImageLoader with a view tag holding the
 * adapter id and position, and the callbacks update only an image view that still carries that
 * tag.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.SquareImgDetailBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 萌图/冏图详情适配器：每条数据依次显示标题、图片、文字、顶踩四行。
 */
public class SquareImgDetailAdapter extends BaseAdapter {

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_IMG = 1;
	private static final int TYPE_CONTENT = 2;
	private static final int TYPE_SOURCE = 3;
	/**
	 * Rows per data item. getCount, getItem, getViewTypeCount and getItemViewType all use it, so
	 * adding a row kind means changing this value and adding a case in getView.
	 */
	private static final int ROWS = 4;

	private Context mContext;
	private List<SquareImgDetailBean> mData;
	private ListView mListView;
	private String mId;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);

	public SquareImgDetailAdapter(Context context, List<SquareImgDetailBean> data, ListView lv, String id) {
		mContext = context;
		mData = data;
		mListView = lv;
		mId = id;
		asyncLoader.initImageLoader(context);
	}

	public int getCount() {
		// Example: 3 items give 12 rows; a null list gives none.
		return mData == null ? 0 : mData.size() * ROWS;
	}

	public Object getItem(int position) {
		// Example: positions 4 to 7 all return the second item.
		return mData.get(position / ROWS);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ROWS;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: position 6 gives 6 % 4 = 2, the content row of the second item.
		return position % ROWS;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SquareImgDetailBean bean = mData.get(position / ROWS);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The list hands back only views of the same type, so each case can reuse convertView
		// without checking which layout it holds.
		switch (getItemViewType(position)) {
		case TYPE_TITLE:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_holder_title, null);
			}
			((TextView) convertView.findViewById(R.id.view_hold_title)).setText(textOf(bean.getTitle()));
			break;
		case TYPE_IMG:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_holder_img, null);
			}
			loadImg(bean.getImgUrl(), (ImageView) convertView.findViewById(R.id.view_hold_img), position);
			break;
		case TYPE_CONTENT:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_holder_content, null);
			}
			((TextView) convertView.findViewById(R.id.view_hold_content)).setText(textOf(bean.getContent()));
			break;
		// The default branch takes remainder 3, the vote row.
		default:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_holder_source, null);
			}
			((TextView) convertView.findViewById(R.id.favour)).setText(countOf(bean.getDigg(), R.string.favour));
			((TextView) convertView.findViewById(R.id.disfavour)).setText(countOf(bean.getBury(), R.string.disfavor));
			break;
		}
		return convertView;
	}

	private String textOf(String s) {
		// The literal string "null" is treated like a missing value and shows as empty text.
		if (s == null || "null".equals(s)) {
			return "";
		}
		return Html.fromHtml(s).toString();
	}

	// 顶踩数为空或0时显示文字
	private String countOf(String num, int textId) {
		// Example: a digg of "0" shows the favour label text instead, while "12" shows as is.
		if (num == null || "".equals(num) || "null".equals(num) || "0".equals(num)) {
			return mContext.getString(textId);
		}
		return num;
	}

	private void loadImg(String imgUrl, ImageView img, int position) {
		// The placeholder is set first so a recycled row never shows the previous item's picture
		// while loading.
		img.setImageResource(R.drawable.nopic);
		if (imgUrl == null || "".equals(imgUrl) || "null".equals(imgUrl)) {
			// A missing URL shows the failure picture at once and sets no tag.
			displayer.display(R.drawable.load_pic_fail, img);
			return;
		}
		// Example: URL u, id 9 and position 5 give "u_square_detail_9_5", so the tag differs for
		// each adapter id and row.
		String viewTag = imgUrl + "_square_detail_" + mId + "_" + position;
		img.setTag(viewTag);
		// A non-null result is drawn at once. Otherwise the listener later draws the bitmap or the
		// failure picture, only if the tagged view is still in the list.
		Bitmap bitmap = asyncLoader.imageLoader(viewTag, imgUrl + "_square_detail", imgUrl,
				TorvivexBitmapFactory.CompressType.TYPE_1, "_thumb", 0, 0, true,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
						View view = mListView.findViewWithTag(viewTag);
						if (view != null && view instanceof ImageView) {
							displayer.display(loadedImage, (ImageView) view);
						}
					}

					@Override
					public void onLoadingFailed(Object viewTag, String imageUri, FailReason failReason) {
						View view = mListView.findViewWithTag(viewTag);
						if (view != null && view instanceof ImageView) {
							displayer.display(R.drawable.load_pic_fail, (ImageView) view);
						}
					}
				});
		if (bitmap != null) {
			displayer.display(bitmap, img);
		}
	}
}
