/*
 * Singleton that polls a server on a timer for one push message and shows it as a system
 * notification. push(Context) stores the context and restarts a Tm timer that runs a PushTask,
 * first after 10 s and then every hour, handing it the handler. push(int) posts the request and,
 * for a message with a remark and url whose remark is not yet cached, sends what 4 or 5 to the
 * handler and then caches the remark. The handler turns that message into a notification through
 * pushNotification. mContext is shared by all of these, so push(Context) must run before push(int)
 * or a notification.
 */
package com.torvivex.client.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.ThreadDetailActivity;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PushBean;
import com.torvivex.client.bean.PushDataBean;
import com.torvivex.client.config.Global;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.DataService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.PushTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.LogUtil;
import com.torvivex.client.util.Tm;

import java.util.HashMap;

/**
 * 实时推送Service
 */
public class PushService {
    /**
     * Eagerly created at class load; all callers share this one instance and its timer state.
     */
    private static final PushService instance = new PushService();
    private Tm tm = null;
    private PushTask task = null;
    /** 每1小时执行一次 **/
    private static final long period = 60 * 60 * 1000;
    /**
     * First run comes 10 s after scheduling; later runs follow every period (one hour).
     */
    private static final long delay = 10 * 1000;
    private Context mContext;
    /**
     * Two ids offset by Global.UID, so the two push kinds each keep their own notification slot; a
     * new notification with the same id replaces the earlier one.
     */
    private static final int PUSH_ID = 234 + Global.UID;
    private static final int APP_PUSH_ID = 345 + Global.UID;
    // 等待100ms，震动10ms，停顿100ms，震动1000ms
    private long[] pattern = { 100, 10, 100, 1000 };
    
    private PushService(){}

    public static PushService getInstance() {
        return instance;
    }
    
    /**
     * Must be the first call, because push(int) and pushNotification both read mContext.
     */
    public void push(Context c){
        this.mContext = c;
        setTimer();
    }
/** 以下两个方法用于一段时间内去检测推送数据 **/    
    public void setTimer(){
        // Cancel first, so calling push(Context) again never leaves an older timer and task still
        // running.
        timerCancle();
        tm = new Tm();
        // The task receives the handler, the timer and the timing values alongside the schedule
        // call below.
        task = new PushTask(mContext, handler, tm, delay, period);
        tm.schedule(task, delay, period);
    }
    
    public void timerCancle(){
        if(tm != null && tm.getTimer() != null)
            tm.getTimer().cancel();
        if(task != null)
            task.cancel();
        tm = null;
        task = null;
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class.
     * Message 4 maps to PUSH_ID and 5 to APP_PUSH_ID; any other what is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    pushNotification(PUSH_ID, (PushBean) msg.obj);
                    break;

                case 5:
                    pushNotification(APP_PUSH_ID, (PushBean) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };
    
    /**
     * 获取推送数据，未通知过的推送发出通知并缓存
     * 
     * @param type 0为push，其他为motanPush
     */
    public void push(int type) {
        // Every exception is swallowed, so a network or parse failure just skips this poll.
        try {
            HashMap<String,String> postParams = new HashMap<String,String>();
            postParams.put("url", TorvivexConfig.getWebUrl());
            postParams.put("uid", TorvivexConfig.getUid());
            
            //versionCode
            postParams.put("versionCode", String.valueOf(AppInfoUtil.getVersionCode(mContext)));
            
            //isPulg 是否插件
            postParams.put("isPulg", "1");//1是
            String urlPath = "";
            if(type == 0)
                urlPath = TorvivexConfig.getTorvivexPath("push");
            else
                urlPath = TorvivexConfig.getTorvivexPath("torvivexPush");
            // A null result or null data leaves the method without doing anything.
            PushDataBean pushData = (PushDataBean) DataService.postData(mContext, urlPath, PushDataBean.class, postParams);
            
            if (pushData != null && pushData.getData() != null) {
                PushBean push = pushData.getData();
                // Both fields are required; the remark serves as the cache key for dedup below.
                if (!TextUtils.isEmpty(push.getRemark())
                        && !TextUtils.isEmpty(push.getUrl())) {
                    // A remark already stored means this push was shown before. For example, the
                    // same remark returned on the next hourly poll finds a record and nothing
                    // happens.
                    if (ForumDBService.queryData(mContext, push.getRemark()) == null) {
                        // Type 0 gives what 4 and type 1 gives what 5. Any other nonzero type uses
                        // the torvivexPush path and cache type but keeps what 4.
                        int what = 4;
                        if(1 == type){
                            what = 5;
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = what;
                        msg.obj = push;
                        handler.sendMessage(msg);
                        // The record is written right after the message is queued, before the
                        // notification is built, so the push counts as shown even if that later
                        // step fails.
                        CacheBean cBean = new CacheBean();
                        cBean.setCid(push.getRemark());
                        cBean.setJsonData(push.toString());
                        cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
                        if(type == 0)
                            cBean.setType("push");
                        else
                            cBean.setType("torvivexPush");
                        ForumDBService.insertData(mContext, cBean);
                    }
                }
            } 
        } catch (Exception e) {
        }
    }

    
    /**
     * 推送提示
     * 设置Notification
     */
    private void pushNotification(int id, PushBean push) {
        LogUtil.e("PushService--openUpdateNotification==>", mContext.toString());

        NotificationManager nManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        Notification notification = new Notification();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.bbsicon;

        RemoteViews rView = new RemoteViews(mContext.getPackageName(),
                R.layout.push_notification);

        Intent intent = new Intent();
        // Push type "1" opens the thread screen with its tid and title. Every other type views the
        // push url, and if parsing it throws, the intent is left empty.
        if("1".equals(push.getPushType()))
        {
            intent.setClass(mContext, ThreadDetailActivity.class);
            intent.putExtra("tid",push.getTid());
            intent.putExtra("titleName", push.getTitle());
            intent.putExtra("action", "push");
            intent.putExtra("plateName", mContext.getString(R.string.merge_home_news));
        }
        else
        {
            try {
                Uri uri = Uri.parse(push.getUrl());
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
            } catch (Exception e) {
            }
        }
        // Launching from a notification needs a new task, since no activity stack is attached.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT drops any matching pending intent with request code 0, so the new
        // intent's extras take effect.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //为Notification绑定新的Intent
        notification.contentIntent = pIntent;
        
        rView.setTextViewText(R.id.title, mContext.getResources().getString(
                R.string.app_name));
        rView.setTextViewText(R.id.content, push.getTitle());
        notification.contentView = rView;
        // Posting with an id already on screen replaces that notification instead of adding
        // another.
        nManager.notify(id, notification);
        Vibrator vb = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern once.
        vb.vibrate(pattern, -1);
    }
    
}
