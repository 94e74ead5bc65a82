/*
 * Shows a set of images in a swipeable gallery, opening at the image whose message matches the
 * "imgUrl" extra and showing a "n / total" counter. A background task finds the start index and
 * posts message 4 to the handler, which creates the adapter and selects that index on the
 * handler's thread. Each selection change is sent back as message 4097, delayed by 300 ms, to
 * update the counter text.
 */
package com.torvivex.client.activity3824;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvivex.client.adapter.PicGalleryAdapter;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.listener.GalleryListener;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.view.AdGallery;

public class PicShowActivity extends Activity implements GalleryListener, AdapterView.OnItemSelectedListener {
	private String imgUrl;
	
	private ImgListBean imgList = null;
	
	private AdGallery picGallery = null;
	
	private PicGalleryAdapter adapter = null;
	
	private TextView p_tv = null;
	
	/**
	 * Created on the main thread in a field initializer, so its messages run on the main thread
	 * where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// The start index from initData; the adapter must exist before 4097 messages
				// arrive, since they read its data size.
				int imgPos = (Integer)msg.obj;
				adapter = new PicGalleryAdapter(PicShowActivity.this, imgList, picGallery);
				picGallery.setAdapter(adapter);
				picGallery.setSelection(imgPos);
				break;
			
			// pic滚动
			case 4097:
				int p = (Integer)msg.obj;
				// Large positions are folded back by modulo: with 5 images, position 500002 gives
				// 500002 % 5 = 2 and shows "3 / 5".
				String tx = ((p % (adapter.getDataSize())) + 1) + " / " + adapter.getDataSize();
				p_tv.setText(tx);
				break;
			
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_show);
		
		p_tv = (TextView)findViewById(R.id.p_tv);
		
		BasicAsyncImgLoader.myGc();
		
		Intent intent = getIntent();
		imgUrl = intent.getStringExtra("imgUrl");
		imgList = (ImgListBean)intent.getSerializableExtra("imgList");

		picGallery = (AdGallery)findViewById(R.id.pic_gallery);
		picGallery.setSpacing(10);
		picGallery.setCallbackDuringFling(false);
		picGallery.setOnItemSelectedListener(this);
		picGallery.init(this);
		
		initData();
	}
	
	/**
	 * Searches imgList for the entry whose message equals imgUrl; if none matches, imgPos ends
	 * equal to the list size, which the modulo counter shows as image 1.
	 */
	private void initData(){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(this, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>(){
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
					throws Exception {
				int imgPos = 0;
				for(PostDetailTypeBean dataBean : imgList.getImgList()){
					if(imgUrl.equals(dataBean.getMsg())){
						break;
					}
					imgPos ++;
				}
				
				Message msg = handler.obtainMessage();
				msg.what = 4;
				// Start index is 100000 times the image count plus imgPos, e.g. 5 images and
				// imgPos 2 give 500002, which still maps to the matching image.
				msg.obj = (100000 * imgList.getImgList().size() + imgPos);
				handler.sendMessage(msg);
				
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is forwarded through the gallery's gListener as message 4097 instead of
		// updating the text directly.
		picGallery.gListener.sendGalleryMsg(4097, position);	
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	@Override
	public void sendGalleryMsg(int what, int obj) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		// The 300 ms delay spaces counter updates after each selection change.
		handler.sendMessageDelayed(msg, 300);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BasicAsyncImgLoader.myGc();
	}
}
