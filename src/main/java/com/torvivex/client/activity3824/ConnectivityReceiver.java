/*
 * On each broadcast it checks through NetHelper.HttpTest whether the network answers. Only when it
 * does, it starts UpdateService with the integer extra "op" set to 5.
 */
package com.torvivex.client.activity3824;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvivex.client.util.LogUtil;
import com.torvivex.client.util.NetHelper;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        LogUtil.e("ConnectivityReceiver==>", "onReceive");
        boolean hasNet = NetHelper.HttpTest(context);
        if (hasNet){
        	Intent i = new Intent(context, UpdateService.class);
        	i.putExtra("op", 5);
        	context.startService(i);
        }
	}

}
