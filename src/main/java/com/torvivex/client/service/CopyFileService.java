/*
 * Copies an already downloaded image into the app's photo folder on a background task and reports
 * the result to the caller's Handler. The source file is named after the URL's hashCode under
 * /pic/image, and the copy keeps that name plus a .jpeg suffix under /photo. Message 4101 is sent
 * without an SD card, 4103 for a missing source, 4102 when the copy fails, and 4099 with the
 * target path on success.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.FileUtil;

import java.io.File;

/**
 * 复制图片
 */
public class CopyFileService {

    private static final CopyFileService instance = new CopyFileService();// 单例实例化
    /**
     * Set by initService, which must run before copyFile.
     */
    private Context mContext;

    private CopyFileService() {
    }


    public static CopyFileService getInstance() {
        return instance;
    }

    public void initService(Context c) {
        this.mContext = c;
    }

    /**
     * 将已下载的图片复制到相册目录
     * 
     * @param handler
     * @param url
     */
    public void copyFile(final Handler handler, final String url) {
        AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
        
        task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                if (!CommonUtil.hasSDCard()) {
                    handler.sendEmptyMessage(4101);
                    return 0;
                }

                // 获取下载文件
                String sFName = url.hashCode() + "";
                // hashCode can be negative, giving names such as "-12345". The same name is reused
                // for the target, so each URL always maps to one photo path.
                String sFPath = FileManager.getTorvivexSDFilePath("/pic/image", sFName);

                File sFile = new File(sFPath);

                if (!sFile.exists()) {
                    handler.sendEmptyMessage(4103);
                    return 0;
                }

                // 复制文件
                String tFPath = FileManager.getTorvivexSDFilePath("/photo", sFName) + ".jpeg";
                File tFile = new File(FileManager.getTorvivexSDDirPath("/photo"));

                if (!tFile.exists()) {
                    tFile.mkdir();
                }

                if (FileUtil.copy(sFPath, tFPath)) {
                    // PicFileService is re-initialised with the application context before the
                    // success message goes out.
                    PicFileService.getInstance().initData(mContext.getApplicationContext());
                    Message msg = handler.obtainMessage(4099, tFPath);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(4102);
                }

                return 0;
            }
        });

        task.execute(0);
    }

}
