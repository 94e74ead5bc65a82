/*
 * Backs a grid of picture tiles with upload state, built from a map of AddPicItemBean entries. The
 * constructor and notifyDataSetChanged(HashMap) turn the map into a list ordered by slot position,
 * and clearData resets it to a single add tile. getView makes each tile square, shows either the
 * plain add icon or upload progress, and loads thumbnails through the shared PicSelectDisplayer,
 * matching late results to views by tag. Clicks go to the AddPicListener: add from the add tile,
 * edit a picture by its slot, or resend from the upload control.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.compat.Compat;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.PicSelectDisplayer;
import com.torvivex.client.listener.AddPicListener;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NoScrollGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInFlater = null;
	private List<AddPicItemBean> mData = new ArrayList<AddPicItemBean>();
	
	private GridView gridView = null;
	private Context mContext;
	private AddPicListener addPicListener = null;
	PicSelectDisplayer asyncLoader = PicSelectDisplayer.getInstance();
	
	/**
	 * Fills mData with one placeholder per map entry, then overwrites slots: a bean whose position
	 * is not -1 takes that slot, and a bean with -1 takes the last slot. For example, entries at
	 * positions 0, 1 and -1 give [bean0, bean1, addBean]. Each position must lie between 0 and
	 * size-1, or remove throws IndexOutOfBoundsException. If two beans share a slot, the one
	 * iterated later stays and a placeholder is left in another slot.
	 */
	public NoScrollGridViewAdapter(Context c, HashMap<String, AddPicItemBean> picsHashMap,
			GridView gridView, AddPicListener addPicListener) {
		mContext = c;
		mInFlater = LayoutInflater.from(c);
		for (int i = 0; i < picsHashMap.size(); i++) {
			AddPicItemBean addPicItemBean = new AddPicItemBean();
			mData.add(addPicItemBean);
		}
		Iterator<?> it = picsHashMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			String key = (String) entry.getKey();
			AddPicItemBean aib = picsHashMap.get(key);
			int position = aib.getPosition();
			if (-1 != position) {
				mData.remove(position);
				mData.add(position, aib);
			} else {
				mData.remove(picsHashMap.size() - 1);
				mData.add(picsHashMap.size() - 1, aib);
			}
		}
		
		
		this.gridView = gridView;
		this.addPicListener = addPicListener;
		asyncLoader.initImageLoader(c);
	}

	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	public Object getItem(int position) {
		// A position equal to the size yields a new bare Object rather than throwing; other
		// positions index mData directly.
		return position == mData.size() ? new Object() : mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 清空数据
	 */
	public void clearData() {
		// Leaves the list holding one bean with addPic false and position -1, which getView draws
		// as the add tile.
		mData.clear();
		AddPicItemBean addPicItemBean = new AddPicItemBean();
		addPicItemBean.setAddPic(false);
		addPicItemBean.setPosition(-1);
		mData.add(addPicItemBean);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Discards the old contents, rebuilds mData from the map with the same slot rules as the
	 * constructor, then redraws.
	 */
	public void notifyDataSetChanged(HashMap<String, AddPicItemBean> picsHashMap) {
		mData.clear();
		for (int i = 0; i < picsHashMap.size(); i++) {
			AddPicItemBean addPicItemBean = new AddPicItemBean();
			mData.add(addPicItemBean);
		}
		Iterator<?> it = picsHashMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			String key = (String) entry.getKey();
			AddPicItemBean aib = picsHashMap.get(key);
			int position = aib.getPosition();
			if (-1 != position) {
				mData.remove(position);
				mData.add(position, aib);
			} else {
				mData.remove(picsHashMap.size() - 1);
				mData.add(picsHashMap.size() - 1, aib);
			}
		}
		this.notifyDataSetChanged();
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("AddPicAdapter--getView=>" + position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInFlater.inflate(R.layout.add_pic_item, null);
			holder.upload_state_layout = (RelativeLayout) convertView.findViewById(R.id.upload_state_layout);
			holder.pic_layout = (RelativeLayout) convertView.findViewById(R.id.pic_layout);
			holder.pic_img = (ImageView) convertView.findViewById(R.id.pic_img);
			holder.progress_view = (TextView) convertView.findViewById(R.id.progress_view);
			holder.upload_control = (ImageButton) convertView.findViewById(R.id.upload_control);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		final AddPicItemBean picItem = mData.get(position);
		// The image is reset to the add icon first, so a recycled tile does not show its previous
		// picture while a thumbnail loads.
		holder.pic_img.setImageResource(R.drawable.add_pic_icon);
		// The tile and its upload overlay are both made square at the column width that Compat
		// computes.
		int cw = Compat.getGridViewColumnWidth(gridView, mContext, 5);

		ViewGroup.LayoutParams plp = holder.pic_layout.getLayoutParams();
		plp.height = cw;
		plp.width = cw;	
		ViewGroup.LayoutParams ulp = holder.upload_state_layout.getLayoutParams();
		ulp.height = cw;
		ulp.width = cw;	
				
		// Each status view is tagged with the picture path plus a fixed suffix, so findViewWithTag
		// can find it later.
		holder.upload_state_layout.setTag(picItem.getPicPath() + "upload_state_layout");
		holder.progress_view.setTag(picItem.getPicPath()  +"progress_view");
		holder.upload_control.setTag(picItem.getPicPath()  +"upload_control");
		// Beans with addPic false are drawn as the add tile: the upload overlay is hidden, and a
		// tap asks the listener to add a picture.
		if (!picItem.isAddPic()) {
			holder.upload_state_layout.setVisibility(View.GONE);		
			holder.pic_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addPicListener.onAddPic();
				}
			});
			

		} else {
			// Status 1 shows 100% without the control. Status 2 shows the bean's progress with the
			// resend control. Status 3 shows the progress, or 0% when none is set.
			if (picItem.getUploadStatus() == 1) {
				holder.upload_state_layout.setVisibility(View.VISIBLE);
				holder.progress_view.setVisibility(View.VISIBLE);
				holder.upload_control.setVisibility(View.GONE);
				holder.progress_view.setText("100%");
				

			} else if (picItem.getUploadStatus() == 2){
				holder.upload_state_layout.setVisibility(View.VISIBLE);
				holder.progress_view.setVisibility(View.VISIBLE);
				holder.upload_control.setVisibility(View.VISIBLE);
				holder.progress_view.setText(picItem.getProgress());
				
			} else if (picItem.getUploadStatus() == 3) {
				holder.upload_state_layout.setVisibility(View.VISIBLE);
				holder.progress_view.setVisibility(View.VISIBLE);
				holder.upload_control.setVisibility(View.GONE);
				if (picItem.getProgress() == null || "".equals(picItem.getProgress())) {
					holder.progress_view.setText("0%");
				} else {
					holder.progress_view.setText(picItem.getProgress());
				}
			}
			
			final int picW = Compat.getGridViewColumnWidth(gridView, mContext, 3);
			// The view tag includes the position, so a tile recycled for another slot gets a new
			// tag and an older load finds no view to update. The bitmap tag leaves the position
			// out.
			final String viewTag = picItem.getPicPath() + "_grid_" + position;
			holder.pic_img.setTag(viewTag);
			final String bmpTag = picItem.getPicPath() + "_grid"; 
			final Bitmap imgBitmap = asyncLoader.displayImage(viewTag, bmpTag, picItem.getPicPath(), 
					TorvivexBitmapFactory.CompressType.TYPE_3, "_thumb", 1, picW, picW,
					true, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
					// The tag is looked up in the grid when the callback runs; if no view carries
					// it any more, nothing changes.
					View v = gridView.findViewWithTag(viewTag);
					if (v != null && v instanceof ImageView) {
						ImageView iv = (ImageView) v;
						iv.setImageBitmap(loadedImage);
					}
				}
				
				@Override
				public void onLoadingFailed(Object viewTag, String imageUri, FailReason failReason) {
					View v = gridView.findViewWithTag(viewTag);
					if (v != null && v instanceof ImageView) {
						((ImageView)v).setImageResource(R.drawable.local_loading);
					}
				}
			});	
						
			// A bitmap returned directly is shown now; results delivered later arrive through the
			// listener above.
			if (imgBitmap != null) {
		    	holder.pic_img.setImageBitmap(imgBitmap);
			}
			
			// The edit click carries the bean's own stored position, not the adapter position.
			holder.pic_img.setOnClickListener(new EditPicOnClickListener(picItem.getPosition()));
			
			holder.upload_control.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addPicListener.onReSend();
				}
			});
			
		}
				
		return convertView;
	}

	private class ViewHolder {
		public RelativeLayout upload_state_layout;
		public RelativeLayout pic_layout;
		public ImageView pic_img;
		public TextView progress_view;
		public ImageButton upload_control;
	}
	
	/**
	 * Holds a slot position, so the click on each picture tile reports which picture to edit.
	 */
	private class EditPicOnClickListener implements View.OnClickListener {
		private int position;
		
		public EditPicOnClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			addPicListener.onEditPic(position);
		}
	}

}
