/*
 * Shared base for post-editing screens: it holds the subject and message fields, the thread bean
 * being filled and a sending flag, and it guards leaving the editor. A back request is refused
 * with a toast while a send is running. If both fields are empty or missing it goes straight back.
 * Otherwise it opens a full-screen confirmation popup whose clicks come back through onClick,
 * where only the confirm button actually leaves.
 */
package com.torvivex.client.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.PostThreadBean;

public abstract class PostBaseView extends BaseView {
	
	protected PopupWindow giveUpEditDialog;
	protected EditText subject;
    protected EditText message;
    protected PostThreadBean postThread = new PostThreadBean();
	protected boolean isSending = false;
	protected int add_pic_p;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_layout: {
			giveUpEditDialog.dismiss();
			break;
		}
		case R.id.dialog_button_cancle: {
			giveUpEditDialog.dismiss();
			break;
		}
		case R.id.dialog_button_ok: {
			giveUpEditDialog.dismiss();
			onBackPressed();
			break;
		}
		default: {
			break;
		}
		}
	}
	
	public boolean onKeyCodeBackDown(){
		if (isSending) {
			showToastShort(R.string.send_ing);
		} else {
				// Text in either field counts as unsaved input, so an empty subject with a
				// non-empty message still asks for confirmation.
				if ((subject != null && !"".equals(subject.getText().toString())) || (message != null && !"".equals(message.getText().toString()))) {
					onBack();
				} else {
					onBackPressed();
				}
		}
		// Returns the sending flag, which this method never changes, so true means the press was
		// only answered with a toast.
		return isSending;
	}
	
	private void onBack() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.btn2_dialog_layout, null);
		LinearLayout dialogLayout = (LinearLayout) view.findViewById(R.id.dialog_layout);
		dialogLayout.setOnClickListener(this);
		TextView ok = (TextView) view.findViewById(R.id.dialog_button_ok);
		ok.setText(R.string.confirm);
		TextView quit = (TextView) view.findViewById(R.id.dialog_button_cancle);
		quit.setText(R.string.cancle);
		TextView describe = (TextView) view.findViewById(R.id.dialog_content);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText(R.string.hint_dialog_title);
		describe.setText(R.string.give_up_edit);
		// A new focusable full-screen window is built on every call; the empty BitmapDrawable
		// background is set so the window can react to outside touches and back.
		giveUpEditDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		giveUpEditDialog.setBackgroundDrawable(new BitmapDrawable());
		// The popup is anchored to the post title bar looked up in the hosting activity, so that
		// view must exist in its layout.
		giveUpEditDialog.showAtLocation((View) mActivity.findViewById(R.id.post_title_bar), Gravity.CENTER_HORIZONTAL, 0, 0);
		giveUpEditDialog.update();
		ok.setOnClickListener(this);
		quit.setOnClickListener(this);
	}
}
