/*
 * Browses the images passed in the intent as an ImgListBean, starting at the entry whose message
 * equals the "imgUrl" extra. initData finds that index on a background task and posts it to the
 * handler. The handler then builds the pager adapter, selects the page, updates the counter text
 * and hides the loading bar. Page changes update the counter. The save button passes the current
 * image's message, together with this handler, to CopyFileService, and the handler's other cases
 * show the save toasts. The activity registers as a theme listener in onCreate and unregisters in
 * onDestroy.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.image.browse.ImagePagerAdapter;
import com.torvivex.client.image.browse.TorvivexViewPager;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.service.CopyFileService;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.theme.ThemeResManager;

public class ImageBrowseActivity extends BaseActivity implements ThemeSwitchListener{
	private ImgListBean imgList=null;
	private String imgUrl;
	private ProgressBar loading=null;
	private ImagePagerAdapter adapter=null;
	private ThemeResManager mThemeResMgr = null;
	private View mTitleBar = null;
	private TorvivexViewPager imgPager;
	private TextView p_tv;
	private TextView save;
	
	/**
	 * The handler is created with the activity on the main thread, so its cases can touch views
	 * even when the message comes from the background task.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// This case expects the saved path as a String in msg.obj and appends it to the
			// success text.
			case 4099:
				String path=(String)msg.obj;
				showToastLong(getString(R.string.save_success_for)+path);
				break;
			case 4101:
				showToastShort(R.string.no_sdcard);
				break;
			case 4103:
				showToastShort(R.string.no_pic_for_save);
				break;
			case 4102:
				showToastShort(R.string.save_error);
				break;
			case 2:
				showToastShort(R.string.save_error);
				break;
			// Case 4 comes from initData with the start index in msg.obj. The adapter and page
			// listener exist only from here on, so setPTv is first reached through this case.
			case 4:{
				int imgPos=(Integer)msg.obj;
				adapter=new ImagePagerAdapter(ImageBrowseActivity.this, imgList.getImgList(),imgPager);
				imgPager.setAdapter(adapter);
				imgPager.setOnPageChangeListener(new PagerChangeListener());
				imgPager.setCurrentItem(imgPos);
				setPTv(imgPos);
				loading.setVisibility(View.GONE);
				break;
			}
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser);
		Intent intent=getIntent();
		imgUrl=intent.getStringExtra("imgUrl");
		this.imgList=(ImgListBean) intent.getSerializableExtra("imgList");
		
		mTitleBar = findViewById(R.id.title_bar);
		leftBtn=(ImageView) findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		
		save=(TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		p_tv=(TextView) findViewById(R.id.p_tv);
		loading=(ProgressBar) findViewById(R.id.data_loading);
		imgPager=(TorvivexViewPager) findViewById(R.id.img_pager);
		initData();
		
		mThemeResMgr = ThemeResManager.getInstance(getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		
		switchTheme();
	}
	
	private void initData() {	
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(ImageBrowseActivity.this);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				
				// The index counts entries until the first message equal to imgUrl. If none match,
				// it ends equal to the list size, for example 3 for three images.
				int imgPos = 0;
				for (PostDetailTypeBean dataBean : imgList.getImgList()) {
					if (imgUrl.equals(dataBean.getMsg())) {
						break;
					}
					imgPos++;
				}
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = imgPos;
				handler.sendMessage(msg);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	@Override
	public void switchTheme() {
	}
	
	private void setPTv(int p){
		// Shows a one-based position; for example, index 0 of 5 images reads "1 / 5".
		String tx=(p+1)+" / "+adapter.getDataSize();
		p_tv.setText(tx);
	}

	class PagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int p) {
			setPTv(p);
		}
		
	}
	
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.save:
			copyFile();
			break;
		}
	}
	
	/**
	 * The pager's current page index picks which image's message is copied.
	 */
	private void copyFile(){
		CopyFileService.getInstance().initService(this);
		CopyFileService.getInstance().copyFile(handler,
				imgList.getImgList().get(imgPager.getCurrentItem()).getMsg());
	}

	protected void onDestroy() {
		super.onDestroy();
		BasicAsyncImgLoader.myGc();
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}
}
