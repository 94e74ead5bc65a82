/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): the link to the WeChat app.
 * See WXAPIFactory for what the stand-in answers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
