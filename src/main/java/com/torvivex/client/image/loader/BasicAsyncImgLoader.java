/*
 * Holds the state the image loaders share: a static soft-reference bitmap cache, a per-instance
 * map of view tags still loading, a pool of three threads, a main-looper handler, and the
 * application context set by initBaseLoader.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载的公共部分: 内存缓存、线程池、主线程handler
 */
public class BasicAsyncImgLoader {

	/** 图片内存缓存(软引用), 各加载器共用, myGc时清空; 允许null键值, 所以不用ConcurrentHashMap */
	protected static Map<Object, SoftReference<Bitmap>> softCache = Collections
			.synchronizedMap(new HashMap<Object, SoftReference<Bitmap>>());

	/** 正在加载的view tag */
	protected Map<Object, Object> sMap = Collections.synchronizedMap(new HashMap<Object, Object>());

	/**
	 * At most three loads run at once; further tasks wait in the pool's queue.
	 */
	protected ExecutorService executorService = Executors.newFixedThreadPool(3);

	/** 主线程handler, 回调都通过它回到UI线程 */
	protected Handler handler = new Handler(Looper.getMainLooper());

	protected Context mContext;

	protected void initBaseLoader(Context c) {
		// The application context is kept rather than the one passed in, so an Activity given here
		// is not retained.
		mContext = c.getApplicationContext();
	}

	/**
	 * 离开图片多的界面时释放内存缓存
	 */
	public static void myGc() {
		// softCache is static, so this clears the cache for every loader. System.gc is only a
		// request.
		softCache.clear();
		System.gc();
	}
}
