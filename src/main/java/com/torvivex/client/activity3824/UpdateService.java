/*
 * Runs the app's update and push background work as a started service: onCreate opens the config
 * database and starts push receiving. Each start command is routed by its integer "op" extra to
 * one of five actions: an update check, an APK download, a "tap to update" notification, opening
 * the new app with a passed Throwable, or restarting push. It passes itself to CheckUpdateStatus
 * as the DownloadListener and draws one notification through the download: onPreDownload builds
 * it, onDownloadSize advances its bar, and onDownloaded or onError rewrite it. The static status
 * field is shared by all instances and blocks new checks and prompts while a download runs.
 */
package com.torvivex.client.activity3824;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.Global;
import com.torvivex.client.listener.DownloadListener;
import com.torvivex.client.service.PushService;
import com.torvivex.client.update.CheckUpdateStatus;
import com.torvivex.client.util.LogUtil;

import java.io.File;

public class UpdateService extends Service implements DownloadListener {
    public static int status = 0;// 当前状态 0 无动作，1 升级下载中
    /**
     * Every notification this service posts uses this one id, so each notify call replaces the one
     * before instead of adding another.
     */
    private static final int UPDATE_ID = Global.UID + 123;

    private NotificationManager nManager = null;
    private Notification notification = null;
    private RemoteViews rView = null;
    private PendingIntent pIntent = null;
    private Intent intent = null;

    // 通知上次进度
    private int prog = 0;

    /**
     * Returning null means the service cannot be bound; it is driven only through start intents
     * handled in onStart.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 创建service，打开数据库并开启推送
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // A fresh instance has no download running, so any downloading flag left in the static
        // field is cleared.
        status = 0;
        LogUtil.e("UpdateService---onCreate", "------------------onCreate--------------------------");
        // Opened here and closed in onDestroy, so the database stays open for the whole life of
        // the service.
        AppConfig.getInstance().openDB(this);

        PushService.getInstance().push(this);// 推送消息接收
    }

    /**
     * 执行升级操作，若有自动升级 或者主动升级则开启此状态
     * 
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // getInt gives 0 when the extra is absent, which matches no case, so such a start
                // does nothing here.
                int op = bundle.getInt("op");
                switch (op) {
                case 0x001:
                    LogUtil.e("UpdateService---0x001", "------------------0x001--------------------------");
                    // status is 1 only while a download is in progress, so a check requested
                    // during a download is skipped.
                    if (status != 1) {
                        new CheckUpdateStatus(this, this).checkUpdate();// 开启检测升级
                    }
                    break;
                case 0x002:
                    // No status guard here, unlike 0x001 and 0x003; the notification shown during
                    // a download carries no op, so tapping it does not come here.
                    new CheckUpdateStatus(this, this).downAPKFile();// 开启升级操作
                    break;
                case 0x003:
                    // 未在下载时才显示升级通知
                    if (status != 1) {
                        openUpdateNotification();
                    }
                    break;
                case 0x004:
                    LogUtil.e("UpdateService---0x004", "------------------0x004--------------------------");
                    // This is null when the caller put no Throwable extra, and it is passed on as
                    // it is.
                    Throwable ex = (Throwable) bundle.getSerializable("Throwable");
                    new CheckUpdateStatus(this, this).openNewApplication(ex);
                    break;
                case 0x005:
                	LogUtil.e("UpdateService---0x005", "------------------0x005--------------------------");
                	// 该OP只做重新打开push
                	PushService.getInstance().push(this);
                	break;
                }
            }
        }
    }

    // 重置状态并关闭数据库
    @Override
    public void onDestroy() {
        super.onDestroy();
        status = 0;
        AppConfig.getInstance().closeDB();
    }

    // 开启升级操作通知
    private void openUpdateNotification() {
        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        // FLAG_AUTO_CANCEL removes the notification once it is tapped, so one posted prompt starts
        // the download at most once.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.bbsicon;// 通知的图标
        rView = new RemoteViews(getPackageName(), R.layout.update_notification);

        // Tapping the notification restarts this service with op 0x002, which starts the download.
        // Request code 1 keeps this PendingIntent apart from the download's (code 0, no op).
        intent = new Intent(this, UpdateService.class);
        intent.putExtra("op", 0x002);
        pIntent = PendingIntent.getService(this, 1, intent, 0);

        // Only the hint text shows here; the progress bar stays hidden until a download builds its
        // own view.
        rView.setViewVisibility(R.id.load_pb, View.GONE);
        rView.setViewVisibility(R.id.load_hint, View.VISIBLE);
        rView.setTextViewText(R.id.load_hint, getString(R.string.update_tis_click_to_update));
        notification.contentView = rView;
        notification.contentIntent = pIntent;
        nManager.notify(UPDATE_ID, notification);
    }

    /**
     * The bar's maximum is fixed at 100, so progress is a whole percent. The pIntent field set by
     * the caller becomes the tap action.
     */
    private void updateLoadView(int progress) {
        rView.setProgressBar(R.id.load_pb, 100, progress, false);
        rView.setTextViewText(R.id.load_tv, progress + "%");
        notification.contentView = rView;
        notification.contentIntent = pIntent;
        nManager.notify(UPDATE_ID, notification);
    }

    // 下载文件前处理
    @Override
    public void onPreDownload() {
        // The download is marked as running before anything else, so ops 0x001 and 0x003 are
        // ignored from here on.
        status = 1;
        prog = 0;
        // onDownloadSize, onDownloaded and onError all draw on the fields built here, so this
        // callback must run before any of them.
        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.bbsicon;// 通知的图标
        rView = new RemoteViews(getPackageName(), R.layout.update_notification);

        intent = new Intent(this, UpdateService.class);
        pIntent = PendingIntent.getService(this, 0, intent, 0);

        updateLoadView(0);
    }

    // 下载百分比
    @Override
    public void onDownloadSize(long totalSize, long size) {
        status = 1;
        // The percent is computed in long arithmetic before the cast: 512000 of 2048000 bytes
        // gives 25. A totalSize of 0 throws ArithmeticException.
        int progress = (int) (100 * size / totalSize);
        // The notification is redrawn only when the whole percent changes, so many small chunks
        // within one percent post a single update.
        if (progress != prog) {
            updateLoadView(progress);
        }
        prog = progress;
    }

    // 下载完成
    @Override
    public void onDownloaded(File file) {
        // Returning to idle lets a later 0x001 or 0x003 act again.
        status = 0;
        prog = 0;
        // 下载完成更新新app进度
        rView.setViewVisibility(R.id.load_pb, View.GONE);
        rView.setViewVisibility(R.id.load_hint, View.VISIBLE);
        // The text is set to 100% directly and does not depend on the last size that
        // onDownloadSize reported.
        rView.setTextViewText(R.id.load_tv, "100%");
        rView.setTextViewText(R.id.load_hint, getString(R.string.load_apk_success));

        // 安装新app
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT drops any matching earlier PendingIntent, so the tap carries this
        // download's file Uri with the package archive type.
        pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        notification.contentView = rView;
        notification.contentIntent = pIntent;
        nManager.notify(UPDATE_ID, notification);
    }

    @Override
    public void onError() {
        // Returns to idle and rewrites the RemoteViews and notification that onPreDownload built.
        status = 0;
        prog = 0;
        rView.setViewVisibility(R.id.load_pb, View.GONE);
        rView.setViewVisibility(R.id.load_hint, View.VISIBLE);
        rView.setTextViewText(R.id.load_hint, getString(R.string.load_apk_error));

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // This wraps whatever intent the field holds. When the error follows onPreDownload, that
        // is the service intent with no op, so tapping the error notification does not restart the
        // download.
        pIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentView = rView;
        notification.contentIntent = pIntent;
        nManager.notify(UPDATE_ID, notification);
    }

    // 需要更新
    @Override
    public void onNeedUpdate() {
        // Broadcasts action_id 4097 to UpdateReceiver, which acts on that value.
        Intent intent = new Intent(this, UpdateReceiver.class);
        intent.putExtra("action_id", 4097);
        sendBroadcast(intent);
    }

    // 打开升级好的新App
    @Override
    public void onOpenNewApplication() {
        LogUtil.e("UpdateService---onOpenNewApplication", "--------------onOpenNewApplication------------------");
        // Takes the same broadcast route as onNeedUpdate, with action_id 4098.
        Intent mIntent = new Intent(this, UpdateReceiver.class);
        mIntent.putExtra("action_id", 4098);
        sendBroadcast(mIntent);
    }

}
