/*
 * Shows an expandable list whose group rows are bound by SimpleExpandableListAdapter from the
 * group maps, and whose child rows use the deals_list_item layout, with an icon loaded by URL
 * through the shared AsyncImageLoader. Each child bind attaches a click listener that reads the
 * child map's "id" and "name", starts DealsListActivity with them, and then plays a slide
 * transition on the Activity that is the context. The image callback finds its icon again through
 * the list view passed to the second constructor.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.torvivex.client.activity3824.DealsListActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlazaDealsAdapter extends SimpleExpandableListAdapter {

	/**
	 * Shared loader instance; each constructor calls initImageLoader with the context before any
	 * row is bound.
	 */
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	Context mContext = null;
	LayoutInflater mInflater = null;

	private List<Map<String, String>> groups = null;
	private List<List<Map<String, String>>> childs = null;

	private ListView mListView = null;

	public PlazaDealsAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
			int collapsedGroupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, int lastChildLayout, String[] childFrom,
			int[] childTo) {
		super(context, groupData, expandedGroupLayout, collapsedGroupLayout,
				groupFrom, groupTo, childData, childLayout, lastChildLayout,
				childFrom, childTo);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		asyncLoader.initImageLoader(context);

		// Unchecked casts: child maps are read later as String-to-String, so the "image", "id" and
		// "name" values must be strings. The lists are kept as given, so later changes to them
		// show up here.
		this.groups = (List<Map<String, String>>) groupData;
		this.childs = (List<List<Map<String, String>>>) childData;

	}

	public PlazaDealsAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo, ListView listView) {
		super(context, groupData, groupLayout,
				groupFrom, groupTo, childData, childLayout,
				childFrom, childTo);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		asyncLoader.initImageLoader(context);

		this.groups = (List<Map<String, String>>) groupData;
		this.childs = (List<List<Map<String, String>>>) childData;
		
		// The image callback looks up the icon in this list view by its tag; the other constructor
		// leaves this field null.
		mListView = listView;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return super.getChild(groupPosition, childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return super.getChildId(groupPosition, childPosition);
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;

		// Inflates a new child row only when the list offers no recycled one, and keeps its views
		// in a ChildHolder stored as the row tag.
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = mInflater.inflate(R.layout.deals_list_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.deals_item_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.deals_item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.deals_item_info);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// Replaced on every bind because a recycled row moves to another position, and the
		// listener must carry the current positions.
		convertView.setOnClickListener(new ChildItemClickListener(groupPosition, childPosition));

		// Reset to the default icon first, so a recycled row never keeps the previous child's
		// picture while the new one loads or when this child has no URL.
		holder.icon.setImageResource(R.drawable.forum_default_icon);
		String imageUrl = childs.get(groupPosition).get(childPosition)
				.get("image");
		if (imageUrl != null && imageUrl.length() > 0) {

			// The tag joins the URL and both positions, e.g. "a.png" at group 1, child 2 gives
			// "a.png1_2". Once the row is reused its icon gets a new tag, so a late callback for
			// the old request finds no view and draws nothing.
			final String viewTag = imageUrl + groupPosition + "_" + childPosition;
			holder.icon.setTag(viewTag);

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
					});

			// A bitmap returned at once is shown now; otherwise the listener applies it when
			// loading completes.
			if (bitmap != null) {
				holder.icon.setImageBitmap(bitmap);
			}

		}

		// The superclass reuses this non-null view and binds the childFrom keys into the childTo
		// views, which fills the title and info texts.
		return super.getChildView(groupPosition, childPosition, isLastChild,
				convertView, parent);
	}

	public View newChildView(boolean isLastChild, ViewGroup parent) {
		return super.newChildView(isLastChild, parent);
	}

	public int getChildrenCount(int groupPosition) {
		return super.getChildrenCount(groupPosition);
	};

	public Object getGroup(int groupPosition) {
		return super.getGroup(groupPosition);
	}

	public int getGroupCount() {
		return super.getGroupCount();
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Group rows use deals_plaza_group; the superclass then binds the groupFrom values
			// into this view.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.deals_plaza_group, null);
		}

		// A clickable row handles its own taps, so a tap on the group row is not passed on to the
		// list as a group click.
		convertView.setClickable(true);
		return super.getGroupView(groupPosition, isExpanded, convertView,
				parent);
	}

	class ChildHolder {
		ImageView icon;
		TextView title;
		TextView content;
	}

	public View newGroupView(boolean isExpanded, ViewGroup parent) {
		return super.newGroupView(isExpanded, parent);
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Children report as selectable, so the list lets them be selected and clicked.
		return true;
	}

	/**
	 * 跳转到相应的列表
	 */
	private void gotoDealsListView(String id,String name) {
		
		// The child's name goes under "title" and its id under "id"; DealsListActivity is launched
		// from the adapter's context.
		Intent it = new Intent();
		it.putExtra("title", name);
		it.putExtra("id", id);
		it.setClass(mContext, DealsListActivity.class);
		mContext.startActivity(it);
		// Must come right after startActivity so that the slide animation applies to that launch.
		onGoTransition();
	}

	/**
	 * Casts the context to Activity, so the adapter must be built with an Activity context
	 * whenever a child can be clicked.
	 */
	protected void onGoTransition() {
		((Activity) mContext).overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_left_out);
	}

	class ChildItemClickListener implements View.OnClickListener {
		
		int groupPosition = 0;
		int childPosition = 0;
		
		public ChildItemClickListener(int gp,int cp) {
			groupPosition = gp;
			childPosition = cp;
		}

		@Override
		public void onClick(View v) {
			// The cast requires the child map to be a HashMap; a missing "id" or "name" key is
			// passed on as null.
			HashMap<String, String> data = (HashMap<String, String>) childs.get(groupPosition).get(childPosition);
			gotoDealsListView(data.get("id"),data.get("name"));
		}
		
	}

}
