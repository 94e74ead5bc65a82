/*
 * Progress callbacks for one picture at a time: start, progress, server response, completion and
 * error. A caller that updates views from them must switch to the UI thread itself.
 */
package com.torvivex.client.listener;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.UploadPicResponseBean;

/**
 * 图片上传的回调（在上传线程中调用；onUploadPicError 的参数为 null 表示整个发送失败）
 */
public interface UploadPicListener {
	void onUploadPicStart(AddPicItemBean addPicItemBean);

	void onUploadPicProgress(AddPicItemBean addPicItemBean);

	void onUploadPicResponse(AddPicItemBean addPicItemBean, UploadPicResponseBean uploadPicResponseBean);

	void onUploadPicComplete(AddPicItemBean addPicItemBean);

	void onUploadPicError(AddPicItemBean addPicItemBean);
}
