/*
 * Grid adapter for sign-in mood faces. Each cell shows a placeholder, then the face image fetched
 * through the shared AsyncImageLoader, plus a selection marker. The image view is tagged with a
 * key built from the URL and position. When a load finishes, the listener looks the view up in the
 * grid by that key, so a cell rebound to a different item, which carries a different key, is not
 * drawn into.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.EmotBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 签到心情表情适配器。选中标记以位置(Integer)为tag，SignView据此切换，默认选中第0个。
 */
public class SignGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<EmotBean> mData;
	private GridView mGridView;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);

	public SignGridViewAdapter(Context context, List<EmotBean> data, GridView gridView) {
		mContext = context;
		mData = data;
		mGridView = gridView;
		// The shared loader is initialized with the context each time an adapter is constructed.
		asyncLoader.initImageLoader(context);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sign_grid_adapter_view, null);
			holder = new ViewHolder();
			holder.face = (ImageView) convertView.findViewById(R.id.sign_face);
			holder.selected = (ImageView) convertView.findViewById(R.id.sign_selected_face);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The marker's tag holds its position as an Integer, so code outside can find the marker
		// for a cell. Every bind resets visibility so that only cell 0 shows it.
		holder.selected.setTag(position);
		holder.selected.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

		// Resetting to the placeholder first clears any face a recycled cell still shows from an
		// earlier item.
		holder.face.setImageResource(R.drawable.noface);
		String imgUrl = mData.get(position).getImgUrl();
		// Null, empty and the literal "null" string skip loading entirely and leave the
		// placeholder.
		if (imgUrl != null && !"".equals(imgUrl) && !"null".equals(imgUrl)) {
			// Example: URL u at position 3 gives the key "u_sign_3".
			String viewTag = imgUrl + "_sign_" + position;
			holder.face.setTag(viewTag);
			// A non-null result is shown at once. The callbacks later show the loaded bitmap or
			// the failure face, but only if a view with the same tag is still in the grid.
			Bitmap bitmap = asyncLoader.imageLoader(viewTag, imgUrl,
					TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, true,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
							View view = mGridView.findViewWithTag(viewTag);
							if (view != null && view instanceof ImageView) {
								displayer.display(loadedImage, (ImageView) view);
							}
						}

						@Override
						public void onLoadingFailed(Object viewTag, String imageUri, FailReason failReason) {
							View view = mGridView.findViewWithTag(viewTag);
							if (view != null && view instanceof ImageView) {
								displayer.display(R.drawable.load_face_fail, (ImageView) view);
							}
						}
					});
			if (bitmap != null) {
				displayer.display(bitmap, holder.face);
			}
		}
		return convertView;
	}

	private final class ViewHolder {
		public ImageView face;
		public ImageView selected;
	}
}
