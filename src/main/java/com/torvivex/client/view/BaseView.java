/*
 * Base for view helpers tied to one Activity: it keeps the context and activity, and offers
 * progress dialogs, a loading panel, toasts, slide transitions, a login prompt and activity
 * switching. initView must run before any helper, since they all use mContext or mActivity. It
 * casts the context to Activity, so a non-Activity context throws ClassCastException. The
 * loading-panel fields are not set here and must be set before those methods are used.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity3824.LoginActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.theme.ThemeResManager;

/**控件基类**/
public class BaseView implements View.OnClickListener,ThemeSwitchListener{
		
	protected Context mContext = null;
	protected Activity mActivity = null;
	
	protected LinearLayout topView;
	protected View titleBar;
	protected ImageView leftBtn, rightBtn;
	protected TextView title;
	protected EditText title_edit;
	protected TextView barText;
	
	protected LinearLayout load_layout;
	protected ProgressBar load_pb;
	protected TextView load_tv;
	
	protected PopupWindow popDialog;
	protected ProgressDialog pd = null;
	protected ThemeResManager mThemeResMgr = null;
	protected TextView login_hint = null;
	
	public void initView(Context context){
		mContext = context;
		mActivity = (Activity)context;
		// Fetches the shared theme resource manager for this context.
		mThemeResMgr = ThemeResManager.getInstance(mContext);
		
	}
	
	protected void showProgress(){
		// Each call makes a new dialog and replaces pd, so dismissProgress closes only the latest
		// one.
		pd = new ProgressDialog(mContext);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(mContext.getString(R.string.dialog_tv));
		pd.show();
	}
	
	protected void showProgress(String msg){
		pd = new ProgressDialog(mContext);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(msg);
		pd.show();
	}
	
	protected void showProgressNoMsg(){
		pd = new ProgressDialog(mContext);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// After the dialog is shown, its window content is replaced by a custom layout, so no
		// message text appears.
		pd.getWindow().setContentView(R.layout.prog_dialog_layout);
	}
	
	protected void dismissProgress(){
		// Any exception from dismissing is caught and ignored, so a call with no dialog or a
		// dialog already gone does nothing.
		try {
			if(pd != null){
				pd.dismiss();
			}
		} catch (Exception e) {
		}
	}

	protected void showLoadingView(){
		// topView is optional and null-checked, but load_layout, load_pb and load_tv must be set
		// before this is called.
		if(topView != null){
			topView.setVisibility(View.VISIBLE);
		}
		load_layout.setVisibility(View.VISIBLE);
		load_pb.setVisibility(View.VISIBLE);
		load_tv.setVisibility(View.VISIBLE);
		load_tv.setText(R.string.load_ing);
	}
	
	/**
	 * Keeps the text visible but hides the spinner, so the panel turns into an error message.
	 */
	protected void loadingErrorView(){
		load_pb.setVisibility(View.GONE);
		load_tv.setText(R.string.load_error_tv);
	}
	
	protected void loadingErrorView(String msg){
		load_pb.setVisibility(View.GONE);
		load_tv.setText(msg);
	}
	
	protected void loadingErrorView(int resid){
		load_pb.setVisibility(View.GONE);
		load_tv.setText(resid);
	}
	
	/**
	 * Same as the error forms, but shows the no-data text instead.
	 */
	protected void loadingEmptyView(){
		load_pb.setVisibility(View.GONE);
		load_tv.setText(R.string.no_data_and_click);
	}
	
	protected void dismissLoadingView(){
		if(topView != null){
			topView.setVisibility(View.GONE);
		}
		load_layout.setVisibility(View.GONE);
		load_pb.setVisibility(View.GONE);
		load_tv.setVisibility(View.GONE);
	}
	
	@Override
	public void switchTheme() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the left title button is handled. Clicks from any other view are ignored.
		case R.id.btn_left:
			onBackPressed();
			break;
		}
	}
	
	public void onBackPressed() {
		// The transition is set after the activity handles back, and exceptions from either call
		// are swallowed.
		try {
			mActivity.onBackPressed();
			onBackTransition();
		} catch (Exception e) {
		}
	}
	
	protected void showToastLong(int textid){
		Toast.makeText(mContext, textid, Toast.LENGTH_LONG).show();
	}
	
	protected void showToastLong(String text){
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}
	
	protected void showToastShort(int textid){
		Toast.makeText(mContext, textid, Toast.LENGTH_SHORT).show();
	}
	
	protected void showToastShort(String text){
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
	
	protected void onGoTransition() {
		// overridePendingTransition takes effect only right after a startActivity or finish call,
		// so callers run it straight after those.
		mActivity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}
	
	protected void onBackTransition() {
		mActivity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}
	
	protected void goLogin(String err_mag, final int requestCode){
		// A null or empty message falls back to the default login prompt string.
		if(err_mag == null || "".equals(err_mag)){
			err_mag = mContext.getResources().getString(R.string.go_login);
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.hint_dialog_title)
				.setMessage(err_mag)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// requestCode is final so this inner listener can capture it. The
								// login result comes back to the activity under that code.
								goLogin(requestCode);
							}
				})
				.show();
	}
	
	protected void goLogin(int requestCode){
		Intent intent = new Intent(mContext, LoginActivity.class);
		mActivity.startActivityForResult(intent, requestCode);
		onGoTransition();
	}
	
	protected void onStartActivity(Context packageContext, Class<?> cls){
		Intent intent = new Intent();
		intent.setClass(packageContext, cls);
		onStartActivity(intent);
	}
	
	protected void onStartActivity(Context packageContext, Class<?> cls, Bundle bundle){
		Intent intent = new Intent();
		intent.setClass(packageContext, cls);
		intent.putExtras(bundle);
		onStartActivity(intent);
	}
	
	protected void onStartActivity(Intent intent){
		mActivity.startActivity(intent);
		onGoTransition();
		// Finishes the current activity after starting the new one, so the new screen replaces it.
		mActivity.finish();
	}

	protected static enum ThreadStatus {
        FREE, BUSY, DESTROY
    }
	
}
