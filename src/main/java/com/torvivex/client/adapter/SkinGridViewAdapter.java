/*
 * Grid adapter for skins. The preview drawables and theme names are parallel arrays indexed by
 * position, usingPosition marks the skin in use, and mDLProgress holds a percentage for each skin
 * being downloaded. switchTheme and the download methods change this state and call
 * notifyDataSetChanged, and getView redraws every cell from it. A download therefore runs as
 * addDownloadItem, then repeated setDownloadProgress, then removeDLItem.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.manager.FileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 皮肤表格适配器：预览图、使用中标记、下载进度。第0个（黄色）为内置皮肤。
 */
public class SkinGridViewAdapter extends BaseAdapter {
	/**
	 * Stays 0 when no theme name matches the current theme.
	 */
	private int usingPosition = 0;
	private int[] drawables;
	private Context mContext;
	/**
	 * Must be at least as long as drawables, since both arrays are read with the same index.
	 */
	private String[] mThemeNames = null;

	// 正在下载的皮肤及其进度
	private Map<String, Integer> mDLProgress = new HashMap<String, Integer>();

	public SkinGridViewAdapter(Context context, int[] drawables, String[] themeNames, String curTheme, GridView gridView) {
		this.drawables = drawables;
		mContext = context;
		mThemeNames = themeNames;
		// The loop does not stop at a match, so with duplicate names the last match wins. A null
		// curTheme matches nothing, and the first skin stays marked.
		for (int i = 0; i < drawables.length; i++) {
			if (mThemeNames[i].equals(curTheme)) {
				usingPosition = i;
			}
		}
	}

	public int getCount() {
		return drawables == null ? 0 : drawables.length;
	}

	public Object getItem(int position) {
		return drawables[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(R.layout.skin_grid_adapter_view, null);
			holder.skinImage = (ImageView) contentView.findViewById(R.id.skin_image);
			holder.shadow = contentView.findViewById(R.id.skin_loadind_shadow);
			holder.loadingText = (TextView) contentView.findViewById(R.id.skin_loading_text);
			holder.choosed = (ImageView) contentView.findViewById(R.id.skin_choosed);
			holder.loadingPb = (ProgressBar) contentView.findViewById(R.id.skin_loading_pb);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		holder.skinImage.setImageResource(drawables[position]);
		String themeName = mThemeNames[position];
		Integer progress = mDLProgress.get(themeName);
		// One visibility value drives the shadow, text and bar together. GONE also hides an
		// overlay a recycled cell showed for another skin.
		int loading = progress != null ? View.VISIBLE : View.GONE;
		holder.shadow.setVisibility(loading);
		holder.loadingText.setVisibility(loading);
		holder.loadingPb.setVisibility(loading);
		if (progress != null) {
			// Example: progress 42 shows "42%" and sets the bar to 42.
			holder.loadingText.setText(progress + "%");
			holder.loadingPb.setProgress(progress);
		}
		holder.choosed.setVisibility(position == usingPosition ? View.VISIBLE : View.GONE);
		return contentView;
	}

	/**
	 * 皮肤包是否已下载（内置皮肤总是已有）
	 */
	public boolean hasDownloaded(String name) {
		// Index 0 counts as the built-in skin, so no file check is made for it.
		if (mThemeNames[0].equals(name)) {
			return true;
		}
		// Any other skin counts as downloaded when "<name>.zip" exists in the skin folder resolved
		// by FileManager. The file's content is not checked.
		return new File(FileManager.getTorvivexSDFilePath("/theme/skin", name + ".zip")).exists();
	}

	public void switchTheme(String name) {
		// An unknown name leaves the selection unchanged and triggers no refresh.
		for (int i = 0; i < mThemeNames.length; i++) {
			if (mThemeNames[i].equals(name)) {
				usingPosition = i;
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void addDownloadItem(String name) {
		// Starting at 0 makes the cell show the overlay with "0%". Calling again for the same name
		// resets its progress to 0.
		mDLProgress.put(name, 0);
		notifyDataSetChanged();
	}

	public void removeDLItem(String name) {
		mDLProgress.remove(name);
		notifyDataSetChanged();
	}

	public void setDownloadProgress(String name, int percent) {
		// Updates for names never added, or already removed, are ignored, so a late progress
		// callback cannot bring the overlay back.
		if (mDLProgress.containsKey(name)) {
			mDLProgress.put(name, percent);
			notifyDataSetChanged();
		}
	}

	private final class ViewHolder {
		public ImageView skinImage;
		public View shadow;
		public TextView loadingText;
		public ImageView choosed;
		public ProgressBar loadingPb;
	}
}
