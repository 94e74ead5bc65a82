/*
 * Does bitmap file work for an image editor: decoding a picture, rotating a thumbnail in place and
 * writing a bitmap to disk as JPEG. Each operation is a one-shot task started with execute(0).
 * Results go back to the caller's Handler as message codes, and 4098 is sent on rotation failure
 * and at the end of every copy. A single eagerly created instance is shared through getInstance,
 * and it holds no state of its own.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

public class PicEditService {

    private static final PicEditService instance = new PicEditService();

    private PicEditService() {
    }

    public static PicEditService getInstance() {
        return instance;
    }

    public void createBitmap(final Context mContext, final Handler mHandler, final String picPath) {
        final AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, mHandler);
        task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                // The decoded bitmap goes out as message 4 without any check on its value.
                Bitmap bmp = BitmapUtil.decodeFile(picPath);
                Message msg = mHandler.obtainMessage(4);
                msg.obj = bmp;
                mHandler.sendMessage(msg);
                return 0;
            }
        });
        task.execute(0);
    }

    public void rotateBitmap(final Context mContext, final Handler mHandler, final String thumbPath, final int rota) {
        AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
        task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                Bitmap thumb = null;
                try {
                    // The file at thumbPath is overwritten with the rotated result as PNG, then
                    // message 5 carries the rotated bitmap. Any exception in these steps becomes
                    // 4098.
                    thumb = BitmapUtil.decodeFile(thumbPath, 1);
                    Bitmap rbmp = BitmapUtil.rotateBitmap(thumb, rota);
                    BitmapUtil.saveBitmap(rbmp, Bitmap.CompressFormat.PNG, thumbPath);
                    Message msg = mHandler.obtainMessage(5);
                    msg.obj = rbmp;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(4098);
                } finally {
                    // Only the decoded source is recycled; the rotated bitmap stays alive because
                    // the receiver of message 5 holds it.
                    if (thumb != null)
                        thumb.recycle();
                }

                return 0;
            }
        });
        task.execute(0);
    }

    public void copyBitmap(final Context mContext, final Handler mHandler, final String picPath, final Bitmap bmp, final boolean needThumb) {
        AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
        task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                File file = new File(picPath);
                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(file);
                    // JPEG at quality 80 is written to picPath. With needThumb, a thumbnail sized
                    // by the add_pic_item_w dimension is sent as 8; otherwise 7 signals the save.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
                    if (needThumb) {
                        Bitmap thump = BitmapUtil.createThumbByBitmap(bmp, mContext.getResources().getDimensionPixelSize(R.dimen.add_pic_item_w));
                        Message thumb_msg = mHandler.obtainMessage(8);
                        thumb_msg.obj = thump;
                        mHandler.sendMessage(thumb_msg);
                    } else {
                        mHandler.sendEmptyMessage(7);
                    }
                } finally {
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                    System.gc();
                    mHandler.sendEmptyMessage(4098);
                }
                return 0;
            }
        });
        task.execute(0);
    }
}
