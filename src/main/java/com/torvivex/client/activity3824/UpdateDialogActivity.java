/*
 * Shows a dialog-style window in one of two modes, chosen by the int extra "message". A nonzero
 * value is a string resource shown centered, with acknowledge buttons, and either button just
 * closes the window. Zero shows stored update notes from SharedPreUtil; there, OK starts
 * UpdateService with op 2 and cancel closes. id is kept in a field so that onClick can tell the
 * modes apart.
 */
package com.torvivex.client.activity3824;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.util.SharedPreUtil;

public class UpdateDialogActivity extends Activity implements View.OnClickListener{

    private TextView dialog_msg;
    private TextView dialog_btn_ok;
    private TextView dialog_btn_cancel;
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent getIntent = getIntent();
        id = getIntent.getIntExtra("message", 0);
        
        setContentView(R.layout.btn2_update_dialog_layout);
        dialog_msg = ((TextView) findViewById(R.id.update_dialog_content));
        dialog_btn_ok = ((TextView) findViewById(R.id.update_dialog_button_ok));
        dialog_btn_cancel = ((TextView) findViewById(R.id.update_dialog_button_cancle));
        dialog_btn_ok.setOnClickListener(this);
        dialog_btn_cancel.setOnClickListener(this);
        
        // id is used as a string resource id, so any nonzero value selects the message mode.
        if(getIntent != null && id != 0){
        	dialog_msg.setText(id);
        	dialog_msg.setGravity(Gravity.CENTER);
        	dialog_btn_ok.setText(R.string.understanding);
        	dialog_btn_cancel.setText(R.string.incomprehension);
        }else{
        	String updateInfo = SharedPreUtil.getUpdateData(UpdateDialogActivity.this).getContent();
        	// Null or empty notes show a toast and leave the message text unchanged; the buttons
        	// still work.
        	if(updateInfo != null && !"".equals(updateInfo)){
        		// Lines starting with "&nbsp;" are indented with a full-width space plus two
        		// spaces.
        		String str = updateInfo.replaceAll("\n&nbsp;", "\n\u3000  ");
        		dialog_msg.setText(str);
				// Lets long update notes scroll inside the text view.
				dialog_msg.setMovementMethod(ScrollingMovementMethod.getInstance());
        	}else{
        		Toast.makeText(this, R.string.failure_to_getupdate_info, Toast.LENGTH_SHORT).show();
        	}
        }
    }

	@Override
	public void onClick(View v) {
		// Update mode; in message mode any click only closes the window.
		if(id == 0){
			 if (v == dialog_btn_ok){
				 Intent intent = new Intent(this, UpdateService.class);
				 intent.putExtra("op", 2);
				 startService(intent);
				 finish();
			 }
			 if(v == dialog_btn_cancel){
				 finish();
			 }
		}else{
			finish();
		}
		
	}
}
