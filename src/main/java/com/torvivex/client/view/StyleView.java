/*
 * Shows a grid of theme previews inside a parent view and applies or downloads a theme when one is
 * tapped. styles and mThemeNames are matched by grid position. Tapping position 0 switches to
 * "yellow". Any other position switches directly if the adapter reports that theme downloaded, and
 * otherwise marks it as downloading and starts a SkinService download. That download reports back
 * through mHandler, which clears the mark and shows the outcome.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.StyleListAdapter;
import com.torvivex.client.service.SkinService;
import com.torvivex.client.theme.SwitchThemeUtil;

/**
 * 主题页
 *
 */
public class StyleView extends BaseView {

	View mParent = null;
	private GridView mGridView;

	private StyleListAdapter mAdapter = null;

	private int clickPosition = -1;
	// 主题预览图
	private int[] styles = {
			R.drawable.bg_theme_a,
			R.drawable.bg_theme_b
	};

	// 主题皮肤名称，顺序与styles一致
	private String[] mThemeNames = {
			"yellow",
			"blue"
	};

	// 主题在列表中显示的名称
	private String[] mDisplayNames = {
			"樱草黄",
			"自由蓝",
	};

	public void initView(Context context, View parent) {
		super.initView(context);
		mParent = parent;
		mGridView = (GridView) mParent.findViewById(R.id.skin_grid);
		// The adapter gets the preview images, the theme names and the name of the current style
		// from the theme loader.
		mAdapter = new StyleListAdapter(context, styles, mThemeNames, mThemeResMgr.getThemeLoader().getCurStyleName());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new GridViewListener());
	}

	/**
	 * 监听事件 。
	 * @param v 触发监听器View
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();

	}


	class GridViewListener implements AdapterView.OnItemClickListener{

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 1 maps to "blue" in mThemeNames; position 0 skips the download check and
			// always applies "yellow".
			if(position!=0){
				String fileName = mThemeNames[position];
				if(mAdapter.hasDownloaded(fileName)){//已经下载了主题的,点击之后就是换肤
					SwitchThemeUtil.getInstance().switchStyle(mContext, fileName);
					mAdapter.switchTheme(fileName);
				} else {//未下载的主题先下载
					// The download mark is set before the request, and mHandler removes it when
					// message 4, 6, 4098 or 4099 arrives with this name.
					mAdapter.addDownloadItem(fileName);
					downloadTheme(fileName);
				}
			}else{
				SwitchThemeUtil.getInstance().switchStyle(mContext, "yellow");
				mAdapter.switchTheme("yellow");
			}
		}
	}

	private void downloadTheme(String name) {
		// Each download uses a new SkinService that reports to mHandler.
		SkinService ss = new SkinService(mActivity);
		ss.downloadStyle(mHandler, name);
	}

	@Override
	public void switchTheme() {
		super.switchTheme();
	}

	public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String skinName;
			switch (msg.what) {
			// Messages 6, 4, 4098 and 4099 carry the theme name in obj and clear its download
			// mark; 4 and 4098 show success and 4099 shows failure, while 5 only shows the
			// no-network toast.
			case 6:
				String menuName = (String)msg.obj;
				mAdapter.removeDLItem(menuName);
				break;
			case 5:
				showToastLong(R.string.no_net);
				break;
			case 4:
				skinName = (String)msg.obj;
				mAdapter.removeDLItem(skinName);
				Toast.makeText(mContext, "主题下载成功", Toast.LENGTH_SHORT).show();
				break;
			case 4099:
				skinName = (String)msg.obj;
				mAdapter.removeDLItem(skinName);
				Toast.makeText(mContext, "主题下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 4097:
				String present = (String)msg.obj;
				int current = msg.arg1;
				break;
			case 4098:
				String wakeupName = (String)msg.obj;
				mAdapter.removeDLItem(wakeupName);
				Toast.makeText(mContext, "主题下载成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
