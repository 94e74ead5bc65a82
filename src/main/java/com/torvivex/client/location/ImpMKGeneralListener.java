/*
 * Shows a short toast for the network and key-permission status codes reported by the Baidu map
 * SDK, using the context given at construction.
 */
package com.torvivex.client.location;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;
import com.torvivex.client.activity3824.R;

/**
 * 常用事件监听，用来处理通常的网络错误，授权验证错误等
 * 
 */
public class ImpMKGeneralListener implements MKGeneralListener {
	
	private Context mContext;
	
	/**
	 * 构造事件处理
	 * @param c  上下文
	 */
	public ImpMKGeneralListener(Context c){
		mContext = c;
	}
	
	/**
	 * Only codes 2 and 3 produce a message, and any other value is ignored without notice.
	 */
	@Override
	public void onGetNetworkState(int iError) {
		// 2：网络连接错误，3：网络数据错误
		if(iError == 2){
			Toast.makeText(mContext, R.string.your_net_word_out, Toast.LENGTH_SHORT).show();
		}else if (iError == 3) {
			Toast.makeText(mContext, R.string.please_input_right_searching_condition, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Any nonzero code is treated as a key failure. Zero shows a success toast, so every
	 * successful check shows a message too.
	 */
	@Override
	public void onGetPermissionState(int iError) {
		//非零值表示key验证未通过
		if (iError != 0) {
			//授权Key错误：
			Toast.makeText(mContext, R.string.bai_key_approve_error, Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(mContext, R.string.bai_key_approve_success, Toast.LENGTH_SHORT).show();
		}
	}
}
