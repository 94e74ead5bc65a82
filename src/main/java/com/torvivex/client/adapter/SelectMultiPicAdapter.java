/*
 * Builds a picture grid whose last cell is an "add picture" button and whose other cells show a
 * fixed image. The count is the number of paths plus one, or 5 when no list was given. Each cell
 * is a new 80 by 80 pixel ImageView, so views are never recycled. The add cell uses whatever
 * listener addPicListener set before the grid drew it. The constructor clears item clicks on the
 * grid and shows a toast with the position on a long press.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvivex.client.activity3824.R;

import java.util.List;

public class SelectMultiPicAdapter extends BaseAdapter {
	Context mContext = null;
	List<String> mPicsPath = null;
	GridView mGridView = null;
	View.OnClickListener mListener = null;

	public SelectMultiPicAdapter(Context c, List<String> picsPath, GridView gv) {
		mContext = c;
		mPicsPath = picsPath;
		mGridView = gv;
		mGridView.setOnItemClickListener(null);
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
		        Toast.makeText(mContext, "long click position : " + position, Toast.LENGTH_SHORT).show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
       });
	}

	@Override
	public int getCount() {
		return mPicsPath == null ? 5 : mPicsPath.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return getCount() > 1 ? mPicsPath.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must be called before the grid draws its last cell, because getView reads mListener when it
	 * builds that cell.
	 */
	public void addPicListener(View.OnClickListener listener) {
		mListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so each call allocates a fresh ImageView.
		ImageView pic = new ImageView(mContext);
		pic.setLayoutParams(new AbsListView.LayoutParams(80, 80));
		// 最后一项为添加图片按钮
		if (position == getCount() - 1) {
			pic.setImageResource(R.drawable.add_pic_icon);
			pic.setBackgroundResource(R.drawable.pulldown_list_menu_selector);
			pic.setOnClickListener(mListener);

		} else {
			pic.setImageResource(R.drawable.add_pic);

		}
		return pic;

	}

}
