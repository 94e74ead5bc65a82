/*
 * Singleton that builds and posts a forum reply, uploading attached pictures first when needed.
 * postMsg assembles a BBCode message (optional quote header, text, uploaded image tags, tail ad
 * line and address) and posts it with the stored token and tid. It reports each outcome through
 * handler codes: 8 upload start, 2 upload failure, 6 no response, 4 success, 16 token rejected, 5
 * server error with text and 7 unreadable response. After success, clearPicData clears the upload
 * size and deletes the cached upload_pho files on a separate task. initService must be called
 * first, because every path reads mContext.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.TailBean;
import com.torvivex.client.bean.ThreadDetailBean;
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * <pre>提交回复的评论数据，成功后清空上传缓存的图片</pre>
 */
public class ReplyCommentService {
    /**
     * Eager singleton; mContext is shared, so the latest initService call decides the context for
     * every caller.
     */
    private static final ReplyCommentService instance = new ReplyCommentService();
    private Context mContext;
    
    private ReplyCommentService(){}

    public void initService(Context c){
        this.mContext = c;
    }
    
    public static ReplyCommentService getInstance() {
        return instance;
    }
    
    public void postMsg(final Handler handler, final ThreadDetailBean threadDetailBean, final String tid, 
            final String message, final UploadPicListener uploadListener, final HashMap<String, AddPicItemBean> picsHashMap, final CharSequence address) {
        AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);

        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                StringBuilder threadMsgSB = new StringBuilder();
                /** 有引用对象时拼接引用式的回复 **/
                if (threadDetailBean != null) {
                    // The header shows author and dateline in size-2 grey text, followed by the
                    // quoted text inside the quote block.
                    threadMsgSB.append("[quote][size=2][color=#999999]");
                    threadMsgSB.append(threadDetailBean.getAuthor() + "发表于" + threadDetailBean.getDateline());
                    threadMsgSB.append("[/color]");
                    threadMsgSB.append("[/size]");
                    threadMsgSB.append(threadDetailBean.getQuote());
                    threadMsgSB.append("[/quote]");
                }
                // The user's own text always follows any quote block.
                threadMsgSB.append(message);

                /***
                 * 先进行图片上传,待上传后再进行内容发表
                 ***/
                // 1判断是否有图片的点击
                if (picsHashMap != null && picsHashMap.size() > 1) {
                    /****** 进行图片上传操作 *******/
                    List<AddPicItemBean> mData = new ArrayList<AddPicItemBean>();
                    mData.clear();
                    int i;
                    // The list is filled with placeholders up to the map size so entries can be
                    // placed by index. An entry with position -1 goes to the last slot, and the
                    // later loops stop before it, so only slots 0 to size-2 hold pictures. For
                    // example, a map of 4 gives pictures in 0 to 2 and the -1 entry in 3.
                    for (i = 0; i < picsHashMap.size(); i++) {
                        AddPicItemBean addPicItemBean = new AddPicItemBean();
                        mData.add(addPicItemBean);
                    }
                    for (Map.Entry<String, AddPicItemBean> entry : picsHashMap.entrySet()) {
                        String picUrl = entry.getKey();
                        AddPicItemBean addPicItemBean = picsHashMap.get(picUrl);
                        // A position outside 0 to size-1 would make remove throw
                        // IndexOutOfBoundsException.
                        int position = addPicItemBean.getPosition();
                        if (-1 != position) {
                            // Remove then add at the same index replaces the placeholder and keeps
                            // the list length fixed.
                            mData.remove(position);
                            mData.add(position, addPicItemBean);
                        } else {
                            mData.remove(picsHashMap.size() - 1);
                            mData.add(picsHashMap.size() - 1, addPicItemBean);
                        }
                    }
                    // 如未进行上传就先进行图片上传,再进行内容发表操作
                    if (mData.get(mData.size() - 2).getUploadStatus() != 1) {
                        /** 仅对已选择且未上传成功、未在上传中的图片进行上传 **/
                        for (i = 0; i < mData.size() - 1; i++) {
                            AddPicItemBean picItem = mData.get(i);
                            if (picItem.isAddPic()) {
                                if (picItem.getUploadStatus() != 1 && picItem.getUploadStatus() != 2) {
                                    picItem.setUploadStatus(3);
                                }
                            }
                        }
                        // The gate above checks only the last picture slot (size-2) for status 1.
                        // Message 8 tells the handler the blocking upload is about to start.
                        Message startMsg = handler.obtainMessage();
                        startMsg.what = 8;
                        handler.sendMessage(startMsg);
                        MulUploadPicService mulPicService = new MulUploadPicService(mContext, mData, uploadListener);
                        // A false result sends 2 and the reply is not posted at all.
                        boolean isPostData = mulPicService.uploadPic();
                        if (!isPostData) {
                            handler.sendEmptyMessage(2);
                            return 0;
                        }
                    }
                    // 再次判定，当结束后是否是全部上传成功
                    if (mData != null && mData.get(mData.size() - 2).getUploadStatus() == 1) {
                        // Runs only if the last picture slot now has status 1. Each slot 0 to
                        // size-2 becomes an [img] tag on its own line, followed by its description
                        // when that is non-empty. If that slot is still not 1, the reply is posted
                        // as text only.
                        for (int i1 = 0; i1 < mData.size() - 1; i1++) {
                            threadMsgSB.append("\n[img]");
                            threadMsgSB.append(mData.get(i1).getImgUrl());
                            threadMsgSB.append("[/img]");
                            threadMsgSB.append("\n");
                            if (mData.get(i1).getImgDesc() != null && !"".equals(mData.get(i1).getImgDesc())) {
                                threadMsgSB.append(mData.get(i1).getImgDesc());
                                threadMsgSB.append("\n");
                            }
                        }
                    }
                }

                // The tail is appended after all images and before the address.
                TailBean tail = TailService.getInstance().getTail();// 获得小尾巴的广告

                // 在整个所有图片下方增加小尾巴
                if (tail != null && !"".equals(tail.toString())) {
                    String url = tail.getAdurl();
                    // An empty url or the literal string "null" gives a plain-text tail name;
                    // otherwise the name becomes a link.
                    if (!"".equals(url) && !"null".equals(url)) {
                        threadMsgSB.append("\n\n[size=1][url=");
                        threadMsgSB.append(url);
                        threadMsgSB.append("]");
                        threadMsgSB.append(tail.getAdname());
                        threadMsgSB.append("[/url][/size]");
                    } else {
                        threadMsgSB.append("\n\n[size=1]" + tail.getAdname() + "[/size]");
                    }
                    
                    // After a tail the address gets one newline; without a tail it gets two, as
                    // below.
                    if(address != null)
                        threadMsgSB.append("\n[size=1][color=#898989]" + address + "[/color][/size]");
                }else { // 如果tail为空直接拼地址
                    if(address != null)
                        threadMsgSB.append("\n\n[size=1][color=#898989]" + address + "[/color][/size]");
                }
                
                
                HashMap<String, String> hm = new HashMap<String, String>();
                // The request carries the full BBCode text, the saved login token and the thread
                // id.
                hm.put("message", threadMsgSB.toString());
                hm.put("token", SharedPreUtil.getToken(mContext));
                hm.put("tid", tid);
                String urlPath = TorvivexConfig.getReqPath("replyThreadPath");
                String response = HttpDataUtil.postData(mContext, urlPath, hm);
                // A null response means the post did not return, which is reported as 6.
                if (response == null) {
                    handler.sendEmptyMessage(6);
                } else {
                    Message msg = handler.obtainMessage();
                    try {
                        JSONObject resJsonObject = new JSONObject(response);
                        String erron = resJsonObject.getString("erron");
                        // "0" means success. "000013" and "00006" clear the saved token and send
                        // 16. Any other code sends 5 with the server's msg text. A missing field
                        // or bad JSON lands in the catch and sends 7.
                        if ("0".equals(erron)) {
                            handler.sendEmptyMessage(4);
                            // Cleanup starts only after the success message is sent, and only on
                            // success, so failed replies keep their cached pictures.
                            clearPicData();
                        } else if ("000013".equals(erron) || "00006".equals(erron)) {
                            SharedPreUtil.clearToken(mContext);
                            msg.what = 16;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = 5;
                            msg.obj = resJsonObject.getString("msg");
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(7);
                    }
                }

                return 0;
            }
        });
        asyncTask.execute(new Integer[]{0});
    }
    
    /**
     * <pre>发表评论成功后，将缓存的上传图片删除</pre>
     */
    private void clearPicData() {
        // Runs without a handler, so its result is never reported back.
        AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                SharedPreUtil.clearUploadSize(mContext);
                // The saved upload size is always cleared, but the upload_pho directory is deleted
                // only when an SD card is present.
                if (CommonUtil.hasSDCard()) {
                    File directory = new File(FileManager.getTorvivexSDDirPath("/" + "upload_pho"));
                    DataCleanManager.deleteFilesByDirectory(directory);
                }
                return 0;
            }
        });
        asyncTask.execute(new Integer[]{0});
    }

}
