/*
 * Supplies images from an ImgListBean to an AdGallery as a looping strip. A non-empty list reports
 * Integer.MAX_VALUE items, and positions wrap onto the list by modulo. getView reuses rows through
 * a ViewHolder, tags each image view with the URL and position, and asks the shared
 * AsyncImageLoader for the image. A progress bar shows until the image is in place. Load callbacks
 * find their view again by tag in the gallery, so late results land only on views still showing
 * that item.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.view.AdGallery;

/**
 * @类名: PicGalleryAdapter
 * @包名: com.torvivex.client.adapter
 * @描述: 图片列表 图片画廊适配器
 * 
 */
public class PicGalleryAdapter extends BaseAdapter {
	private Context mContext;
	
	private LayoutInflater mInflater;
	private ImgListBean mData;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	private AdGallery picGallery;
	
	public PicGalleryAdapter(Context c, ImgListBean data, AdGallery picGallery) {
		mContext = c;
		mData = data;
		this.picGallery = picGallery;
		mInflater = LayoutInflater.from(mContext);
		asyncLoader.initImageLoader(c);
	}
	
	/**
	 * @描述: 	通知数据改变
	 */
	public void notifyData(ImgListBean data) {
		mData = data;
		this.notifyDataSetChanged();
	}
	
	/**
	 * @描述: 	设置数据源
	 */
	public void setData(ImgListBean data) {
		// Unlike notifyData, this does not redraw; the gallery shows the new data only after the
		// next notifyDataSetChanged.
		mData = data;
	}
	
	public int getCount() {		
		// The huge count lets the gallery keep scrolling without reaching an end; an empty list
		// gives 0, so nothing is drawn.
		return getDataSize() == 0 ? 0 : Integer.MAX_VALUE;
	}

	public Object getItem(int position) { 
		// A position equal to the size yields a new bare Object. Every other position wraps by
		// modulo: with 4 images, position 9 gives image 1.
		return position == getDataSize() ? new Object() : mData.getImgList().get(position % getDataSize());
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * @描述:获取数据长度
	 */
	public int getDataSize() {
		return mData.getImgList().size();
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder holder = null;
		if(convertView==null){
			holder= new ViewHolder();
			convertView = mInflater.inflate(R.layout.pic_show_item,null);			
			holder.imgView = (ImageView)convertView.findViewById(R.id.pic);
			holder.loadBar = (ProgressBar)convertView.findViewById(R.id.load_bar);
			// Gallery children take Gallery.LayoutParams, and MATCH_PARENT makes each image fill
			// the gallery.
			convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		PostDetailTypeBean dataBean = mData.getImgList().get(position % getDataSize());
		String imgUrl = dataBean.getMsg();
		final String viewTag = imgUrl + "_list_" + position;
		final String bmpTag = imgUrl + "_list";
		holder.imgView.setTag(viewTag);
		// The URL is also stored under the img_url_id key, next to the view tag that carries the
		// position.
		holder.imgView.setTag(R.id.img_url_id, imgUrl);
		// A null or empty URL starts no load.
		if (imgUrl != null && !"".equals(imgUrl)) {
			final ViewHolder viewHolder = holder;
			Bitmap bitmap = asyncLoader.imageLoader(viewTag, bmpTag, imgUrl, TorvivexBitmapFactory.CompressType.TYPE_1, 
					"_thumb", 0, 0, true, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(Object tag, String imageUri,
						Bitmap loadedImage) {
					ImageView iv = (ImageView) picGallery.findViewWithTag(tag);
					if(iv != null) {
						iv.setImageBitmap(loadedImage);
						// The captured holder is compared with the view found by tag, so the
						// progress bar is hidden only on the row the image landed in.
						if (viewHolder.imgView == iv) {
							viewHolder.loadBar.setVisibility(View.GONE);
						}
					}
				}
			});		
			// The progress bar is hidden when the bitmap is ready at once, or by the async callback
			// once the image has loaded.
			if (bitmap != null) {
				holder.loadBar.setVisibility(View.GONE);
				holder.imgView.setImageBitmap(bitmap);
			} else {
				holder.loadBar.setVisibility(View.VISIBLE);
			}			
		}		
		
		
		return convertView;
	}
	
	private class ViewHolder {
		public ImageView imgView;
		public ProgressBar loadBar;
	}
}
