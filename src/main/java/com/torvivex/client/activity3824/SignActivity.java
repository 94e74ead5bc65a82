/*
 * Shows the sign screen. A SignView is set up with this activity and asked to load its data
 * through getInfo. Activity results are forwarded to that view, and back sets RESULT_OK and closes
 * the screen.
 */
package com.torvivex.client.activity3824;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvivex.client.view.SignView;

/**
 * Android 客户端的SignActivity类
 * 
 */
public class SignActivity extends BaseActivity {
    private SignView signGridView; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    		signGridView = new SignView();
    		signGridView.initView(this);
    		signGridView.getInfo();
    		
    }
   
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// signGridView is set in onCreate, before any result can arrive.
		signGridView.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returns true, so super.onKeyDown doesn't handle the back key again.
			setResult(RESULT_OK);
			finish();
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
}
