/*
 * Handles update broadcasts by their "action_id" extra. 4097 shows the update dialog when this
 * app's task is on top, and otherwise asks UpdateService to post a notification with op 3. 4098
 * opens MainActivity and passes the same id on. Other ids are ignored.
 */
package com.torvivex.client.activity3824;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvivex.client.util.LogUtil;

import java.util.List;

/**
 * 更新广播接收器
 *
 */
public class UpdateReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.e("UpdateReceiver", "onReceive");
		int action_id = intent.getIntExtra("action_id", 0);

		switch(action_id){
		case 4097://应用在前台时弹出更新对话框，否则发通知
			ActivityManager mActivityManager = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
			String packagename = context.getPackageName();
			// Only the topmost task is requested and compared with this package.
			List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1); 
			if(tasks != null && tasks.size() > 0){
				ActivityManager.RunningTaskInfo running =  tasks.get(0); 
				if(packagename.equals(running.baseActivity.getPackageName())){
					// The received intent is reused, so its extras reach UpdateDialogActivity;
					// without a "message" extra the dialog opens in update mode. A receiver
					// context needs the new-task flag to start an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, UpdateDialogActivity.class);
					context.startActivity(intent);
				}else{
					openUpdateNotification(context);
				}
			}else{
				// With no task information, the update falls back to a notification.
				openUpdateNotification(context);
			}
			break;
		case 4098://打开主界面
			Intent mIntent = new Intent(context,MainActivity.class);
			mIntent.putExtra("action_id", 4098);
			LogUtil.e("UpdateReceiver--action_id", "action_id=0x1002");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
			break;
		default:
			break;
		}
	}
	
	public void openUpdateNotification(Context context){
		Intent intent = new Intent(context,UpdateService.class);
		intent.putExtra("op", 3);
		context.startService(intent);
	}

}
