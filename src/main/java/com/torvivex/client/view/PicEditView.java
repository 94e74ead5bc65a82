/*
 * Lets the user page through a set of pictures, rotate, delete and caption them, then hand the
 * edited set back to the calling activity. getView must run first to bind the widgets. setView
 * then wraps the AddPicItemListBean's map (picture path to AddPicItemBean) in an
 * EditImagePagerAdapter. currentItem, kept in step by PagerChangeListener, picks the item each
 * button acts on. Rotation runs through PicEditService and reports to mHandler, while isRotating
 * blocks clicks and pager touches. complete writes the map back and returns it with RESULT_OK.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity3824.ImgDescActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.EditImagePagerAdapter;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.AddPicItemListBean;
import com.torvivex.client.image.browse.TorvivexViewPager;
import com.torvivex.client.service.PicEditService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 发帖/评论/回复-图片编辑
 *
 */

public class PicEditView extends BaseView implements View.OnTouchListener{
	
	private TextView complete;
	private ImageView delete;
	private TextView describeIndex = null;
	private TextView text_desc_tv;
	private TorvivexViewPager imgPager;
	private int currentItem = 0;
	
	private Button left_rotate;
	private Button right_rotate;
	private Button del_pic;
	private Button text_description;
	
	private EditImagePagerAdapter adapter;
	private HashMap<String,AddPicItemBean> picsHashMap;
	private AddPicItemListBean addPicItemListBean = null;
	/**
	 * Set when a rotate button is pressed. While it is true, onClick ignores every button and
	 * onTouch consumes pager touches.
	 */
	private boolean isRotating = false;
	protected String picTmpFilePath = null;
	protected String picFilePath = null;
	protected boolean isTakePicture = false;
	protected boolean needThumb = false;
	
	//判断是否存在删除图片操作 
	//有删除，则在点击原来的返回键时，执行返回结果（complete）方法，没有则执行默认返回
	boolean hasDel = false;
	
	public void getView(Context context){
		super.initView(context);
		mActivity.setContentView(R.layout.pic_edit);
		
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		complete = (TextView) mActivity.findViewById(R.id.complete);
		delete = (ImageView) mActivity.findViewById(R.id.delete);
		delete.setOnClickListener(this);
		describeIndex = (TextView) mActivity.findViewById(R.id.describe_index);
		imgPager = (TorvivexViewPager) mActivity.findViewById(R.id.pic_pager);
		imgPager.setOnTouchListener(this);
		text_desc_tv = (TextView) mActivity.findViewById(R.id.text_desc_tv);
		
		right_rotate = (Button) mActivity.findViewById(R.id.right_rotate);
		left_rotate = (Button) mActivity.findViewById(R.id.left_rotate);
		del_pic = (Button) mActivity.findViewById(R.id.del_pic);
		text_description = (Button) mActivity.findViewById(R.id.text_description);
		text_description.setOnClickListener(this);
		
		leftBtn.setOnClickListener(this);
		complete.setOnClickListener(this);
		right_rotate.setOnClickListener(this);
		left_rotate.setOnClickListener(this);
		del_pic.setOnClickListener(this);
		titleBar = mActivity.findViewById(R.id.title_bar);
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}
	
	//通过总数以及当前图片位置
	public void setView(AddPicItemListBean addPicItemListBean,int position){
		this.addPicItemListBean = addPicItemListBean;
		picsHashMap = addPicItemListBean.getPicsHashMap();
		
		adapter = new EditImagePagerAdapter(mContext,picsHashMap,imgPager);
		imgPager.setAdapter(adapter);
		
		mPagerChangeListener = new PagerChangeListener(); 
		imgPager.setOnPageChangeListener(mPagerChangeListener);
		imgPager.setCurrentItem(position);
		currentItem = position;
		
		setIndexView();
		setImgDesc();
	
	}
	
	private void setIndexView(){
		// The map holds one entry more than there are pictures, so the total shown is size minus
		// one. With four entries and currentItem 0, this shows 1/3.
		describeIndex.setText(currentItem + 1 + "/"+ (picsHashMap.size() - 1));
	}
	
	@Override
	public void switchTheme() {

		super.switchTheme();
	}

	public void onViewResult(int requestCode, int resultCode,
			Intent data) {
		
		//图片添加描述
		if(requestCode == 504 && data != null)
		{		
			// The description screen returns the edited bean. It replaces the entry under the same
			// picture path, and the map is written back to the list bean so that complete returns
			// the new caption.
			AddPicItemBean addPicItemBean = (AddPicItemBean)data.getExtras().getSerializable("addPicItemBean");
			String picPath =  addPicItemBean.getPicPath();
			picsHashMap.remove(picPath);
			picsHashMap.put(picPath, addPicItemBean);
			addPicItemListBean.setPicsHashMap(picsHashMap);
			
			if(adapter != null)
			{
				adapter.notifyDataSetChanged(picsHashMap);
				setImgDesc();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(isRotating) return;
		switch (v.getId()) {
		case R.id.btn_left:
			// After a deletion, back returns the changed set through complete so the caller sees
			// it; otherwise it is a plain back with no result. In both cases myGc then removes the
			// theme listener.
			if(hasDel)
			{
				complete();
			}else
			{
				onBackPressed();
			}
			myGc();
			break;
		case R.id.complete:
			complete();
			break;
		case R.id.del_pic:
		case R.id.delete:
			if(adapter != null)
			{
				hasDel = true;
				AddPicItemBean addPicItemBean = adapter.getData().get(currentItem);
				String picPath =  addPicItemBean.getPicPath();
				picsHashMap.remove(picPath);
				//如果不是最后一张，且有更多，则position需要递减
				//(如果为只有一张时，因为最后一张空白，所以也不需要处理)
				if(currentItem < picsHashMap.size() - 1)
				{
					// Each entry positioned after the removed one moves down one slot, and entries
					// with position -1 are left as they are. For example, deleting item 1 of items
					// 0, 1 and 2 turns position 2 into 1.
					Iterator<?> iterator=picsHashMap.entrySet().iterator();
					while(iterator.hasNext()){
						Map.Entry<?, ?> entry=(Map.Entry<?, ?>) iterator.next();
						String key_ = (String) entry.getKey();
						AddPicItemBean itemBean_ = picsHashMap.get(key_);
						int position = itemBean_.getPosition();
						if(-1 != position)
						{
							if(position > currentItem){
								position--;
							}
							itemBean_.setPosition(position);
						}
					}
				}
				addPicItemListBean.setPicsHashMap(picsHashMap);
				
				// Size 1 means only the extra entry remains and no pictures are left, so editing
				// ends and the empty set is returned.
				if(picsHashMap.size() == 1)
				{
					complete();
				}else
				{
					adapter.notifyDataSetChanged(picsHashMap);
					imgPager.setAdapter(adapter);
					
					//if delete last position when > 1 because one is blank
					if(picsHashMap.size() - 1 == currentItem)
					{
						// With four entries, deleting currentItem 2 (the last picture) leaves
						// three. Since 3 - 1 == 2, currentItem steps back to 1.
						currentItem --;
					}
					imgPager.setCurrentItem(currentItem);
					setIndexView();
					setImgDesc();
				}
			}
		
			break;
		case R.id.left_rotate:
			
			isRotating = true;
			if(adapter != null)
			{
				AddPicItemBean addPicItemBean = adapter.getData().get(currentItem);
				String thumbPaht =  addPicItemBean.getThumbPath();
				// The left button passes 1 and the right button 0 as the last argument. The
				// rotated bitmap comes back to mHandler as code 5.
				PicEditService.getInstance().rotateBitmap(mContext,mHandler, thumbPaht,1);
			}
			
			break;
		case R.id.right_rotate:
			
			isRotating = true;
			if(adapter != null)
			{
				AddPicItemBean addPicItemBean = adapter.getData().get(currentItem);
				String thumbPaht =  addPicItemBean.getThumbPath();
				PicEditService.getInstance().rotateBitmap(mContext,mHandler, thumbPaht,0);
			}
			
			break;
		case R.id.text_description:
			//打开当前图片的描述编辑界面
			if(adapter != null)
			{
				AddPicItemBean addPicItemBean = adapter.getData().get(currentItem);
				
				Intent imgDescIntent = new Intent(mContext,ImgDescActivity.class);
				Bundle imgDescBundle = new Bundle();
				imgDescBundle.putSerializable("addPicItemBean", addPicItemBean);
				imgDescIntent.putExtras(imgDescBundle);
				
				// 504 must match the request code checked in onViewResult.
				mActivity.startActivityForResult(imgDescIntent,504); 
				onGoTransition();
			}
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The map is stored on the list bean before the bean is put in the result under the key
	 * addPicItemList. The activity then finishes with RESULT_OK.
	 */
	private void complete(){
		
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		addPicItemListBean.setPicsHashMap(picsHashMap);
		bundle.putSerializable("addPicItemList", addPicItemListBean);
		data.putExtras(bundle);
		mActivity.setResult(Activity.RESULT_OK, data);
		mActivity.finish();
		onBackTransition();
	}
	
	/**
	 * Removes the theme listener registered in getView, then asks for garbage collection.
	 */
	public void myGc(){
		
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		System.gc();
	}
	
	//处理图片描述设置
	public void setImgDesc(){
		String imgDesc = "";
		if(adapter != null){
			AddPicItemBean addPicItemBean = adapter.getData().get(currentItem);
			imgDesc =  addPicItemBean.getImgDesc();
		}
		// A null or empty caption hides the caption line and clears its text.
		if(imgDesc == null || "".equals(imgDesc))
		{
			text_desc_tv.setVisibility(View.GONE);
			text_desc_tv.setText("");		
		}else
		{
			text_desc_tv.setText(imgDesc);
			text_desc_tv.setVisibility(View.VISIBLE);
		}
	}
	
	//定义viewpager的监听事件
	class PagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			setIndexView();
			setImgDesc();
		}
	}
	
	PagerChangeListener mPagerChangeListener = null;

	private Handler mHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) 
			{
				case 5:
					
					Bitmap rotaBmap = (Bitmap) msg.obj;
					if(adapter != null)
					{
						// isRotating takes the adapter's return value, so the lock stays on unless
						// that call returns false. Code 4098 clears the lock unconditionally.
						isRotating = adapter.notifyDataSetChanged(currentItem,rotaBmap);
					}
					break;
				
				case 4098:
					//避免点击旋转按钮和下面的事件重叠
					isRotating = false;
					break;	
					
			}			
		};
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//if is rotating img , do nothing for viewpager
		return isRotating;
	}
}
