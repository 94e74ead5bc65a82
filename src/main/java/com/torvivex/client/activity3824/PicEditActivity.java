/*
 * Opens the photo editor on PicEditView with the photo list serialized under "addPicItemList" and
 * the photo index from "click_pic_position", which defaults to 0. Activity results go to the view.
 * The back key is routed through the title-bar back button.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvivex.client.bean.AddPicItemListBean;
import com.torvivex.client.view.PicEditView;

public class PicEditActivity extends BaseActivity {
	private PicEditView picEditView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.picEditView = new PicEditView();
		this.picEditView.getView(this);
		//获取上一界面传过来的所有照片信息及当前编辑照片的position
		 Intent intent = this.getIntent();
	     // getExtras() returns null when the intent has no extras, so callers must always supply
	     // the list extra.
	     AddPicItemListBean addPicItemListBean = (AddPicItemListBean)intent.getExtras().getSerializable("addPicItemList");
	     //点击事件的position,这里是指当前编辑照片的position
	     int cliPicPosition = intent.getIntExtra("click_pic_position", 0);
	     this.picEditView.setView(addPicItemListBean, cliPicPosition);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class handles the result first, then the editor view gets the same request and
		// result codes.
		this.picEditView.onViewResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does what the title-bar back does: after a delete it returns the edited list.
			findViewById(R.id.btn_left).performClick();// 结束该Activity
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
}
