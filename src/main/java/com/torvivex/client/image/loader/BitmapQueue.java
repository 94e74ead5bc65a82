/*
 * Runs bitmap decodes one after another on one background thread. queue wraps each request in a
 * task that decodes through TorvivexBitmapFactory and then calls the request's callback on that
 * same thread. The bitmap is null when decoding throws, and tasks run in the order they were
 * submitted.
 */
package com.torvivex.client.image.loader;

import android.graphics.Bitmap;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.download.DownloadOptions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片解码队列: 在一个后台线程里依次解码, 避免同时解码多张大图占用太多内存
 */
public class BitmapQueue {

	private static final BitmapQueue instance = new BitmapQueue();

	private final ExecutorService queue = Executors.newSingleThreadExecutor();

	public interface DecodeCallback {
		/** 在解码线程里回调, 失败时bitmap为null */
		void decode(Bitmap bitmap, DownloadOptions downloadOp);
	}

	private BitmapQueue() {
	}

	public static BitmapQueue getInstance() {
		return instance;
	}

	public void queue(final BitmapDecodeOptions options) {
		queue.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = TorvivexBitmapFactory.decodeFile(options.fPath, options.thumbPath, options.context,
							options.width, options.height, options.compress);
				} catch (Exception e) {
				}
				// The second argument is always null from this queue.
				options.callback.decode(bitmap, null);
			}
		});
	}
}
