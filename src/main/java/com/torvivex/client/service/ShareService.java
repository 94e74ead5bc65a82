/*
 * Builds the list of share targets from installed apps that match five fixed package names and
 * posts it to the caller's Handler from a background task. Each match becomes an AppInfo with its
 * label, version and icon, and WeChat gets a fixed display name. When a WeChat key is configured,
 * a synthetic Moments entry is added right after it. A trailing "more" entry is appended when
 * anything matched; the list goes out as what 4, or what 2 is sent when nothing matched.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.AppInfo;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享 Service
 *
 */
public class ShareService {

    //appKey
    private String WEIXIN_KEY = TorvivexConfig.getSDKKey("weiXinID");
    
    private Context mContext;
    
    public ShareService(Context c) {
        mContext = c;
    }
    
    /**
     * 获取App的属性(包名,app名,版本名,版本号,app图标)
     * 
     * @param handler
     */
    public void getAppInfo(final Handler handler) {
        AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);

        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                AppInfo tmpInfo;
                // 添加需要获取的APP包名
                String[] packageNames = {"com.tencent.WBlog", "com.sina.weibo", "com.tencent.mobileqq", "com.qzone", "com.tencent.mm"};
                ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
                // Scans every installed package once and compares each against the fixed names.
                PackageManager packManager = mContext.getPackageManager();
                // 获取到手机所有安装了的app信息
                List<PackageInfo> packages = packManager.getInstalledPackages(0);
                // Result order follows the installed-package order, not the order of packageNames.
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    String packageName = packageInfo.packageName;
                    // 获取到你指定的包名信息
                    for (int j = 0; j < packageNames.length; j++) {
                        // Each name appears once in the array, so the break after a match ends the
                        // inner loop early.
                        if (packageName.equals(packageNames[j])) {
                            tmpInfo = new AppInfo();
                            // WeChat gets a fixed display name instead of its own label.
                            if (packageInfo.packageName.equals("com.tencent.mm")) {
                                tmpInfo.appName = "微信好友";
                            } else {
                                tmpInfo.appName = packageInfo.applicationInfo.loadLabel(
                                        packManager).toString();
                            }
                            tmpInfo.packageName = packageInfo.packageName;
                            tmpInfo.versionName = packageInfo.versionName;
                            tmpInfo.versionCode = packageInfo.versionCode;
                            tmpInfo.appIcon = packageInfo.applicationInfo.loadIcon(packManager);
                            appInfos.add(tmpInfo);
                            
                            /***--------微信分享判定是否配置了AppID--------***/
                            boolean isAppID = WEIXIN_KEY != null && !"".equals(WEIXIN_KEY) && !"mdby".equals(WEIXIN_KEY);
                            // The key must be non-null, non-empty and not "mdby". The Moments
                            // entry then uses the made-up package name com.tencent.mm.friends, so
                            // it stays distinguishable from the real WeChat entry.
                            if(packageInfo.packageName.equals("com.tencent.mm") && isAppID){
                                AppInfo wx_friends = new AppInfo();
                                wx_friends.appIcon = mContext.getResources().getDrawable(R.drawable.share_to_time_line_icon);
                                wx_friends.packageName = "com.tencent.mm.friends";
                                wx_friends.appName = "朋友圈";
                                wx_friends.versionName = packageInfo.versionName;
                                wx_friends.versionCode = packageInfo.versionCode;
                                appInfos.add(wx_friends);
                            }
                            break;
                        }
                    }
                }
                // 至少有一个应用时,增添一个更多项
                if (appInfos.size() < 1) {
                    // With no match, code 2 is sent and no "more" entry is added.
                    handler.sendEmptyMessage(2);
                } else {
                    // The "more" entry is always last. For example, with only QQ installed the
                    // list is QQ followed by 更多.
                    AppInfo more = new AppInfo();
                    more.appIcon = mContext.getResources().getDrawable(R.drawable.ic_share_more);
                    more.appName = "更多";
                    // This package name is a marker that matches none of the listed apps.
                    more.packageName = "com.torvivex.client.activiy";
                    appInfos.add(more);
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = appInfos;
                    handler.sendMessage(msg);

                }
                
                return 0;
            }
        });
        asyncTask.execute(new Integer[]{0});
    }

}
