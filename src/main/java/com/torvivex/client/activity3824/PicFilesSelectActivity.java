/*
 * Lists picture folders and returns the one the user taps. PicFileService.getData is given the
 * handler. A code 4 message carrying a PicFileBean fills the list, and a null bean shows a
 * no-folders toast instead. A tap puts that folder's path in the "pic_file_path" extra and
 * finishes with RESULT_OK.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvivex.client.adapter.PicFileListAdapter;
import com.torvivex.client.bean.PicFileBean;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.service.PicFileService;
import com.torvivex.client.theme.ThemeResManager;

public class PicFilesSelectActivity extends BaseActivity implements
		ThemeSwitchListener, AdapterView.OnItemClickListener {
	private ThemeResManager mThemeResMgr = null;
	private ListView list = null;
	private PicFileBean picFileBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.picfiles_select_layout);
		list = (ListView)this.findViewById(R.id.picfiles_list);
		list.setOnItemClickListener(this);
		leftBtn = (ImageView) this.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setOnClickListener(this);

		mThemeResMgr = ThemeResManager.getInstance(this
				.getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		// The themed back drawable replaces the plain background set a few lines above.
		leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(this,
				"barbut_selector"));
		setView();
	}
	
	private void setView(){
		PicFileService.getInstance().getData(PicFilesSelectActivity.this, handler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		// myGc is a static call, so it acts on state shared by every user of BasicAsyncImgLoader,
		// not only this screen.
		BasicAsyncImgLoader.myGc();
	}

	@Override
	public void switchTheme() {

	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:// 图片目录获取完成
				// The bean is kept in a field because onItemClick looks up the chosen path in it
				// by position.
				picFileBean = (PicFileBean)msg.obj;
				if(picFileBean!=null){
					PicFileListAdapter adapter = new PicFileListAdapter(PicFilesSelectActivity.this, 
							list, picFileBean.getPicFileList());
					list.setAdapter(adapter);
				}else{
					PicFilesSelectActivity.this.showToastShort(R.string.no_pic_files);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the same list the adapter was built from, so the row and the path line
		// up.
		String filePath = picFileBean.getPicFileList().get(position).getFilePath();
		Intent intent = new Intent();
		intent.putExtra("pic_file_path", filePath);
		// setResult must come before finish so that the caller receives the path.
		this.setResult(RESULT_OK, intent);
		this.finish();
		this.onBackPressed();
	}

}
