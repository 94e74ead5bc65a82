/*
 * Builds the feedback screen on the host activity and routes the back and send buttons to its
 * click handler. Tapping send hides the keyboard, requires a non-empty subject and then a
 * non-empty message, and passes both to a new FeedBackService along with a Handler. Integer
 * message codes posted to that Handler drive the progress dialog, the toasts and leaving the
 * screen.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.service.FeedBackService;
import com.torvivex.client.util.InputMethodUtil;
import com.torvivex.client.util.TextUtil;

/**
 * 反馈意见界面
 * @category 反馈意见界面
 */
public class FeedBackView extends BaseView implements View.OnClickListener{
	
	TextView send = null;
	
	EditText subject = null;
	EditText message = null;
	
	FeedBackService fbService = null;
	
	public FeedBackView(Context c){
		super.initView(c);
	}
	
	/**
	 * 初始化
	 */
	public void initView(){
		mActivity.setContentView(R.layout.feedback);
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.feedback);
		
		send = (TextView) mActivity.findViewById(R.id.send);
		send.setVisibility(View.VISIBLE);
		send.setText(R.string.send);
		send.setOnClickListener(this);
		
		subject = (EditText)mActivity.findViewById(R.id.subject);
		message = (EditText)mActivity.findViewById(R.id.message);
		
		switchTheme();
	}
	
	@Override
	public void onClick(View v) {
		// BaseView gets the click first, since the left button registers this listener but has no
		// case in the switch below.
		super.onClick(v);
		switch(v.getId()){
			case R.id.send:
				//隐藏输入法
				InputMethodUtil.hideInputMethod(mContext,v);
				sendData();   //提交给Service处理
			break;
			default:
			break;
		}
	}
	
	/**
	 * 将标题、内容提交给Service处理
	 */
	private void sendData(){
		String title = subject.getText().toString();
		// Subject is checked before the message, so only the first empty field's hint is shown.
		if(TextUtil.isEmpty(title)){
			showToastShort(R.string.subject_hint);
		}else{
			String content = message.getText().toString();
			if(TextUtil.isEmpty(content)){
				showToastShort(R.string.message_hint);
			}else{
				fbService = new FeedBackService(mContext,title,content);
				fbService.send(handler);
			}
		}
	}

	/**
	 * 处理子线程返回的结果 
	 */
    private Handler handler = new Handler(){
		// The no-argument Handler runs messages on the looper of the thread that constructs this
		// view.
		public void handleMessage(Message msg) {
			
			// 1 shows progress, 2 reports failure and dismisses, 3 only dismisses, 4 reports
			// success and goes back; other codes are ignored.
			switch(msg.what){
			case 1:
				showProgress(mContext.getResources().getString(R.string.send_ing));
				break;
			case 2:
				showToastShort(R.string.send_fail);
				dismissProgress();
				break;
			case 3:
				dismissProgress();
				break;
			case 4:
				showToastShort(R.string.send_success);
				onBackPressed();
				break;
			}
		}
	};
}
