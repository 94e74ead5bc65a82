/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): WeChat share and
 * sign-in. There is no WeChat app here, so the IWXAPI it makes answers as the real SDK does when
 * WeChat is not installed: nothing registered, no intent from WeChat, supported API 0, nothing
 * sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			public boolean registerApp(String appId) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}

			public int getWXAppSupportAPI() {
				return 0;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
