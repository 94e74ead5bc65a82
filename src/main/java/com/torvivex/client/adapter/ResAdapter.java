/*
 * Feeds a grouped resource list whose rows are either category headers (view type 0) or resource
 * entries (view type 1), all taken from one ResourceBean list. It also serves ResListView's pinned
 * header: getQQHeaderState tells the list whether the floating header is hidden, shown or being
 * pushed up, and configureQQHeader sets its text, background and negative top margin. Resource
 * rows compare each server version code with the installed apps read once in the constructor to
 * choose download, update or open. Button clicks carry a position and an action code into
 * MyOnClickListener, which bumps the local count, reports it through ResourceService and opens a
 * URL, a web page or an app.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ResShareActivity;
import com.torvivex.client.bean.AppInfo;
import com.torvivex.client.bean.ResourceBean;
import com.torvivex.client.bean.ResourceDataBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.ResourceService;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.CountsUtil;
import com.torvivex.client.util.DiskCacheManager;
import com.torvivex.client.view.ResListView;

import java.util.ArrayList;
import java.util.List;

public class ResAdapter extends BaseAdapter implements ResListView.QQHeaderAdapter {

	/*列表布局参数*/
	private LinearLayout.LayoutParams lp;
	
	/*服务器列表数据源*/
	private List<ResourceDataBean> dataBeans;
	
	/**
	 * Snapshot of installed apps taken once at construction; apps installed or removed later are
	 * not seen until a new adapter is built.
	 */
	private ArrayList<AppInfo> appInfos = null;
	
	private Context mContext;

	private LayoutInflater inflater = null;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	/**
	 * Shared fade-in displayer used both for cached icons and for icons that arrive later from the
	 * loader callback.
	 */
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
	/*分组标题栏*/
	private TextView groupHeader;
	
	/*列表对象*/
	private ResListView listView;
	
	/*分组背景*/
	private int[] groupBgs = { R.drawable.ic_resources_1,
			R.drawable.ic_resources_2,
			R.drawable.ic_resources_3,
			R.drawable.ic_resources_4,
			R.drawable.ic_resources_5,
			R.drawable.ic_resources_6,
			R.drawable.ic_resources_7 };
	
	/**
	 * Darker variants used by the floating header; index i matches groupBgs[i], so both arrays
	 * must keep the same seven-entry order.
	 */
	private int[] groupBgAlphes = { R.drawable.ic_resources_1_on,
			R.drawable.ic_resources_2_on,
			R.drawable.ic_resources_3_on,
			R.drawable.ic_resources_4_on,
			R.drawable.ic_resources_5_on,
			R.drawable.ic_resources_6_on,
			R.drawable.ic_resources_7_on};

	/**
	 * The resource list must hold at least one entry, because the first item decides the header's
	 * initial text and visibility.
	 */
	public ResAdapter(Context context, ResListView listView, ViewGroup mResView, ResourceBean resourceBean) {
		mContext = context;
		this.listView = listView;
		dataBeans = resourceBean.getResource();
		appInfos = AppInfoUtil.getLocalAppInfo(mContext);
		asyncLoader.initImageLoader(context);
		
		groupHeader = (TextView)mResView.findViewById(R.id.community_res_group_header);
		boolean isCategory = dataBeans.get(0).getIsCategory();
		if (isCategory) {
			groupHeader.setText(dataBeans.get(0).getCategory());
			groupHeader.setVisibility(View.VISIBLE);
		}else {
			groupHeader.setVisibility(View.GONE);
		}
		
		// The header's own LayoutParams object is kept and mutated later in configureQQHeader, so
		// the margin changes apply to this same instance.
		lp = (LinearLayout.LayoutParams) groupHeader.getLayoutParams();
		
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getQQHeaderState(int position) {
		// 1: 隐藏, 0: 显示, 2: 被下一分组推上去
		int state = 1;
		if(position!=0) {
			if(getItemViewType(position) == 0){
				state = 0;
			}else if(getItemViewType(position + 1) == 0) {
				state = 2;
			}
		}
		
		return state;
	}

	@Override
	public void configureQQHeader(int position,int offset_y) {
		// A category of empty, null, "null" or "0" counts as no group, so the header is hidden for
		// such rows.
		String headerText = dataBeans.get(position).getCategory();
		if ("".equals(headerText) || headerText == null || "null".equals(headerText) || "0".equals(headerText)) {
			groupHeader.setVisibility(View.GONE);
		}else {
			if (position != 0) {
				groupHeader.setText(headerText);
				groupHeader.setVisibility(View.VISIBLE);
				int groupId = dataBeans.get(position).getGroupId();
				// A groupId of -1 leaves whatever background the header already had; otherwise
				// groupId 9 gives 9 % 7 = 2, so ic_resources_3_on.
				if (groupId != -1) {
					int bgItem = groupId % 7;
					groupHeader.setBackgroundResource(groupBgAlphes[bgItem]);
				}
				
			}else {
				groupHeader.setVisibility(View.GONE);
			}
		}

		// A negative top margin slides the header up by offset_y pixels; e.g. offset_y 20 gives
		// margin -20, so the next group appears to push it out.
		lp.setMargins(0, -offset_y, 0, 0);
		groupHeader.setLayoutParams(lp);
	}

	@Override
	public int getCount() {
		return dataBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return dataBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		ResourceDataBean dataBean = dataBeans.get(position);
		boolean isCategory = dataBean.getIsCategory();
		if (isCategory) {
			return 0;
		}else {
			return 1;
		}
	}
	

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder = null;
		ViewHolder viewHolder = null;
		ResourceDataBean dataBean = dataBeans.get(position);
		int itemType = getItemViewType(position);
		
		if (convertView == null) {
			if (itemType == 0) {
				// Inflating with a null parent means the layout's root layout attributes are not
				// applied from the list.
				convertView = inflater.inflate(R.layout.community_group_item, null);
				groupViewHolder = new GroupViewHolder();
				groupViewHolder.name = (TextView) convertView.findViewById(R.id.community_res_group);
				convertView.setTag(groupViewHolder);
			}
			
			if (itemType == 1) {
				convertView = inflater.inflate(R.layout.community_res_item_child, null);
				viewHolder = new ViewHolder();
				viewHolder.item = (LinearLayout) convertView.findViewById(R.id.community_res_item);
				viewHolder.size = (TextView) convertView.findViewById(R.id.community_res_item_size);
				viewHolder.perform = (TextView) convertView.findViewById(R.id.community_res_item_perform);
				viewHolder.title = (TextView) convertView.findViewById(R.id.community_res_item_title);
				viewHolder.download = (TextView) convertView.findViewById(R.id.community_res_item_download);
				// This row-body listener is attached only when the view is first created, so its
				// stored position is the one the view was first built for.
				viewHolder.item.setOnClickListener(new MyOnClickListener(position, 0, viewHolder.download));
				viewHolder.itemDivider = convertView.findViewById(R.id.community_res_item_divider);
				viewHolder.introduction = (TextView) convertView.findViewById(R.id.community_res_item_detail);
				viewHolder.version = (TextView) convertView.findViewById(R.id.community_res_item_version);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.community_res_item_img);
				convertView.setTag(viewHolder);
			}
		}else {
			if (itemType == 0) {
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			if (itemType == 1) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}
		
		if (itemType == 0) {
			groupViewHolder.name.setText(dataBean.getCategory());
			int bgItem = dataBean.getGroupId() % 7;
			groupViewHolder.name.setBackgroundResource(groupBgs[bgItem]);
			groupViewHolder.name.setVisibility(View.VISIBLE);
		}
		if (itemType == 1) {
			viewHolder.title.setText(dataBean.getName());
			viewHolder.introduction.setText(dataBean.getIntroduction());
			String version = dataBean.getApkVersionNumber();
			// An empty version hides the field; a version shows it again on a recycled row.
			if ("".equals(version)) {
				viewHolder.version.setVisibility(View.GONE);
			}else {
				viewHolder.version.setVisibility(View.VISIBLE);
				viewHolder.version.setText("版本号："+version);
			}
			
			//判断资源显示的类型
			String type = dataBean.getType();
			if ("1".equals(type)) {
				viewHolder.size.setVisibility(View.INVISIBLE);
				viewHolder.download.setText(dataBean.getApkSize() + "M");
				// Starts as 10 (download) and stays there when the package is not installed or
				// when the package name or version code is empty.
				int download = 10;  //10表示需要下载，11表示需要更新，12表示需要打开
				String packageName = dataBean.getPackageName();
				String versionCode = dataBean.getApkVersionCode();
				if (!"".equals(versionCode) && !"".equals(packageName)) {
					// Stops at the first installed app with the same package name. E.g. server
					// code "25" against installed 24 gives 11 (update); against installed 25 gives
					// 12 (open).
					for(int i=0; i<appInfos.size(); ++i){
						AppInfo appInfo = appInfos.get(i);
						if (packageName.equals(appInfo.getPackageName())) {
							try {
								int vs = Integer.parseInt(versionCode);
								int lvs = appInfo.getVersionCode();
								if (vs > lvs) {
									download = 11;
									viewHolder.perform.setText(R.string.btn_word_update);
									viewHolder.perform.setOnClickListener(new MyOnClickListener(position,download,viewHolder.download));
								}else {
									download = 12;
									viewHolder.perform.setText(R.string.btn_word_open);
									viewHolder.perform.setOnClickListener(new MyOnClickListener(position, download,viewHolder.download));
								}
								break;
								
							} catch (NumberFormatException e) {
								// A version code that is not an integer is treated as already
								// installed.
								download = 12;
								break;
							}
						}
					}
				}
		
				if (download == 10) {
					viewHolder.perform.setText(R.string.btn_word_download);
					viewHolder.perform.setOnClickListener(new MyOnClickListener(position,download,viewHolder.download));
				}
				
			}
			if ("2".equals(type)) {
				viewHolder.size.setVisibility(View.INVISIBLE);
				viewHolder.download.setText(CountsUtil.getWanNumber(dataBean.getDownloads()) + "次浏览");
				viewHolder.perform.setText(R.string.btn_word_open);
				viewHolder.perform.setOnClickListener(new MyOnClickListener(position, 2, viewHolder.download));
			}
			if ("3".equals(type)) {
				viewHolder.size.setVisibility(View.VISIBLE);
				viewHolder.size.setText(dataBean.getSize() + "M");
				viewHolder.download.setText(CountsUtil.getWanNumber(dataBean.getDownloads()) + "次下载");
				viewHolder.perform.setText(R.string.btn_word_download);
				viewHolder.perform.setOnClickListener(new MyOnClickListener(position,3,viewHolder.download));
			}
			

			String image_ra_url = dataBean.getIcon();
			viewHolder.imageView.setTag(R.id.img_url_id, image_ra_url);
			// The placeholder goes in before loading so that a recycled row never shows the
			// previous row's icon while the new one loads.
			viewHolder.imageView.setImageResource(R.drawable.nopic);
			// The position inside the tag makes each row's tag unique; if the row is recycled to
			// another position before loading finishes, findViewWithTag in the callback finds
			// nothing and the late image is dropped.
			String viewTag = image_ra_url + "_list_" + position;
			viewHolder.imageView.setTag(viewTag);
			// The bitmap key omits the position, so rows with the same icon URL can share one
			// cached bitmap.
			String bmpTag = image_ra_url + "_list";
			Bitmap headPicBitmap = asyncLoader.imageLoader(viewTag, bmpTag, image_ra_url, TorvivexBitmapFactory.CompressType.TYPE_0, null, DiskCacheManager.TYPE_HEADICON, 0, 0, true, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(Object viewTag,
						String imageUri, Bitmap loadedImage) {
					View view = listView.findViewWithTag(viewTag);
					if (null != view && view instanceof ImageView) {
						ImageView iv = (ImageView) view;
						displayer.display(loadedImage, iv);
					}
				}
			});
			// A non-null result means the loader already had the bitmap, so it is shown at once
			// instead of waiting for the callback.
			if (null != headPicBitmap) {
				displayer.display(headPicBitmap, viewHolder.imageView);
			}
			
			
		}
		
		return convertView;
	}

	/*
	 * 列表点击事件监听器
	 */
	private class MyOnClickListener implements View.OnClickListener {
		
		/**
		 * Position in dataBeans that this listener acts on.
		 */
		private int position;
		/**
		 * Action code: 0 for the row body, 10, 11 and 12 for download, update and open of an app,
		 * 2 for a web page, 3 for a file.
		 */
		private int type;
		/**
		 * Count label that is rewritten in place after the count goes up, so the new value shows
		 * without rebuilding the row.
		 */
		private TextView textView;
		
		public MyOnClickListener(int position,int type,TextView textView) {
			this.position = position;
			this.type = type;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			// Dispatch is by the clicked view's id, not by type: the row body only toggles its
			// details, and the action codes matter only for the perform button.
			switch (v.getId()) {
			case R.id.community_res_item:
				View view = v.findViewById(R.id.community_res_item_introduce);
				View divider = v.findViewById(R.id.community_res_item_divider);
				int visi = view.getVisibility();
				// The detail panel and its divider are always toggled together so they never get
				// out of step.
				if (visi == View.VISIBLE) {
					view.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
				}else {
					view.setVisibility(View.VISIBLE);
					divider.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.community_res_item_perform:
				if (10 == type || 11 == type) {
					setDownLoads(position);
					openUrl(dataBeans.get(position).getApkUrl());
				}
				if (12 == type) {
					AppInfoUtil.openApplication(mContext, dataBeans.get(position).getPackageName());
				}
				if (2 == type) {
					setDownLoads(position);
					if (textView != null) {
						textView.setText(CountsUtil.getWanNumber(dataBeans.get(position).getDownloads()) + "次浏览");
					}
					openUrlInWebView(dataBeans.get(position).getUrl(), dataBeans.get(position).getName());
				}
				if (3 == type) {
					setDownLoads(position);
					if (textView != null) {
						textView.setText(CountsUtil.getWanNumber(dataBeans.get(position).getDownloads()) + "次下载");
					}
					openUrl(dataBeans.get(position).getUrl());
				}
				break;
			}
		}
		
	}
	
	/*
	 * 在webView中打开
	 */
	private void openUrlInWebView(String url, String title) {
		// Casting mContext to Activity below requires the adapter to be built with an Activity
		// context.
		Intent intent = new Intent(mContext, ResShareActivity.class);
		intent.putExtra("resUrl", url);
		intent.putExtra("title", title);
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}

	/**
	 * An empty URL or the literal text "null" shows an error toast; any other string is handed to
	 * the system as an ACTION_VIEW intent.
	 */
	private void openUrl(String url) {
		if ("".equals(url) || "null".equals(url)) {
			Toast.makeText(mContext, R.string.wrong_url, Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse(url);
			intent.setData(content_url); 
			mContext.startActivity(intent);
		}
	}
	
	private void setDownLoads(int position) {
		String o_downloads = dataBeans.get(position).getDownloads();
		// The count must parse as a float, since a non-numeric value throws. The raw count is
		// stored; getWanNumber formats it where it is shown.
		float dls = Float.parseFloat(o_downloads) + 1;
		// The cast truncates toward zero; e.g. "12" becomes 13.0 and is stored as "13".
		String temp = "" + (int) dls;
		dataBeans.get(position).setDownloads(temp);
		// The local value is changed first, then the same item's id is sent to ResourceService so
		// the server count goes up as well.
		upDataDownLoads(dataBeans.get(position).getId());
	}
	
	private void upDataDownLoads(String id) {
		ResourceService service = new ResourceService(mContext);
		service.UpdataDownloads(id);
	}
	
	
	/*
	 * 资源ViewHolder
	 */
	public class ViewHolder {
		public TextView title;
		public TextView download;
		public TextView introduction;
		public TextView icon;
		public TextView size;
		public TextView perform;
		public TextView versionNumber;
		public LinearLayout item;
		public View itemDivider;
		public TextView version;
		public ImageView imageView;
	}
	
	/*
	 * 分组ViewHolder
	 */
	public class GroupViewHolder {
		public TextView name;
	}

}
