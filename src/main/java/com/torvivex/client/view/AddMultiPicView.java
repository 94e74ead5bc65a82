/*
 * Shows a grid of picked pictures and keeps it in step with the picture picker, the picture editor
 * and upload progress. The list bean wraps the map of entries that the adapter draws, and the
 * whole bean goes to PicSelectActivity (code 700) or PicEditActivity (code 503). Their results
 * come back through onViewResult, which swaps in the returned map. Upload callbacks can arrive on
 * other threads, so each one posts a message to the handler, which updates the cell views for that
 * picture. initView must run first, because it sets the context, activity and grid that everything
 * else uses.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity3824.PicEditActivity;
import com.torvivex.client.activity3824.PicSelectActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.adapter.NoScrollGridViewAdapter;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.AddPicItemListBean;
import com.torvivex.client.bean.UploadPicResponseBean;
import com.torvivex.client.listener.AddPicListener;
import com.torvivex.client.listener.UploadPicListener;

import java.util.HashMap;

/**多图添加显示控件**/
public class AddMultiPicView extends BaseView implements UploadPicListener,AddPicListener{

	GridView mGridView = null;
	protected PopupWindow giveUpEditDialog;
	protected NoScrollGridViewAdapter addPicAdapter = null;
	/**
	 * Both picker and editor get this bean, so after each result it is replaced by the returned
	 * copy instead of being edited in place.
	 */
	protected AddPicItemListBean addPicItemListBean = new AddPicItemListBean();
	/**
	 * Backs the adapter. A result or restore replaces the map object, and the adapter is then told
	 * about the new one.
	 */
	protected HashMap<String, AddPicItemBean> picsHashMap = new HashMap<String, AddPicItemBean>();
	
	/**
	 * While true, onAddPic and onEditPic return at once without opening any activity.
	 */
	boolean isSending = false;
	int mItemWidthSize = 0;
	
	public void initView(Context context,GridView gridView) {
		super.initView(context);
		mGridView = gridView;
		// The cast truncates the density, so a density of 2.75 counts as 2.
		int dim_size = (int) mContext.getResources().getDisplayMetrics().density;
		// Takes 20 density units off each side and splits the rest into five columns, e.g. width
		// 1080 at density 3 gives (1080-60-60)/5 = 192.
		int itemSize = (mContext.getResources().getDisplayMetrics().widthPixels - dim_size*20 - dim_size*20)/5;
		// Sizes the grid for two rows plus a small gap, e.g. 192*2 + 18 = 402 pixels.
		mGridView.getLayoutParams().height = itemSize * 2 + dim_size*6;
		
		initData();
	}
	
	protected void initData(){
		// Starts from an empty map so any earlier pictures are dropped before the placeholder goes
		// in.
		picsHashMap.clear();
		AddPicItemBean addPicItemBean = new AddPicItemBean();
		addPicItemBean.setAddPic(false);
		addPicItemBean.setPosition(-1);
		// The placeholder has position -1 and addPic false and sits under the key "none", apart
		// from real pictures.
		picsHashMap.put("none", addPicItemBean);
		// Links the bean to the same map object, so picker and editor see this reset state.
		addPicItemListBean.setPicsHashMap(picsHashMap);
		// A new adapter is built on every reset, which replaces any earlier one on the grid.
		addPicAdapter = new NoScrollGridViewAdapter(mContext, picsHashMap, mGridView, this);
		mGridView.setAdapter(addPicAdapter);
	}
	
	/**
	 * Does the same as clear: rebuilds the map and adapter from scratch.
	 */
	public void remove(){
		initData();
	}
	
	/**
	 * Leaves the grid as a fresh one, holding only the "+" entry.
	 */
	public void clear(){
		initData();
	}
	
	public HashMap<String, AddPicItemBean> getPicsHashMap(){
		return picsHashMap;
	}
	
	protected void onViewResult(int requestCode, int resultCode, Intent data) {
		// Code 700 is the one onAddPic uses, so this branch takes the picker's result.
		if (resultCode == Activity.RESULT_OK && requestCode == 700) {
			if(data==null)return;
			Bundle bundle=data.getExtras();
			// The key must match the one onAddPic and onEditPic used to send the bean.
			AddPicItemListBean ipListBean = (AddPicItemListBean) bundle.getSerializable("addPicItemList");
			addPicItemListBean = ipListBean;
			picsHashMap = addPicItemListBean.getPicsHashMap();
			// A null or empty map returns early and leaves the grid's adapter as it was, though
			// the fields already hold the new bean.
			if(picsHashMap == null || picsHashMap.isEmpty())return;
			// Reuses the existing adapter when there is one and only passes it the new map.
			if(addPicAdapter == null){
				addPicAdapter = new NoScrollGridViewAdapter(mContext, picsHashMap, mGridView, this);
				mGridView.setAdapter(addPicAdapter);
			}else{
				addPicAdapter.notifyDataSetChanged(picsHashMap);
			}
		} else if(resultCode == Activity.RESULT_OK && requestCode == 503){
			if(data==null)return;
			Bundle bundle=data.getExtras();
			AddPicItemListBean ipListBean = (AddPicItemListBean) bundle.getSerializable("addPicItemList");
			addPicItemListBean = ipListBean;
			picsHashMap = addPicItemListBean.getPicsHashMap();
			if(picsHashMap == null || picsHashMap.isEmpty())return;
			if(addPicAdapter == null){
				addPicAdapter = new NoScrollGridViewAdapter(mContext, picsHashMap, mGridView, this);
				mGridView.setAdapter(addPicAdapter);
			}else{
				addPicAdapter.notifyDataSetChanged(picsHashMap);
			}
		}
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the current map back into the bean so the saved copy matches what the grid shows.
		addPicItemListBean.setPicsHashMap(picsHashMap);
		outState.putSerializable("addPicItemListBean", addPicItemListBean);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads under the same key that onSaveInstanceState wrote.
		addPicItemListBean = (AddPicItemListBean) savedInstanceState.getSerializable("addPicItemListBean");
		picsHashMap = addPicItemListBean.getPicsHashMap();
		// As with results, a null or empty map leaves the current adapter untouched.
		if(picsHashMap == null || picsHashMap.isEmpty())return;
		if(addPicAdapter == null){
			addPicAdapter = new NoScrollGridViewAdapter(mContext, picsHashMap, mGridView, this);
			mGridView.setAdapter(addPicAdapter);
		}else{
			addPicAdapter.notifyDataSetChanged(picsHashMap);
		}
	}
	
	@Override
	public void onUploadPicStart(AddPicItemBean addPicItemBean) {
		// Start, progress and completion each post their own message code so the grid is touched
		// only on the handler's thread.
		Message hMsg = handler.obtainMessage(16385, addPicItemBean);
		handler.sendMessage(hMsg);
	}
	@Override
	public void onUploadPicProgress(AddPicItemBean addPicItemBean) {
		Message hMsg = handler.obtainMessage(16386, addPicItemBean);
		handler.sendMessage(hMsg);
	}
	/**
	 * Nothing is done with the server response here.
	 */
	@Override
	public void onUploadPicResponse(AddPicItemBean addPicItemBean, UploadPicResponseBean uploadPicResponseBean) {
	}
	@Override
	public void onUploadPicComplete(AddPicItemBean addPicItemBean) {
		Message hMsg = handler.obtainMessage(16387, addPicItemBean);
		handler.sendMessage(hMsg);
	}
	@Override
	public void onUploadPicError(AddPicItemBean addPicItemBean) {
		// A null entry means the failure belongs to no single picture, so it goes to a general
		// message that shows a toast and closes the progress dialog.
		if(addPicItemBean == null){
			handler.sendEmptyMessage(4195329);
		}else{
			Message hMsg = handler.obtainMessage(16388, addPicItemBean);
			handler.sendMessage(hMsg);
		}
	}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this view, and messages
	 * are handled there.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 16385:
				AddPicItemBean addPicItemBean = (AddPicItemBean) msg.obj;
				// Finds the cell's child views by tags made of the picture path plus a suffix, so
				// these strings must match the tags on the grid cells.
				RelativeLayout upload_state_layout = (RelativeLayout)mGridView.findViewWithTag(addPicItemBean.getPicPath()+"upload_state_layout");
				ImageButton upload_control = (ImageButton)mGridView.findViewWithTag(addPicItemBean.getPicPath()+"upload_control");
				TextView progress_view = (TextView)mGridView.findViewWithTag(addPicItemBean.getPicPath()+"progress_view");
				upload_state_layout.setVisibility(View.VISIBLE);
				upload_control.setVisibility(View.GONE);
				String progress = addPicItemBean.getProgress();
				progress_view.setText(progress);
				break;
			case 16386:
				AddPicItemBean addPicItemBean2 = (AddPicItemBean) msg.obj;
				RelativeLayout upload_state_layout2 = (RelativeLayout)mGridView.findViewWithTag(addPicItemBean2.getPicPath()+"upload_state_layout");
				ImageButton upload_control2 = (ImageButton)mGridView.findViewWithTag(addPicItemBean2.getPicPath()+"upload_control");
				TextView progress_view2 = (TextView)mGridView.findViewWithTag(addPicItemBean2.getPicPath()+"progress_view");
				upload_state_layout2.setVisibility(View.VISIBLE);
				upload_control2.setVisibility(View.GONE);
				String progress2 = addPicItemBean2.getProgress();
				progress_view2.setText(progress2);
				break;
			// Completion updates the cell just as start and progress do: state layout shown,
			// control button hidden, progress text set.
			case 16387:
				AddPicItemBean addPicItemBean3 = (AddPicItemBean) msg.obj;
				RelativeLayout upload_state_layout3 = (RelativeLayout)mGridView.findViewWithTag(addPicItemBean3.getPicPath()+"upload_state_layout");
				ImageButton upload_control3 = (ImageButton)mGridView.findViewWithTag(addPicItemBean3.getPicPath()+"upload_control");
				TextView progress_view3 = (TextView)mGridView.findViewWithTag(addPicItemBean3.getPicPath()+"progress_view");
				upload_state_layout3.setVisibility(View.VISIBLE);
				upload_control3.setVisibility(View.GONE);
				String progress3 = addPicItemBean3.getProgress();
				progress_view3.setText(progress3);
				break;
			// On a per-picture error the control button is shown again and the progress text is
			// left as it was.
			case 16388:
				AddPicItemBean addPicItemBean4 = (AddPicItemBean) msg.obj;
				RelativeLayout upload_state_layout4 = (RelativeLayout)mGridView.findViewWithTag(addPicItemBean4.getPicPath()+"upload_state_layout");
				ImageButton upload_control4 = (ImageButton)mGridView.findViewWithTag(addPicItemBean4.getPicPath()+"upload_control");
				upload_state_layout4.setVisibility(View.VISIBLE);
				upload_control4.setVisibility(View.VISIBLE);
				break;
			// Here the message has no object, only the code sent when the error callback got a
			// null entry.
			case 4195329:
				showToastLong(R.string.send_fail);
				dismissProgress();
				break;
			}
		}
	};
	
	@Override
	public void onAddPic() {
		if(isSending){
			return;
		}
		Intent i = new Intent(mContext, PicSelectActivity.class);
		Bundle b = new Bundle();
		// Sends the whole current list so the picker can show what is already chosen. The result
		// comes back in onViewResult under the same key.
		b.putSerializable("addPicItemList", addPicItemListBean);
		i.putExtras(b);
		mActivity.startActivityForResult(i, 700);
		// Called right after starting the activity so the slide-in animation applies to that
		// switch.
		onGoTransition();
	}

	@Override
	public void onReSend() {
	}

	@Override
	public void onEditPic(int position) {
		if(isSending){
			return;
		}
		Intent i = new Intent(mContext, PicEditActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("addPicItemList", addPicItemListBean);
		i.putExtras(b);
		// Tells the editor which picture was tapped, along with the full list.
		i.putExtra("click_pic_position", position);
		mActivity.startActivityForResult(i, 503);
		onGoTransition();
	}
	
}
