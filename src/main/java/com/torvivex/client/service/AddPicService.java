/*
 * Turns a picture picked from storage, or returned by the camera, into a JPEG no larger than 640
 * pixels on its long side, and reports the result to a Handler. Both addPic variants run on
 * background tasks. They get a Bitmap from a file path, a content Uri or the intent's "data"
 * extra, and downscale it through the two compressPic overloads. picDeal then writes the picture
 * at quality 80 and sends the file path as message 8195 and the bitmap as 8196; a failure sends
 * 8197. createPicFile and createPicTmpFile create the target files under the app's storage
 * folders.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskNoProgress;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发表帖子图片数据增加对象
 */
public class AddPicService {

    /**
     * Stateless singleton; every method takes its context and handler as arguments.
     */
    private static final AddPicService instance = new AddPicService();// 单例实例化

    private AddPicService() {
    }

    public static AddPicService getInstance() {
        return instance;
    }

    /**
     * 处理选择本地图片图片
     * 
     * @param tmpPath 图片路径
     */
    public void addPic(final Context mContext, final Handler mHandler, final String tmpPath, final String picPath) {
        AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, mHandler);// 异步线程
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                try {
                    // getBitmap returns null for a missing file and picDeal returns false for a
                    // null image, so a bad path ends in message 8197.
                    if (!picDeal(mContext, getBitmap(mContext, tmpPath), new File(picPath), mHandler)) {
                        mHandler.sendEmptyMessage(8197);
                    }
                } finally {
                    // Runs whether or not decoding or writing throws.
                    System.gc();
                }
                return 0;
            }
        });
        asyncTask.execute(0);
    }

    /**
     * 照相
     * 
     * @param mData
     */
    public void addPic(final Context mContext, final Handler mHandler, final Intent mData, final String picPath) {
        AsyncTaskNoProgress asyncTask = new AsyncTaskNoProgress(mContext, mHandler);// 异步线程
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                // A content Uri in the result takes precedence; only without one is the bitmap in
                // the "data" extra used.
                Uri mImageCaptureUri = mData.getData();
                Bitmap bmp = null;
                Bitmap image = null;

                try {
                    if (mImageCaptureUri != null) {
                        // Any failure resolving or decoding the Uri leaves image null, which leads
                        // to message 8197 below.
                        try {
                            image = getBitmap(mContext, mImageCaptureUri);
                        } catch (Exception e) {
                        }
                    } else {
                        Bundle extras = mData.getExtras();
                        if (extras != null) {
                            bmp = (Bitmap) extras.getParcelable("data");
                            // Example: a 480x360 extra is used as it is, while a 1024x768 one is
                            // rescaled to 640x480.
                            if (bmp != null && bmp.getWidth() <= 640 && bmp.getHeight() <= 640) {
                                image = bmp;
                            } else if (bmp != null) {
                                image = compressPic(bmp);
                            }
                        }
                    }

                    if (!picDeal(mContext, image, new File(picPath), mHandler)) {
                        mHandler.sendEmptyMessage(8197);
                    }
                } finally {
                    // The original extra is recycled only when a rescaled copy replaced it. The
                    // bitmap that was posted to the handler is never recycled here.
                    if (bmp != null && image != null && image != bmp) {
                        bmp.recycle();
                    }

                    System.gc();
                }

                return 0;
            }
        });
        asyncTask.execute(0);
    }

    private Bitmap getBitmap(Context mContext, Uri uri) {
        // The Uri is resolved to a file path first; a Uri with no path gives null.
        String picPath = CommonUtil.uri2path(mContext, uri);
        return (picPath == null) ? null : getBitmap(mContext, picPath);
    }

    private Bitmap getBitmap(Context mContext, String picPath) {
        File picFile = new File(picPath);

        return (!picFile.exists()) ? null : compressPic(picPath);
    }

    private Bitmap compressPic(String picPath) {
        Bitmap bitmap = null;
        // radio is the whole-number sample factor passed to decodeFile, and multiple is the long
        // side divided by 640.
        int radio = 1;
        float multiple = 1;
        Bitmap b = null;

        try {
            BitmapFactory.Options op = BitmapUtil.createBitmapInJustDecodeBounds(picPath);

            if (op.outWidth > 640 || op.outHeight > 640) {
                if (op.outWidth > op.outHeight) {
                    multiple = op.outWidth / 640f;
                } else {
                    multiple = op.outHeight / 640f;
                }

                // Above 3 the factor is rounded and below it truncated: 2000x1500 gives multiple
                // 3.125 and radio 3, while 1600x1200 gives 2.5 and radio 2.
                if (multiple > 3) {
                    radio = Math.round(multiple);
                } else {
                    radio = (int) multiple;
                }
            }

            bitmap = BitmapUtil.decodeFile(picPath, radio);

            // Any image over 640 then goes through the exact rescale to 640 on its long side. The
            // intermediate decoded bitmap is recycled when a new one was made.
            if (multiple > 1) {
                b = compressPic(bitmap);

                if (b != null) {
                    if (bitmap != null && b != bitmap) {
                        bitmap.recycle();
                    }
                    return b;
                }
            }

        } catch (Exception e) {
            // Any failure yields null, including a null decode that reaches compressPic(Bitmap).
            return null;
        }

        return bitmap;
    }

    /**
     * 图片压缩
     * 
     * @param bitmap
     */
    private Bitmap compressPic(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The long side becomes 640 and the short side keeps the aspect ratio through integer
        // division: 1000x750 gives 640x480, and 1000x667 gives 640x426.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            w = 640;
            h = bitmap.getHeight() * w / bitmap.getWidth();
        } else {
            h = 640;
            w = bitmap.getWidth() * h / bitmap.getHeight();
        }

        bitmap = BitmapUtil.createThumbByBitmap(bitmap, w, h);
        return bitmap;
    }

    /**
     * 处理并显示图片
     * 
     * @param file
     */
    private boolean picDeal(Context mContext, Bitmap image, File file, Handler mHandler) {
        // Stays false for a null image, a failed compress or an exception, and the caller then
        // sends 8197.
        boolean flag = false;
        if (image != null) {
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(file);

                if (image.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                    // Both messages are sent only when compress reports success, path first and
                    // bitmap second; the stream is flushed and closed in finally.
                    Message path_msg = mHandler.obtainMessage(8195, file.getPath());
                    mHandler.sendMessage(path_msg);

                    Message bitmap_msg = mHandler.obtainMessage(8196, image);
                    mHandler.sendMessage(bitmap_msg);

                    flag = true;
                }
            } catch (Exception e) {
                flag = false;
            } finally {
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                }

                System.gc();
            }
        }

        return flag;
    }

    /**
     * 创建图片文件
     * 
     * @param mContext
     * @return
     */
    public File createPicFile(Context mContext) {
        File photoDir = new File(FileManager.getTorvivexSDDirPath("/pho"));

        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }

        // The name is the MD5 of the MAC address plus the current milliseconds; if hashing returns
        // null, the plain millisecond value is used instead.
        String fName = MD5.toMD5(CommonUtil.getMacAddress(mContext) + String.valueOf(System.currentTimeMillis()));

        if (fName == null) {
            fName = String.valueOf(System.currentTimeMillis());
        }

        try {
            File file = new File(FileManager.getTorvivexSDFilePath("/pho", fName));

            // createNewFile returns false when the name already exists, so that case, like an
            // IOException, gives null.
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * 创建于照相图片相关的文件
     * 
     * @param picName
     * @return
     */
    public File createPicTmpFile(String picName) {
        // The target goes under /photo with the caller's name; if that name already exists, or
        // creation fails, the result is null.
        File photoDir = new File(FileManager.getTorvivexSDDirPath("/photo"));

        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }

        try {
            File file = new File(FileManager.getTorvivexSDFilePath("/photo", picName));

            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
        }

        return null;
    }
}
