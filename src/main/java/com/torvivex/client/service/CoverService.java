/*
 * Manages one cover image. getNewData fetches cover metadata from the server. When the status is
 * not "1" and at least one entry is listed, download saves the first entry's image under /cover.
 * It caches the metadata only once the file's size equals the advertised length. getCoverData
 * later reads that cached metadata, checks the file again, and decodes or reuses a thumbnail into
 * the shared cover field read by getCover. Status "1" caches the metadata without downloading, and
 * getCoverData then ignores it because it requires status "0".
 */
package com.torvivex.client.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.CoverDataBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.http.DataService;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.MD5;
import com.torvivex.client.util.TextUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 获取封面
 */
public class CoverService {
    private static final CoverService instance = new CoverService();
    /**
     * Shared through the singleton; reset to null at the start of each getCoverData and set only
     * when a verified image decodes.
     */
    private Bitmap cover = null;

    private CoverService() {
    }

    public static CoverService getInstance() {
        return instance;
    }

    /**
     * 获取新的封面数据
     */
    public void getNewData(final Context mContext) {
        AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                CoverDataBean cover = getData(mContext);

                if (cover == null) {
                    return 0;
                } else if ("1".equals(cover.getStatus())) {
                    insertData(mContext, cover);
                    return 0;
                }

                if ((cover.getData() == null) || (cover.getData().size() < 1)) {
                    return 0;
                }

                // download starts a second background task, and this one ends right away.
                download(cover, mContext);

                return 0;
            }
        });
        asyncTask.execute(0);
    }

    public void getCoverData(final Handler mHandler, final Context mContext) {
        AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, mHandler);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                // Clearing first means an early return below leaves no cover from an earlier run.
                setCover(null);

                // 本地查询
                CacheBean cBean = (CacheBean) ForumDBService.queryData(mContext, TorvivexConfig.getTorvivexPath("coverPath"));

                if (cBean == null) {
                    return 0;
                }

                CoverDataBean dataBase = JsonUtil.parseJson2Object(cBean.getJsonData(), CoverDataBean.class);

                if (dataBase == null) {
                    return 0;
                }

                if (!"0".equals(dataBase.getStatus()) || (dataBase.getData() == null) || (dataBase.getData().size() <= 0)) {
                    return 0;
                }

                String imgUrl = dataBase.getData().get(0).getImgUrl();

                if (TextUtil.isEmpty(imgUrl)) {
                    return 0;
                }

                String fName = MD5.toMD5(imgUrl);
                String fPath = FileManager.getTorvivexSDFilePath("/cover", fName);
                File file = new File(fPath);

                // The cached file must match the advertised byte length exactly, so a partial or
                // oversized file counts as missing.
                long length = Long.valueOf(dataBase.getData().get(0).getImgLength());

                if (!file.exists() || file.length() <= 0 || (file.length() != length)) {
                    return 0;
                }

                // The thumbnail sits next to the image with a "_gallery_thumb" suffix, and
                // download's pruning keeps it. When it is absent, the full image is decoded
                // through TorvivexBitmapFactory with that path passed as the thumbnail path.
                String thumbPath = fPath + "_gallery_thumb";
                File thumbFile = new File(thumbPath);
                Bitmap bmp;

                if (thumbFile.exists()) {
                    bmp = BitmapUtil.decodeFile(thumbPath);
                } else {
                    bmp = TorvivexBitmapFactory.decodeFile(fPath, mContext, 0, 0, thumbPath);
                }

                if (bmp != null) {
                    setCover(bmp);
                }

                return 0;
            }
        });
        asyncTask.execute(0);
    }

    /**
     * 根据URL获取封面数据
     */
    private CoverDataBean getData(Context context) {
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("url", TorvivexConfig.getWebUrl());
        postParams.put("uid", TorvivexConfig.getUid());

        // The request form carries only the site url and the user id.
        return (CoverDataBean) DataService.postData(context, TorvivexConfig.getTorvivexPath("coverPath"), CoverDataBean.class, postParams);
    }

    public void insertData(Context context, CoverDataBean cover) {
        CacheBean cBean = new CacheBean();
        cBean.setCid(TorvivexConfig.getTorvivexPath("coverPath"));
        // The toString output is the text getCoverData later parses as JSON.
        cBean.setJsonData(cover.toString());
        cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
        cBean.setType("cover");

        ForumDBService.insertData(context, cBean);
    }

    public void download(final CoverDataBean cover, final Context mContext) {
        AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);

        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                // Without an SD card nothing is downloaded, cached or pruned.
                if (!CommonUtil.hasSDCard()) {
                    return 0;
                }

                String dirP = FileManager.getTorvivexSDDirPath("/cover");
                File dirF = new File(dirP);

                if (!dirF.exists()) {
                    dirF.mkdirs();
                }

                String imgUrl = cover.getData().get(0).getImgUrl();

                if (TextUtil.isEmpty(imgUrl)) {
                    return 0;
                }

                // The name is the MD5 of the image URL, so a changed URL gets a new file and the
                // pruning loop below removes the old one.
                String fName = MD5.toMD5(imgUrl);
                String fPath = dirP + "/" + fName;
                File file = new File(fPath);

                long length = Long.valueOf(cover.getData().get(0).getImgLength());

                // The image is fetched only when the file is missing or shorter than the
                // advertised length. A longer file is kept, fails the equality check below and so
                // is not cached.
                if (!file.exists() || (file.length() < length)) {
                    DownloadOptions options = new DownloadOptions.Builder().context(mContext).uri(imgUrl).fPath(fPath).uri(imgUrl).build();
                    file = TorvivexDownload.download(mContext, options);
                }

                if (file != null) {
                    if (file.exists()) {
                        // Metadata is cached only for a complete file, matching the size check
                        // that getCoverData repeats.
                        if ((file.length() > 0) && (file.length() == length)) {
                            insertData(mContext, cover);
                        }
                    }
                }

                String thumbPath = fPath + "_gallery_thumb"; // 设置缓存路径

                // Deletes every other entry in the cover folder, keeping only the current image
                // and its thumbnail; this runs even when the download failed.
                for (File item : dirF.listFiles()) {
                    if (!fPath.equals(item.getPath()) && !thumbPath.equals(item.getPath())) {
                        item.delete();
                    }
                }

                return 0;
            }
        });

        asyncTask.execute(0);
    }

    public Bitmap getCover() {
        // Null until a getCoverData run has found and decoded a verified image.
        return cover;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }
}
