/*
 * Loads RSS list and detail data on background tasks and reports each outcome to the caller's
 * Handler as a message code. getListData posts id and mark, marks each returned item read when the
 * local cache holds a record keyed by mark plus item id, and sends 4 with the list, 5 for an empty
 * list or 2 when no response is parsed. getDetailData sends 4 with the detail data or 2, and both
 * carry the numeric id in arg1.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.RSSDetailDataBean;
import com.torvivex.client.bean.RSSListBean;
import com.torvivex.client.bean.RSSListDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.DataService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RSSService {
    
    /**
     * Used both for the HTTP requests and for the cache lookups.
     */
    private Context mContext;
    
    public RSSService(Context c) {
        mContext = c;
    }

    /**
     * 获取RSS列表数据
     *
     * @param handler
     */
    public void getListData(final Handler handler, final String id, final String mark) {
        // Each call builds a fresh task bound to the caller's handler, so requests are
        // independent.
        AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);

        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                // 参数设置
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("url", TorvivexConfig.getWebUrl());
                postParams.put("uid", TorvivexConfig.getUid());
                postParams.put("id", id);
                postParams.put("mark", mark);

                // 请求回数据
                RSSListDataBean rssList = (RSSListDataBean) DataService.postData(mContext, TorvivexConfig.getTorvivexPath("rssList"), RSSListDataBean.class, postParams);
                // Three outcomes: data present sends 4, a parsed response with null or empty data
                // sends 5, and a null response sends 2.
                if (rssList != null && rssList.getData() != null && rssList.getData().size() > 0) {
                    // 数据处理
                    List<RSSListBean> rListBean = rssList.getData();
                    List<RSSListBean> rLBean = new ArrayList<RSSListBean>();
                    for (int i = 0; i < rListBean.size(); i++) {
                        RSSListBean rssListBean = rListBean.get(i);
                        // The cache key is mark followed directly by the item id, for example mark
                        // "a" with id "12" gives "a12".
                        if (ForumDBService.queryData(mContext,
                                mark + rssListBean.getId()) != null) {
                            rssListBean.setIsRead(true);
                        } else {
                            rssListBean.setIsRead(false);
                        }
                        // Every item is kept in server order; only its read flag changes.
                        rLBean.add(rssListBean);
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = rLBean;
                    handler.sendMessage(msg);
                } else if (rssList != null && (rssList.getData() == null || rssList.getData().size() == 0)) {
                    // Distinguishes "no entries" from a failed request, which uses 2 below.
                    handler.sendEmptyMessage(5);
                } else {
                    // Reached only when rssList itself is null.
                    handler.sendEmptyMessage(2);
                }

                return 0;
            }
        });
        asyncTask.execute(new Integer[]{0});
    }

    /**
     * 获取RSS详细数据
     * 
     * @param handler
     */
    public void getDetailData(final Handler handler, final String id, final String mark) {
        AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);

        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                // 参数设置
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("url", TorvivexConfig.getWebUrl());
                postParams.put("uid", TorvivexConfig.getUid());
                postParams.put("id", id);
                postParams.put("mark", mark);

                // 请求回数据
                RSSDetailDataBean detailData = (RSSDetailDataBean) DataService.postData(mContext, TorvivexConfig.getTorvivexPath("rssDetail"), RSSDetailDataBean.class, postParams);
                if (detailData != null && detailData.getData() != null) {
                    // 数据处理
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = detailData.getData();
                    // id must be a decimal integer string; otherwise Integer.valueOf throws before
                    // any message is sent.
                    msg.arg1 = Integer.valueOf(id);
                    handler.sendMessage(msg);
                } else {
                    // The failure message also carries the id, so the handler can tell which
                    // detail request failed.
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = Integer.valueOf(id);
                    handler.sendMessage(msg);
                }

                return 0;
            }
        });
        asyncTask.execute(new Integer[]{0});
    }

}
