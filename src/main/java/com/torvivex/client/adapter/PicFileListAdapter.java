/*
 * Lists picture folders, and each row shows the folder name with its picture count and a thumbnail
 * of the folder's first picture. getView reuses rows through a ViewHolder in the row's tag and
 * asks the shared PicSelectDisplayer for the thumbnail. A bitmap returned at once is shown
 * directly, and later results are routed back by tag through the ListView. Bitmaps and the
 * fallback drawable are all shown through one FadeInBitmapDisplayer.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.PicFileDetailBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.PicSelectDisplayer;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 
 * @类名: PicFileListAdapter
 * @包名: com.torvivex.client.adapter
 * @描述: 本地图片列表适配器
 * 
 */
public class PicFileListAdapter extends BaseAdapter {

	private Context context;
	private List<PicFileDetailBean> filelist;
	private PicSelectDisplayer asyncLoader = PicSelectDisplayer.getInstance();
	private ListView listView;
	/**
	 * Shared by every row and by the load callbacks, so thumbnails and the fallback drawable all
	 * appear with the same fade-in.
	 */
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(50);

	/**
	 * 
	 * @param context
	 * @param filelist
	 *            列表数据
	 * @param listview
	 *            列表控件
	 */
	public PicFileListAdapter(Context context, ListView listview,
			List<PicFileDetailBean> filelist) {
		this.context = context;
		this.filelist = filelist;
		this.listView = listview;
	}

	@Override
	public int getCount() {
		return filelist.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return filelist.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pic_file_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.pic_file_img);
			holder.detail = (TextView) convertView.findViewById(R.id.pic_file_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PicFileDetailBean picFileDetailBean = filelist.get(position);
		// Shows the name followed by the count in parentheses; for example, a folder Camera with
		// 12 pictures reads Camera(12).
		holder.detail.setText(picFileDetailBean.getFileName() + "(" + picFileDetailBean.getCounts()+")");
		final String fisrPicPath = picFileDetailBean.getFirstPicPath();
		// Adding the position to the view tag gives a recycled row a fresh tag, so a load started
		// for its old position no longer finds it.
		final String viewTag = fisrPicPath + "_pic_file_list_" + position;
		holder.img.setTag(viewTag);
		final String bmpTag = fisrPicPath + "_pic_file_list";			
		
		// The thumbnail size is the image view's declared layout width, used for both width and
		// height.
		int picW = holder.img.getLayoutParams().width;
		
		Bitmap imgBitmap = asyncLoader.displayImage(viewTag, bmpTag, fisrPicPath, 
				TorvivexBitmapFactory.CompressType.TYPE_3, "_thumb", 
				1, picW, picW, true, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
				// The view is found by tag when the callback runs; a row scrolled away or reused
				// for another folder is left alone.
				View v = listView.findViewWithTag(viewTag);
				if (v != null && v instanceof ImageView) {
					ImageView iv = (ImageView) v;
					displayer.display(loadedImage, iv);
				}
			}

			@Override
			public void onLoadingFailed(Object viewTag, String imageUri, FailReason failReason) {
				// On failure, the row that still carries the tag shows local_loading with the same
				// fade-in.
				View v = listView.findViewWithTag(viewTag);
				if (v != null && v instanceof ImageView) {
					ImageView iv = (ImageView) v;
					displayer.display(R.drawable.local_loading, iv);
				}
			}
		});
		if (imgBitmap != null) {
			displayer.display(imgBitmap, holder.img);
		}
		
				
		return convertView;
	}

	private final class ViewHolder {
		public ImageView img; // 缩略图
		public TextView detail; // 图片详情
	}

}
