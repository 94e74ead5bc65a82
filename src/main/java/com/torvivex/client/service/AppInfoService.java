/*
 * Clears the forum database when the installed version code, or the configured fix version, is
 * newer than the values last stored in the activity's private preferences, and then stores the new
 * values. Each delAppInfo call runs this check once on a background task. The activity supplies
 * the preferences, and its application context supplies the package manager and the database.
 */
package com.torvivex.client.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;

/**
 * 应用数据处理服务
 */
public class AppInfoService {
    /**
     * getPreferences is scoped to this activity, so the recorded versions belong to it.
     */
    private Activity aActivity;
    private Context mContext;

    public AppInfoService(Activity activity) {
        this.aActivity = activity;
        this.mContext = activity.getApplicationContext();
    }

    /**
     * 删除应新版下载的应用数据
     */
    public void delAppInfo() {
        AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);

        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                SharedPreferences sp = aActivity.getPreferences(Context.MODE_PRIVATE);
                PackageManager packManager = mContext.getPackageManager();

                try {
                    PackageInfo packInfo = packManager.getPackageInfo(mContext.getPackageName(), 0);

                    int newVersionCode = packInfo.versionCode;
                    // A non-numeric fix version makes parseInt throw; the catch below then clears
                    // the database without updating the preferences.
                    int newFixVersion = Integer.parseInt(TorvivexConfig.getFixVersion());
                    // The defaults of 0 mean that, with no stored values, any version code or fix
                    // version above 0 counts as newer.
                    int localVersion = sp.getInt("versionCode", 0);
                    int localFixVersion = Integer.parseInt(sp.getString("fixVersion", "0"));

                    if (newVersionCode > localVersion) { // 版本大于本地版本，证明安装了新版本
                        // 下载的数据库需要重新更新
                        ForumDBService.delete(mContext);

                        // Both values are rewritten together, so later fix-version comparisons are
                        // made against the fix version recorded with this build.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("versionCode", newVersionCode);
                        editor.putString("fixVersion", newFixVersion + "");
                        editor.commit();
                    } else {
                        // 同大版本下，版本适配版本发生变化，需要重新更新数据库
                        if (newFixVersion > localFixVersion) {
                            // 下载的数据库需要重新更新
                            ForumDBService.delete(mContext);

                            // Example: stored 5 and 2, installed 5 with fix 3 clears and stores 5
                            // and 3; installed 5 with fix 2 does nothing.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("versionCode", newVersionCode);
                            editor.putString("fixVersion", newFixVersion + "");
                            editor.commit();
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing package entry or a bad number, falls back to
                    // clearing the database.
                    e.printStackTrace();
                    // 下载的数据库需要重新更新
                    ForumDBService.delete(mContext);
                }

                return 0;
            }
        });
        asyncTask.execute(0);
    }
}
