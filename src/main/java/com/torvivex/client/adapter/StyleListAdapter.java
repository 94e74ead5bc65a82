/*
 * Adapter for a list of theme previews that marks each one as in use, downloading or needing a
 * download. The in-use index is set in the constructor and by switchTheme. Downloads in progress
 * are tracked by name through addDownloadItem and removeDLItem. Whether a theme is present is
 * checked on disk each time a row is bound.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.manager.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤绘图适配器
 */

public class StyleListAdapter extends BaseAdapter {
	private int loadPosition = -1; 
	private int usingPosition = 0;
	private int[] drawables;
	private Context mContext;
	private String[] mThemeNames = null;
	
	//正在下载的
	private List<String> mDLPostion = new ArrayList<String>();
	/**
	 * themeNames must be at least as long as drawables and in the same order. If several names
	 * equal curTheme, the last one wins; if none match, usingPosition stays 0.
	 */
	public StyleListAdapter(Context context ,int[] drawables,String themeNames[],String curTheme){
		this.drawables = drawables;
		mContext = context;
		mThemeNames = themeNames;
		for(int i = 0;i < drawables.length ;i++){
			String theme = mThemeNames[i];
			if(theme.equals(curTheme)){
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
		ViewHolder holder = null;
		if(contentView == null){
			holder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(R.layout.style_item,null);
			holder.stylePre = (ImageView) contentView.findViewById(R.id.style_preview);
			holder.downloading = (ProgressBar) contentView.findViewById(R.id.style_downloading);
			holder.state = (ImageView) contentView.findViewById(R.id.style_state);
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}
		holder.stylePre.setImageResource(drawables[position]);
		// The checks below run in order, and later ones override earlier ones. A row at
		// usingPosition that is also downloading ends with the spinner hidden and the select mark
		// shown. A row other than 0 that is neither on disk nor downloading always ends with the
		// download icon, even when it is usingPosition.
		holder.state.setVisibility(View.GONE);
		
		String themeName = mThemeNames[position];
		// Position 0 counts as always available and never gets the download mark.
		if(hasDownloaded(themeName) || position == 0){
			holder.downloading.setVisibility(View.GONE);
		}
		if(mDLPostion.contains(themeName)){
			holder.downloading.setVisibility(View.VISIBLE);
			holder.state.setVisibility(View.GONE);
		}
		if(position == usingPosition){
			holder.downloading.setVisibility(View.GONE);
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setImageResource(R.drawable.sign_phiz_select);
		}
		if(!hasDownloaded(themeName) && !mDLPostion.contains(themeName) && position != 0){
			holder.downloading.setVisibility(View.GONE);
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setImageResource(R.drawable.ic_bg_down);
		}
		return contentView;
	}
	/**
	 * 查看有没下载皮肤
	 * @param name 皮肤名字
	 */
	public boolean hasDownloaded(String name){
		// Checks for a file named name + '.zip' in the theme/style directory; getView calls this
		// twice for each bound row.
		String themePath = FileManager.getTorvivexSDDirPath("/theme/style")+ File.separator + name +".zip";
		File file =new  File(themePath);
		return file.exists();
	}
	
	public boolean downloading(String name){
		return false;
	}
	
	private final class ViewHolder{
		public ImageView stylePre;
		public ProgressBar downloading;
		public ImageView state;
	}
	
	/**
	 * Only the first matching name is used. An unknown name leaves the selection unchanged and
	 * skips the refresh.
	 */
	public void switchTheme(String name){
		int count = mThemeNames.length;
		for(int i = 0;i < count;i++){
			 String curName = mThemeNames[i];
			 if(curName.equals(name)){
				 usingPosition = i;
				 notifyDataSetChanged();
				 break;
			 }
		}
	}
	
	public void addDownloadItem(String themeName){
		mDLPostion.add(themeName);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes a single occurrence, and refreshes even when the name was absent.
	 */
	public void removeDLItem(String themeName){
		if(mDLPostion.contains(themeName)){
			mDLPostion.remove(themeName);
		}
		notifyDataSetChanged();
	}
}
