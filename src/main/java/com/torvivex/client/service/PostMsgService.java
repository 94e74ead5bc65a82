/*
 * Singleton that publishes a new thread: on a background task it uploads pending pictures, appends
 * their image tags, an optional tail line and an address to the body, posts it to the new-thread
 * endpoint and reports the outcome through Handler codes. initService must run before postMsg,
 * since the instance is built without a Context. After a successful post, clearPicData clears the
 * stored upload size and deletes the upload directory on the SD card.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.PostDetailDataInfo;
import com.torvivex.client.bean.PostThreadBean;
import com.torvivex.client.bean.TailBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.listener.UploadPicListener;
import com.torvivex.client.manager.DataCleanManager;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PostMsgService {
	
	private PostMsgService() {
	}

	/**
	 * Built eagerly; mContext stays null until initService is called.
	 */
	private static final PostMsgService instance = new PostMsgService();

	public void initService(Context context) {
		this.mContext = context;
	}

	private Context mContext;

	public static PostMsgService getInstance() {
		return instance;
	}

	/**
	 * 发表帖子
	 * @param handler
	 * @param postThread
	 * @param postdatainfo
	 * @param uploadListener
	 * @param picsHashMap
	 * @param address
	 */
	public void postMsg(final Handler handler, final PostThreadBean postThread,
			final PostDetailDataInfo postdatainfo,
			final UploadPicListener uploadListener,
			final HashMap<String,AddPicItemBean> picsHashMap,final CharSequence address) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				StringBuilder threadMsgSB = new StringBuilder();
				threadMsgSB.append(postThread.getMessage());// 获取输入的楼主信息;
				// With one entry or fewer in the map, no picture work is done; the loops below
				// always leave out the last slot of mData and test the picture at size-2.
				if (picsHashMap.size() > 1) {
					// 把没有上传的图片传入上传队列，处理状态
					List<AddPicItemBean> mData = new ArrayList<AddPicItemBean>();
					mData.clear();
					// mData is first filled with placeholders so each entry can be put at its
					// index by remove and add.
					for (int i = 0; i < picsHashMap.size(); i++) {
						AddPicItemBean addPicItemBean = new AddPicItemBean();
						mData.add(addPicItemBean);
					}
					for (Iterator i = picsHashMap.entrySet().iterator(); i.hasNext();) {
						Map.Entry entry = (Map.Entry) i.next();
						String key = (String) entry.getKey();
						AddPicItemBean addPicItemBean = picsHashMap.get(key);
						// An entry with position -1 goes to the final slot, others replace the
						// placeholder at their position. Example: a map of three with positions 0,
						// 1 and -1 gives mData [p0, p1, third].
						int position = addPicItemBean.getPosition();
						if (-1 != position) {
							mData.remove(position);
							mData.add(position, addPicItemBean);
						} else {
							mData.remove(picsHashMap.size() - 1);
							mData.add(picsHashMap.size() - 1, addPicItemBean);
						}
					}

					// The status of the picture at size-2 decides whether uploading runs; while it
					// is not 1, every added picture whose status is neither 1 nor 2 is set to 3
					// before upload.
					if (mData.get(mData.size() - 2).getUploadStatus() != 1) {

						for (int i = 0; i < mData.size() - 1; i++) {
							AddPicItemBean picItem = mData.get(i);
							if (picItem.isAddPic() && picItem.getUploadStatus() != 1
									&& picItem.getUploadStatus() != 2) {
								picItem.setUploadStatus(3);
							}
						}
						// 想界面发送开始上传的指令
						Message startMsg = handler.obtainMessage();
						startMsg.what = 8;
						handler.sendMessage(startMsg);
						// 开始上传图片
						MulUploadPicService multUploadPic = new MulUploadPicService(mContext, mData, uploadListener);
						// A failed upload sends 2 and returns, so the thread is not posted.
						boolean isSuccessUp = multUploadPic.uploadPic();
						if (!isSuccessUp) {
							handler.sendEmptyMessage(2);
							return 0;
						}
					}

					// Image tags are appended only if that same picture now has status 1; each
					// picture adds its URL in an img tag, plus its description on its own line
					// when non-empty.
					if (mData.get(mData.size() - 2).getUploadStatus() == 1) {
						for (int i = 0; i < mData.size() - 1; i++) {
							threadMsgSB.append("\n[img]");
							threadMsgSB.append(mData.get(i).getImgUrl());
							threadMsgSB.append("[/img]");
							threadMsgSB.append("\n");
							if (mData.get(i).getImgDesc() != null && !"".equals(mData.get(i).getImgDesc())){
								threadMsgSB.append(mData.get(i).getImgDesc());
								threadMsgSB.append("\n");
							}
						}
					}
				}
				
				//增加尾巴
				TailBean tail = TailService.getInstance().getTail();
				// The tail is appended after a blank line in size 1 text; an empty or literal
				// "null" ad URL gives the plain name, otherwise the name is wrapped in a url tag.
				// The address follows in grey, after one newline when a tail is present and two
				// otherwise.
				if(tail!=null&&!"".equals(tail.toString())){
					String url = tail.getAdurl();
					if ("".equals(url) || "null".equals(url)) {
						threadMsgSB.append("\n\n[size=1]" + tail.getAdname() + "[/size]");
					} else {
						threadMsgSB.append("\n\n[size=1][url="+url+"]"+tail.getAdname()+"[/url][/size]");
					}
					if(address != null && address.length() > 0){
						threadMsgSB.append("\n[size=1][color=#898989]"+address+"[/color][/size]");
					}
				}else{
					if(address != null && address.length() > 0){
						threadMsgSB.append("\n\n[size=1][color=#898989]"+address+"[/color][/size]");
					}
				}

				String urlPath = TorvivexConfig.getReqPath("newThreadPath");
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("fid", postThread.getFid()); // 主题板块 fid
				postParams.put("token", SharedPreUtil.getToken(mContext));
				postParams.put("typeid", postThread.getTypeid());
				postParams.put("subject", postThread.getSubject());
				postParams.put("message", threadMsgSB.toString());
				String result = HttpDataUtil.postData(mContext, urlPath, (HashMap<String, String>) postParams);
				System.out.println("sendpost result = " + result);
				// An empty or literal "null" reply sends 5 without text; otherwise erron 0 sends
				// the new tid as 9 and clears picture data, and any other erron sends the server's
				// msg as 5.
				if (result != null && !"".equals(result) && !"null".equals(result)) {
					JSONObject resultJson = new JSONObject(result);
					int erron = resultJson.getInt("erron");
					String msgStr = resultJson.getString("msg");
					if (erron == 0) {
						JSONObject data = resultJson.getJSONObject("data");
						String tid = data.getString("tid");
						// 发送跳转帖子详情页面的指令
						Message msg = handler.obtainMessage();
						msg.obj = tid;
						msg.what = 9;
						handler.sendMessage(msg);
						// 清除数据
						clearPicData();
					} else {
						Message msg = handler.obtainMessage();
						msg.obj = msgStr;
						msg.what = 5;
						handler.sendMessage(msg);
					}

				} else {
					handler.sendEmptyMessage(5);
				}
				return 0;
			}

		});
		asyncTask.execute(0);
	}

	/**
	 * 在发送成功之后，清除当前帖子的最后上传的图片的大小和local路径，跟uploadSize <br/>
	 * 子线程中执行
	 */
	private void clearPicData() {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				// The upload size is cleared even when there is no SD card; only the file deletion
				// needs the card.
				SharedPreUtil.clearUploadSize(mContext);
				if (!CommonUtil.hasSDCard()) {
					return 0;
				}
				File directory = new File(FileManager.getTorvivexSDDirPath("/upload_pho"));
				DataCleanManager.deleteFilesByDirectory(directory);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

}
