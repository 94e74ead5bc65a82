/*
 * Loads a bitmap for a view. It checks the shared soft-reference memory cache first. Otherwise it
 * works on the base class's three-thread pool: it reuses an existing thumbnail file, decodes the
 * URL in place if it names a local file, or downloads into the disk cache under a name taken from
 * the URL's hash. decode either runs on the pool thread or hands the file to the single-threaded
 * BitmapQueue. Both paths end in decoded, which caches the bitmap under bmpTag, posts the result
 * to the main-thread handler and removes the view tag from sMap. initImageLoader must run before
 * any load so that mContext is set.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory.CompressType;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.download.TorvivexDownloadListener;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.BitmapQueue.DecodeCallback;
import com.torvivex.client.listener.ImageLoadingListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.DiskCacheManager;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * 网络(或本地文件)图片异步加载: 内存缓存 -> 缩略图文件 -> 磁盘缓存 -> 下载;
 * 下载和解码在后台线程, 回调在主线程
 */
public class AsyncImageLoader extends BasicAsyncImgLoader {

	/**
	 * Created eagerly, and the constructor is private, so every caller shares one sMap, one thread
	 * pool and one handler.
	 */
	private static final AsyncImageLoader instance = new AsyncImageLoader(); // 单例实现

	public static AsyncImageLoader getInstance() {
		return instance;
	}

	private AsyncImageLoader() {
	}

	/**
	 * mContext is used by downloads and decoding, and it stays null until initBaseLoader runs
	 * here. Touching the disk cache singleton makes it exist before the first download.
	 */
	public void initImageLoader(Context c) {
		initBaseLoader(c);
		DiskCacheManager.getInstance();
	}

	/**
	 * 删除内存缓存(头像更换后调用, 以url作为缓存tag的图片)
	 */
	public void delCache(String url) {
		// Only the memory entry is dropped. The file stored under the URL hash stays on disk, so
		// the next load decodes from disk instead of downloading.
		if (url != null) {
			softCache.remove(url);
		}
	}

	/**
	 * This overload stores files in the image directory rather than the head icon directory.
	 */
	public Bitmap imageLoader(Object viewTag, Object bmpTag, String imgUrl, CompressType compress,
			String thumbSuffix, int width, int height, boolean queue, ImageLoadingListener loadListener) {
		return imageLoader(viewTag, bmpTag, imgUrl, compress, thumbSuffix, DiskCacheManager.TYPE_IMAGE, width,
				height, queue, loadListener);
	}

	/** 以url作为内存缓存tag */
	public Bitmap imageLoader(Object viewTag, String imgUrl, CompressType compress, String thumbSuffix,
			int width, int height, boolean queue, ImageLoadingListener loadListener) {
		// imgUrl is both the URL and the memory-cache key, which is what lets delCache(url) drop
		// the entry later.
		return imageLoader(viewTag, imgUrl, imgUrl, compress, thumbSuffix, DiskCacheManager.TYPE_IMAGE, width,
				height, queue, loadListener);
	}

	/** 以url作为内存缓存tag */
	public Bitmap imageLoader(Object viewTag, String imgUrl, CompressType compress, String thumbSuffix,
			int imgType, int width, int height, boolean queue, ImageLoadingListener loadListener) {
		return imageLoader(viewTag, imgUrl, imgUrl, compress, thumbSuffix, imgType, width, height, queue,
				loadListener);
	}

	/**
	 * 获取图片
	 * 
	 * @param viewTag
	 *            回调时用来找到ImageView的tag
	 * @param bmpTag
	 *            内存缓存tag
	 * @param imgUrl
	 *            图片地址或本地文件路径
	 * @param compress
	 *            压缩类型
	 * @param thumbSuffix
	 *            缩略图文件后缀, null表示不存缩略图
	 * @param imgType
	 *            0头像(存/pic/headicon), 其他为图片(存/pic/image)
	 * @param queue
	 *            是否放入解码队列
	 * @return 内存中已有时直接返回, 否则返回null, 加载完成后在主线程回调loadListener
	 */
	public Bitmap imageLoader(final Object viewTag, final Object bmpTag, final String imgUrl,
			final CompressType compress, final String thumbSuffix, final int imgType, final int width,
			final int height, final boolean queue, final ImageLoadingListener loadListener) {
		// Started is reported synchronously on the caller's thread. A memory hit returns at once
		// and never gets a completion callback.
		loadListener.onLoadingStarted(viewTag, imgUrl);

		// A null bmpTag skips the memory lookup. A soft reference whose bitmap was cleared falls
		// through to a full reload.
		SoftReference<Bitmap> imgSoft = bmpTag == null ? null : softCache.get(bmpTag);
		if (imgSoft != null) {
			Bitmap bitmap = imgSoft.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// Everything below runs on a pool thread. The method returns null at once, and the
		// listener gets the outcome through the main-thread handler.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// 同一个view tag正在加载时不重复加载
				if (sMap.containsKey(viewTag)) {
					// A skipped duplicate gets no callback of its own; only the load already
					// running reports.
					return;
				}
				// A null or empty URL fails before the tag is marked as loading, so sMap is left
				// untouched.
				if (TextUtils.isEmpty(imgUrl)) {
					postFailed(viewTag, imgUrl, loadListener);
					return;
				}
				// Marks the tag as in flight. decoded, or the download-failure branch below,
				// removes it again.
				sMap.put(viewTag, null);
				// The file name is the decimal hashCode of the URL. For example, a head-icon URL
				// whose hash is -12345 is stored as .../pic/headicon/-12345, and two URLs with the
				// same hash share one file.
				String dir = imgType == DiskCacheManager.TYPE_HEADICON ? "/pic/headicon" : "/pic/image";
				String path = FileManager.getTorvivexSDFilePath(dir, String.valueOf(imgUrl.hashCode()));
				// The thumbnail sits next to the full file; its path is the full path plus the
				// suffix.
				String thumbPath = thumbSuffix == null ? null : path + thumbSuffix;
				// An existing thumbnail is decoded as it is: TYPE_0 with size 0x0 and no
				// thumbPath.
				if (thumbPath != null && new File(thumbPath).exists()) {
					// 已有缩略图
					decode(viewTag, bmpTag, imgUrl, thumbPath, null, CompressType.TYPE_0, 0, 0, queue, loadListener);
					return;
				}
				String fPath = path;
				// An imgUrl that names an existing local file is decoded where it is and is never
				// downloaded.
				if (new File(imgUrl).isFile()) {
					fPath = imgUrl; // 本地图片
				} else if (!new File(path).exists() && !download(viewTag, imgUrl, path, imgType, loadListener)) {
					// Reached only when the cached file is missing and the download or disk-cache
					// step returned false.
					postFailed(viewTag, imgUrl, loadListener);
					sMap.remove(viewTag);
					return;
				}
				// The full source is decoded with the caller's compress type and target size, and
				// thumbPath is handed to the factory as well.
				decode(viewTag, bmpTag, imgUrl, fPath, thumbPath, compress, width, height, queue, loadListener);
			}
		});
		return null;
	}

	/**
	 * 下载到临时文件, 完成后放入磁盘缓存
	 */
	private boolean download(final Object viewTag, final String imgUrl, String path, int imgType,
			final ImageLoadingListener loadListener) {
		// 不同view tag同时加载同一张图时, 只下载一次
		synchronized (path.intern()) {
			// Checked again inside a lock on the interned path string, which every thread loading
			// the same file shares. A thread that waited finds the file already written and
			// returns true without a second download.
			if (new File(path).exists()) {
				return true;
			}
			File dir = new File(path).getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The download goes to a .tmp sibling, and only the disk-cache step puts a file at
			// path. So the exists checks never see a half-written download.
			String tmpPath = path + ".tmp";
			DownloadOptions options = new DownloadOptions.Builder().context(mContext).uri(imgUrl).fPath(tmpPath)
					.showProgress(true).build();
			options.registerReceiver(imgUrl, new TorvivexDownloadListener() {
				long lastPercent = -1;

				public void onDownloadSize(String downloadUri, final long totalSize, long completedSize) {
					// Integer percent. Posting happens only when the value changes: 512 of 2048
					// bytes gives 25, and further calls still at 25 post nothing.
					final long percent = 100 * completedSize / totalSize;
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadListener.onLoadingSize(viewTag, imgUrl, totalSize, percent);
							}
						});
					}
				}

				public void onDownloadStarted(String downloadUri) {
				}

				public void onDownloadComplete(String downloadUri, File savedFile) {
				}

				public void onDecodeComplete(String downloadUri, File savedFile) {
				}

				public void onDownloadPaused(String downloadUri) {
				}

				public void onDownloadCancelled(String downloadUri) {
				}

				public void onDownloadFailed(String downloadUri, FailReason failReason) {
				}
			});
			// Called on the pool thread and treated as blocking; a null result counts as failure.
			File tmp = TorvivexDownload.download(mContext, options);
			if (tmp == null) {
				return false;
			}
			// The temp file is deleted whether or not caching worked, and the cache result alone
			// decides success.
			boolean cached = DiskCacheManager.getInstance().addBitmapToDiskCache(tmpPath, path,
					imgType == DiskCacheManager.TYPE_HEADICON ? DiskCacheManager.TYPE_HEADICON
							: DiskCacheManager.TYPE_IMAGE);
			tmp.delete();
			return cached;
		}
	}

	/**
	 * Decodes either inline on the current pool thread or by queueing on BitmapQueue. Both paths
	 * end in decoded.
	 */
	private void decode(final Object viewTag, final Object bmpTag, final String imgUrl, String fPath,
			String thumbPath, CompressType compress, int width, int height, boolean queue,
			final ImageLoadingListener loadListener) {
		if (queue) {
			BitmapDecodeOptions options = new BitmapDecodeOptions.Builder().fPath(fPath).thumbPath(thumbPath)
					.compress(compress).context(mContext).width(width).height(height)
					.callback(new DecodeCallback() {
						@Override
						public void decode(Bitmap bitmap, DownloadOptions downloadOp) {
							decoded(viewTag, bmpTag, imgUrl, bitmap, loadListener);
						}
					}).builder();
			// Queued requests decode one at a time on BitmapQueue's thread, and the callback into
			// decoded runs there too.
			BitmapQueue.getInstance().queue(options);
		} else {
			Bitmap bitmap = null;
			try {
				// Any exception from the factory leaves bitmap null, which decoded reports as a
				// failure.
				bitmap = TorvivexBitmapFactory.decodeFile(fPath, thumbPath, mContext, width, height, compress);
			} catch (Exception e) {
			}
			decoded(viewTag, bmpTag, imgUrl, bitmap, loadListener);
		}
	}

	/**
	 * Runs on whichever background thread did the decode. It caches the bitmap, posts completion
	 * or failure to the main thread, then frees the view tag so a later request for it can run.
	 */
	private void decoded(final Object viewTag, Object bmpTag, final String imgUrl, final Bitmap bitmap,
			final ImageLoadingListener loadListener) {
		if (bitmap != null) {
			// The synchronized map wraps a HashMap, so a null bmpTag still stores the bitmap under
			// the null key.
			softCache.put(bmpTag, new SoftReference<Bitmap>(bitmap));
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadListener.onLoadingComplete(viewTag, imgUrl, bitmap);
				}
			});
		} else {
			postFailed(viewTag, imgUrl, loadListener);
		}
		sMap.remove(viewTag);
	}

	/**
	 * Failure always reaches the listener on the main thread with a null FailReason.
	 */
	private void postFailed(final Object viewTag, final String imgUrl, final ImageLoadingListener loadListener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadListener.onLoadingFailed(viewTag, imgUrl, null);
			}
		});
	}
}
