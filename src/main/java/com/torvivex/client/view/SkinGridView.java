/*
 * Shows a grid of skin swatches, pairing each drawable in skins with the name at the same index in
 * mThemeNames, so both arrays must keep the same order and length. Tapping position 0 switches
 * back to the built-in theme. Any other position either switches to an already downloaded skin or
 * queues a download through SkinService. Download progress and results come back on mHandler,
 * which updates the adapter's download items.
 */
package com.torvivex.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.SkinGridViewAdapter;
import com.torvivex.client.service.SkinService;
import com.torvivex.client.theme.SwitchThemeUtil;

public class SkinGridView extends BaseView {

	private GridView gridView;
	private SkinGridViewAdapter adapter = null;
	private int clickPosition = -1;
	private int[] skins = {R.drawable.bg_skin_yellow,R.drawable.bg_skin_pink,R.drawable.bg_skin_black,R.drawable.bg_skin_blue,R.drawable.bg_skin_green};
	private String [] mThemeNames ={"yellow","pink","black","blue","green"};
	private View mParent = null;
	public void initView(Context c,View frame,View parent) {
		super.initView(c);
		gridView = (GridView) frame.findViewById(R.id.skin_grid);
		mParent = parent;
		titleBar =  mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
			
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.theme_choice);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setOnClickListener(this);
		// The adapter gets both arrays and the current theme name along with the grid.
		adapter = new SkinGridViewAdapter(c,skins,mThemeNames,mThemeResMgr.getThemeLoader().getThemeName(),gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new GridViewListener());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	class GridViewListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			// Position 0 ("yellow") is the built-in theme and never needs a download.
			if(position!=0){
				String fileName= mThemeNames[position];
				if(SkinGridView.this.adapter.hasDownloaded(fileName)){
					// A downloaded skin is applied with mode 1 and its file name, and the adapter
					// is told the new choice.
					SwitchThemeUtil.getInstance().switchSkin(mActivity,1,fileName);
					SkinGridView.this.adapter.switchTheme(fileName);
				}else{
					// The item is added to the adapter before the request, and is removed again on
					// reply codes 4098, 4099, 6 or 4.
					SkinGridView.this.adapter.addDownloadItem(fileName);
					downloadTheme(fileName);
				}
				
			}else{
				// Mode 0 with the app's own package name restores the built-in theme, which the
				// adapter shows as "yellow".
				SwitchThemeUtil.getInstance().switchSkin(mActivity, 0, mContext.getPackageName());
				SkinGridView.this.adapter.switchTheme("yellow");
			}
            
		}
	}
	
	/**
	 * 发送下载主题请求
	 */
	public void downloadTheme(String themeName) {
		SkinService skinService = new SkinService(mContext);
		skinService.downloadSkin(mHandler,themeName);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Progress arrives in arg1 and the skin name in obj.
			case 4097: {
				String skin = (String)msg.obj;
				int progress = msg.arg1;
				adapter.setDownloadProgress(skin,progress);
				break;
			}
				
			case 4098:{
				String skin = (String)msg.obj;
				adapter.removeDLItem(skin);
				Toast.makeText(mContext, "主题下载成功",Toast.LENGTH_SHORT).show();
				break;
			}
			case 4099:{
				String skin = (String)msg.obj;
				adapter.removeDLItem(skin);
				Toast.makeText(mContext, "主题下载失败",Toast.LENGTH_SHORT).show();
				break;
			}
			case 6:{
				String theme = (String)msg.obj;
				adapter.removeDLItem(theme);
				break;
			}
			// No network: only a toast is shown, and the download item stays in the adapter.
			case 5:
				showToastLong(R.string.no_net);
				
				break;
					
				case 4:
					String themeName = (String)msg.obj;
					adapter.removeDLItem(themeName);
					Toast.makeText(mContext, "主题下载成功",Toast.LENGTH_SHORT).show();
					break;

			default:
				break;
			}
		}
	};
	/**切换主题*/
	@Override
	public void switchTheme(){
		super.switchTheme();
		int titlebarColor =  mThemeResMgr.getColor(mContext,"titlebar_back");
		titleBar.setBackgroundColor(titlebarColor);
		leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "barbut_selector"));
	}
	
}
