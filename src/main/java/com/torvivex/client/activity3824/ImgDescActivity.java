/*
 * Edits the description of one picture. The AddPicItemBean from the intent extras fills the text
 * box, limited to 25 characters through TextUtil, and the soft keyboard opens at start. A watcher
 * keeps a remaining-character counter current. Tapping complete writes the text back into the bean
 * and returns it as the result with RESULT_OK. The left button and the back key leave through
 * onBackPressed, with no result data set here.
 */
package com.torvivex.client.activity3824;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.TextUtil;

public class ImgDescActivity extends BaseActivity implements ThemeSwitchListener{
	private ThemeResManager mThemeResMgr;
	
	private View titleBar;
	private EditText message;
	private TextView text_num;
	
	private AddPicItemBean addPicItemBean = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_description);
		mThemeResMgr = ThemeResManager.getInstance(this);
		
		titleBar = findViewById(R.id.title_bar);
		leftBtn=(ImageView) findViewById(R.id.btn_left);
		complete=(TextView) findViewById(R.id.complete);
		
		leftBtn.setOnClickListener(this);
		complete.setOnClickListener(this);
		
		message = (EditText) findViewById(R.id.message);
		text_num = (TextView) findViewById(R.id.text_num);
		
		// The watcher is attached before the stored description is set, so that initial text
		// already updates the counter.
		message.addTextChangedListener(textWatcher);
		// The counter in textWatcher assumes this same 25-character limit.
		TextUtil.textFilter(this, message, 25, null);
		Intent i = getIntent();
		addPicItemBean = (AddPicItemBean)i.getExtras().getSerializable("addPicItemBean");
		
		message.setText(addPicItemBean.getImgDesc());
		//弹出输入法
		message.setFocusable(true);
		// The field is focused first because showSoftInput acts on the view that has focus.
		message.setFocusableInTouchMode(true);
		message.requestFocus();
		
		InputMethodManager inputManager =(InputMethodManager)message.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(message, 0);
		//弹出输入法结束
		switchTheme();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_left:
				onBackPressed();
				break;
				
			case R.id.complete:
				Intent data = new Intent();
				addPicItemBean.setImgDesc(message.getText().toString ());
				Bundle bundle = new Bundle();
				bundle.putSerializable("addPicItemBean", addPicItemBean);
				data.putExtras(bundle);
				setResult(RESULT_OK,data);
				finish();
				onBackTransition();
				break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through onBackPressed and consumed, so it leaves the same way as the left
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed ();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int length=s.toString().length();
			// Example: with 10 characters typed, the counter reads "15/25".
			text_num.setText(25-length+"/25");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
	
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	};
	
	@Override
	public void switchTheme() {
	}
}
