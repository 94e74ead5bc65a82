/*
 * Fetches ad lists per type from the server on background tasks and caches each response in the
 * forum database under the ad path plus the type. Non-empty lists are handed to the caller's
 * callback on its Handler thread. showAdData can first replay the cached list for a type and then
 * always chains updateData, which refetches through getData. getData stores every non-null
 * response via insertData. All work uses the context given to initService on the shared singleton,
 * so initService must run before any other method.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.DataService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class AdService {
    private static final AdService instance = new AdService();
    /**
     * Set by initService; every task, database query and HTTP post below uses it.
     */
    private Context mContext;

    private AdService() {
    }

    public static AdService getInstance() {
        return instance;
    }

    public void initService(Context c) {
        this.mContext = c;
    }

    /**
     * 获取新的广告数据
     * 
     * @param type
     */
    public void getAdNewData(final String type) {
        // The fetched list is discarded; this call only refreshes the cache as a side effect of
        // getData.
        AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);// 异步线程
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                getData(type);
                return 0;
            }
        });
        asyncTask.execute(0); // 启动异步线程
    }

    /**
     * 显示不同版块中的广告
     * 
     * @param mHandler
     * @param isUserUpdate
     * @param type
     * @param adDataCallback
     */
    public void showAdData(final Handler mHandler, final boolean isUserUpdate, final String type, final AdDataCallback adDataCallback) {
        AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                // When isUserUpdate is true the cache is skipped and only the network refresh
                // below runs.
                if (!isUserUpdate) {
                    // The cache key is the ad path concatenated with the type, the same cid
                    // insertData writes, so each type has its own entry.
                    CacheBean cBean = (CacheBean) ForumDBService.queryData(mContext, TorvivexConfig.getTorvivexPath("adPath") + type);
                    if (cBean != null) {
                        String data = cBean.getJsonData();
                        final AdListBean adList = JsonUtil.parseJson2Object(data, AdListBean.class);// json解析广告数据
                        // A missing, unparsable or empty cached list produces no callback, leaving
                        // the display to the network refresh.
                        if ((adList != null) && (adList.getData() != null) && (adList.getData().size() > 0)) {
                            // The callback is posted to the caller's Handler instead of running on
                            // the background task, so it runs on that handler's thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adDataCallback.getAdData(adList);// 获取广告
                                }
                            });
                        } 
                    } 
                } 
                // Runs in every case. After a cached replay the callback can fire a second time,
                // with fresh data, if the server returns a non-empty list. updateData starts a
                // task of its own.
                updateData(mHandler, adDataCallback, type);
                return 0;
            }
        });
        asyncTask.execute(0);
    }

    /**
     * 更新数据
     * 
     * @param mHandler
     * @param adDataCallback
     * @param type
     */
    public void updateData(final Handler mHandler, final AdDataCallback adDataCallback, final String type) {
        AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                // getData has already written the response to the cache before the callback is
                // posted.
                final AdListBean adList = getData(type);
                if ((adList != null) && (adList.getData() != null) && (adList.getData().size() > 0)) {
                    mHandler.post(new Runnable() {

                        public void run() {
                            adDataCallback.getAdData(adList);
                        }
                    });
                }
                return 0;
            }
        });
        asyncTask.execute(0);
    }

    /**
     * 根据URL获取广告数据
     * 
     * @param type
     * @return
     */
    public AdListBean getData(String type) {
        // The request form carries the site url, user id, ad type and a fixed isPulg value of 1.
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("url", TorvivexConfig.getWebUrl());
        postParams.put("uid", TorvivexConfig.getUid());
        postParams.put("type", type);
        postParams.put("isPulg", "1");
        AdListBean adList = (AdListBean) DataService.postData(mContext, TorvivexConfig.getTorvivexPath("adPath"), AdListBean.class, postParams);
        // A null response is neither cached nor reported; callers of getData must check for null
        // themselves.
        if (adList != null) {
            insertData(adList, type);
        }
        return adList;
    }

    public void insertData(AdListBean adList, String type) {
        CacheBean cBean = new CacheBean();
        cBean.setCid(TorvivexConfig.getTorvivexPath("adPath") + type);
        // The stored text is the bean's toString output, which showAdData later parses back into
        // AdListBean with JsonUtil.
        cBean.setJsonData(adList.toString());
        // The cache time is epoch milliseconds stored as text.
        cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
        cBean.setType("ad");
        ForumDBService.insertData(mContext, cBean);
    }

    /**
     * 回调接口
     */
    public interface AdDataCallback {
        /**
         * Receives a non-empty ad list, always on the thread of the Handler passed to showAdData
         * or updateData.
         */
        void getAdData(AdListBean adList);
    }

    /**
     * 广告点击传值
     */
    public void postAdCount(final String adid) {
        // This is a fire-and-forget click report: no response class is given, and the result is
        // ignored.
        AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("adid", adid);
                postParams.put("uid", TorvivexConfig.getUid());
                DataService.postData(mContext, TorvivexConfig.getTorvivexPath("adcountPath"), null, postParams);
                return 0;
            }
        });
        asyncTask.execute(0);
    }

    /**
     * 过滤不在时间范围内的数据
     * 
     * @param list
     * @return
     */
    private List<AdBean> dataFilter(List<AdBean> list) {
        // An ad is kept only when its begin time is before today and its end time is after today.
        // Other ads are removed from the list passed in, and that same list is returned.
        for (int i = 0; i < list.size(); i++) {
            AdBean ad = list.get(i);

            if (TimeUtil.isBeforeToday(ad.getBeginTime()) && TimeUtil.isAfterToday(ad.getEndTime())) {
                continue;
            }

            list.remove(i);
        }

        return list;
    }
}
