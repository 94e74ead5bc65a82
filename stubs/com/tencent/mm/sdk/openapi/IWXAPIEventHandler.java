/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler): receives the
 * requests and answers WeChat hands over through IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
