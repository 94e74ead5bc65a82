/*
 * A TimerTask that, on each timer tick, asks PushService to check twice, first with argument 0 and
 * then with 1, unless the user's setup info turns push off. The work runs on the Timer's own
 * thread.
 */
package com.torvivex.client.task;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.service.PushService;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.Tm;

import java.util.TimerTask;

/**
 * 定时检测推送（在定时器线程中执行）：设置里关闭了推送时不检测；
 * 否则先查论坛推送（push），再查平台推送（torvivexPush），有新推送时由 PushService 发通知
 */
public class PushTask extends TimerTask {

	private Context mContext;

	public PushTask(Context context, Handler handler, Tm tm, long delay, long period) {
		mContext = context;
	}

	@Override
	public void run() {
		// Only the exact string "false" skips the check; any other value, including null, counts
		// as push on, and equals on the literal never throws.
		if ("false".equals(SharedPreUtil.getSetUpInfo(mContext, "push_on_off"))) {
			return;
		}
		PushService.getInstance().push(0);
		PushService.getInstance().push(1);
	}
}
