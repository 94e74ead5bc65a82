/*
 * Loads bitmaps for the picture-selection screen through one shared instance. It checks an
 * in-memory soft-reference cache first and otherwise decodes from local files on the inherited
 * executor. displayImage either returns a cached bitmap at once, or returns null and reports the
 * outcome later through the listener. While a load runs, its viewTag is kept as a key in sMap and
 * removed after every decode outcome, so a second request for the same view is dropped. Decoding
 * runs inline or is handed to BitmapQueue, and postImg caches each result by bmpTag before
 * notifying the listener through the handler.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory.CompressType;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.BitmapQueue.DecodeCallback;
import com.torvivex.client.listener.ImageLoadingListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.DiskCacheManager;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * 图片选择界面的图片获取，专门为图片选择界面封装的实现
 * 
 * 
 */
public class PicSelectDisplayer extends BasicAsyncImgLoader {

	/**
	 * Created eagerly when the class loads, and every caller shares this one instance.
	 */
	private static final PicSelectDisplayer instance = new PicSelectDisplayer(); // 单例实现

	/**
	 * 获得单例工具实现的对象
	 * 
	 * @return PicSelectDisplayer
	 */
	public static PicSelectDisplayer getInstance() {
		return instance;
	}

	/***
	 * 私有构造
	 */
	private PicSelectDisplayer() {
		// Fetches the DiskCacheManager singleton up front and discards the result, so only the
		// side effects of creating it matter here.
		DiskCacheManager.getInstance();
	}

	/**
	 * 初始化图片加载配置工具
	 * 
	 * @param c
	 */
	public void initImageLoader(Context c) {
		initBaseLoader(c);
	}

	/**
	 * 移除软引用缓存
	 * 
	 * @param bmpTag
	 *            需要移除的图片缓存标识
	 */
	public void removeSoftCache(Object bmpTag) {
		// A null tag is ignored, so the cache never receives a null key from this method.
		if (bmpTag != null) {
			softCache.remove(bmpTag);
		}
	}

	/**
	 * 获取图片资源
	 * 
	 * @param viewTag
	 *            方便解析的tag
	 * @param bmpTag
	 *            soft缓存tag
	 * @param imgUrl
	 * @param compress
	 *            压缩等级
	 * @param thumbSuffix
	 *            缩略图后缀
	 * @param imgType
	 *            图片类型
	 * @param width
	 * @param height
	 * @param queue
	 *            是否添加到图片队列
	 * @param loadListener
	 *            回调接口
	 * @return
	 */
	public Bitmap displayImage(final Object viewTag, final Object bmpTag, final String imgUrl, final CompressType compress, final String thumbSuffix, final int imgType, final int width, final int height,
			final boolean queue, final ImageLoadingListener loadListener) {
		
		// Runs synchronously on the caller's thread before the cache check, so it fires even on a
		// cache hit. A hit returns the bitmap without calling onLoadingComplete.
		loadListener.onLoadingStarted(viewTag, imgUrl);
		
		SoftReference<Bitmap> imgSoft = null;
		if (bmpTag != null) {
			imgSoft = softCache.get(bmpTag);
		}
		// A hit needs both a cache entry and a live referent. A bitmap reclaimed by the garbage
		// collector leaves an empty reference and falls through to a fresh load.
		if (imgSoft != null) {
			Bitmap bitmap = imgSoft.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// The Thread is used only as a Runnable. It is submitted to executorService and never
		// started itself, so this method returns null straight away.
		Thread displayImgTask = new Thread(new Runnable() {
			@Override
			public void run() {
				// A present key means a load for this view is already running, and the new request
				// is dropped without any listener callback.
				if (!sMap.containsKey(viewTag)) {
					if (TextUtils.isEmpty(imgUrl)) {
						// No sMap marker has been set on this path, so there is nothing to clear.
						postFailed(viewTag, imgUrl, null, loadListener);
					} else {
						sMap.put(viewTag, null);
						// The file name is the URL's hash in decimal, so a hashCode of -42 gives
						// the name "-42".
						String fName = String.valueOf(imgUrl.hashCode());
						String path = FileManager.getTorvivexSDFilePath("/pic/image", fName);
						String thumbPath = null;
						if (thumbSuffix != null) {
							// The suffix is appended to the whole path string rather than inserted
							// before an extension.
							thumbPath = path + thumbSuffix;// 缩略图文件路径
							if (new File(thumbPath).exists()) {
								if (queue) {// 添加到图片队列
									// Thumbnails are decoded with CompressType.TYPE_0 and no width
									// or height, whatever compress, width and height were passed
									// in.
									BitmapDecodeOptions options = new BitmapDecodeOptions.Builder()
											.fPath(thumbPath)
											.compress(CompressType.TYPE_0).context(mContext)
											.callback(new DecodeCallback() {
												@Override
												public void decode(Bitmap bitmap, DownloadOptions downloadOp) {
													if (bitmap != null) {
														postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
													} else {
														postFailed(viewTag, imgUrl, null, loadListener);
													}
													sMap.remove(viewTag);
												}
											}).builder();
									BitmapQueue.getInstance().queue(options);
								} else {
									Bitmap bitmap = BitmapUtil.decodeFile(thumbPath);
									if (bitmap != null) {
										postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
									} else {
										postFailed(viewTag, imgUrl, null, loadListener);
									}
									// Clearing the marker after both outcomes lets a later call
									// for the same view try again.
									sMap.remove(viewTag);
								}
							} else {
								decodeFile(viewTag, bmpTag, imgUrl, compress, imgUrl, thumbPath, imgType, width, height, queue, loadListener);
							}
						} else {
							// With no suffix, thumbPath is still null when it is passed on.
							decodeFile(viewTag, bmpTag, imgUrl, compress, imgUrl, thumbPath, imgType, width, height, queue, loadListener);
						}
					}
				}
			}
		});
		executorService.submit(displayImgTask);
		return null;
	}

	/**
	 * 解析文件
	 * 
	 * @param viewTag
	 * @param bmpTag
	 * @param imgUrl
	 * @param compress
	 * @param fPath
	 * @param thumbPath
	 * @param imgType
	 * @param width
	 * @param height
	 * @param queue
	 * @param loadListener
	 */
	private void decodeFile(final Object viewTag, final Object bmpTag, final String imgUrl, final CompressType compress, final String fPath, final String thumbPath, final int imgType, final int width,
			final int height, final boolean queue, final ImageLoadingListener loadListener) {
		// A missing file fails at once. Otherwise the file is decoded inline or through
		// BitmapQueue, using the caller's size and compression.
		File file = new File(fPath);
		if (file.exists()) {
			if (queue) {
				BitmapDecodeOptions options = new BitmapDecodeOptions.Builder().fPath(fPath).thumbPath(thumbPath).
						context(mContext).width(width).height(height).compress(compress).callback(new DecodeCallback() {
					@Override
					public void decode(Bitmap bitmap, DownloadOptions downloadOp) {
						if (bitmap != null) {
							postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
						} else {
							postFailed(viewTag, imgUrl, null, loadListener);
						}
						sMap.remove(viewTag);
					}
				}).builder();
				BitmapQueue.getInstance().queue(options);
			} else {
				Bitmap bitmap = null;
				try {
					// Any exception from the factory is swallowed and leaves bitmap null, so it is
					// reported as a plain failure.
					bitmap = TorvivexBitmapFactory.decodeFile(fPath, thumbPath, mContext, width, height, compress);
				} catch (Exception e) {
				}
				if (bitmap != null) {
					postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
				} else {
					postFailed(viewTag, imgUrl, null, loadListener);
				}
				sMap.remove(viewTag);
			}
		} else {
			postFailed(viewTag, imgUrl, null, loadListener);
			sMap.remove(viewTag);
		}
	}

	/**
	 * 缓存图片并回调加载完成
	 * 
	 */
	private void postImg(final Object viewTag, final Object bmpTag, final String imgUrl, final Bitmap bitmap, final ImageLoadingListener loadListener) {
		// 添加缓存对象
		softCache.put(bmpTag, new SoftReference<Bitmap>(bitmap));
		// The cache entry is stored on the worker thread before posting, so another displayImage
		// call can hit it before the listener runs. The listener runs on whatever thread the
		// handler is bound to.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadListener.onLoadingComplete(viewTag, imgUrl, bitmap);
			}
		});
	}

	/**
	 * 失败回调
	 * 
	 * @param viewTag
	 * @param url
	 * @param failReason
	 * @param loadListener
	 */
	private void postFailed(final Object viewTag, final String url, final FailReason failReason, final ImageLoadingListener loadListener) {
		// Every failure path in this class passes a null FailReason, so listeners cannot tell an
		// empty URL from a missing or undecodable file.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadListener.onLoadingFailed(viewTag, url, failReason);
			}
		});
	}
}
