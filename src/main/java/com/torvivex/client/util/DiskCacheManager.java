/*
 * Keeps two on-disk picture caches, one for avatars and one for general images, within size and
 * file-count limits. The single instance is built on the first getInstance call. When external
 * storage is mounted, it records each existing file as an Entry in one of two vectors and starts a
 * background cleanup thread for each cache. addBitmapToDiskCache copies a file into a cache,
 * appends its Entry and lowers a running byte budget. When that budget drops below zero and no
 * cleanup is running, a new thread trims the file count first and then the size. Cleanup threads
 * and callers share the vectors, budgets and running flags.
 */
package com.torvivex.client.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.torvivex.client.manager.FileManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * 对二次缓存的检测缓存大小是否达到上限,否则删除部分缓存信息
 * 分别根据头像和图片的大小和个数来判断是否需要清除多余的文件
 */
public class DiskCacheManager implements Closeable {
	static final boolean TAG = false;
	static DiskCacheManager _instance = null;

    public static final int TYPE_HEADICON = 0;
    public static final int TYPE_IMAGE = 1;
	/**
	 * File-count limit per cache. Entries beyond 1000 are removed from the front of the list.
	 */
	final int HEADICON_CACHE_MAX_COUNT = 1000;
	
	
	/**
	 * Default byte limits. The constructor lowers them when free space is under 400 MB.
	 */
	long HEADICON_CACHE_MAX_SIZE = 100 * 1024 * 1024;	//100M
	long PIC_CACHE_MAX_SIZE = 200 * 1024 * 1024;		//200M
	/**
	 * Files larger than this, 512000 bytes, are the ones the first size-cleanup pass may delete.
	 */
	final long MAX_IMAGE_SIZE = 500 * 1024; 			//500K
	final int PIC_CACHE_MAX_COUNT = 1000;
	/**
	 * Age in days that a large file must exceed before the first cleanup pass may delete it.
	 */
	final int MAX_GREATER_THEN = 3;
	
	
	String HEADICON_FILE_NAME = null;
	String IMAGE_FILE_NAME = null;

	/**
	 * Adds append entries at the end and cleanup removes them from the front, so the front is
	 * treated as the oldest.
	 */
	Vector<Entry> mPicCacheEnties = new Vector<Entry>();
	Vector<Entry> mHeadIconCacheEnties = new Vector<Entry>();

	/**
	 * Bytes left before each cache reaches its limit. A size check sets it, every add lowers it,
	 * and a negative value triggers a new cleanup.
	 */
	long mHeadIconUsableSize = 0;
	long mImageUsableSize = 0;
	
	/**
	 * True while a cleanup thread for that cache is running, so an add does not start a second
	 * one.
	 */
	Boolean mIsClearHeadIconCache = false;
	Boolean mIsClearImageCache = false;
	/**
	 * Whole days since the epoch, taken once when the instance is built. isBeforeSomeDays compares
	 * entry days against it.
	 */
	long curDate = System.currentTimeMillis() / 1000 / 60 / 60 / 24;

    @Override
    public void close() throws IOException {
        mPicCacheEnties.clear();
        mHeadIconCacheEnties.clear();
    }


	/**
	 * name is the absolute path, and size is the byte count, summed over contents for a directory.
	 * time is the last-modified time in minutes since the epoch.
	 */
	static class Entry {
		String name;
		long size;
		long time;
	}

	private DiskCacheManager() {
		if (existSDCard()) {
            HEADICON_FILE_NAME = FileManager.getTorvivexSDDirPath("/pic/headicon");
            IMAGE_FILE_NAME = FileManager.getTorvivexSDDirPath("/pic/image");

			File headFile = new File(HEADICON_FILE_NAME);
			if(!headFile.exists()) {
                headFile.mkdirs();
			}
			
			File imageFile = new File(IMAGE_FILE_NAME);
			if(!imageFile.exists()) {
                imageFile.mkdirs();
			}

            readHeadIconCache(headFile);
            readImageCache(imageFile);

			File sdcard = Environment.getExternalStorageDirectory();
			// Free space in whole megabytes. Under 400 MB the limits become a tenth and a fifth of
			// it, so 250 MB free gives 25 MB for avatars and 50 MB for images.
			long usable = getUsableSpace(sdcard) / 1024 / 1024;

            if (usable < 400) {
            	HEADICON_CACHE_MAX_SIZE = (usable / 10) * 1024 * 1024;
            	PIC_CACHE_MAX_SIZE = (usable / 5) * 1024 * 1024;
            }

            // Both cleanups start at once so the existing caches are trimmed to the limits just
            // computed. Each flag is set before its thread starts, so an early add won't start a
            // duplicate.
            synchronized (mIsClearHeadIconCache) {
                mIsClearHeadIconCache = true;
                new ClearHeadIconCacheThread().start();
            }
            synchronized (mIsClearImageCache) {
                mIsClearImageCache = true;
                new ClearImageCacheThread().start();
            }
		}
	}

	/**
	 * Without mounted external storage the instance still exists, but both paths stay null. Any
	 * cleanup thread an add starts then skips its check.
	 */
	public static DiskCacheManager getInstance() {
		if (null == _instance) {
			_instance =  new DiskCacheManager();
		}
		return _instance;
	}
	
	/**
	 * Builds the avatar list from files already on disk. An empty or unlistable directory adds
	 * nothing.
	 */
	private void readHeadIconCache(File path) {
		if (path.exists() && path.isDirectory()) {
			File[] childs = path.listFiles();
            int len = 0;
            if(childs != null) len = childs.length;
			if(len == 0) return;
			// listFiles gives no order; sorted oldest first, the forward walk below adds them all.
			Arrays.sort(childs, Collections.reverseOrder(new FileComparator()));
			File child = null;
			if(childs[0].lastModified() > childs[len - 1].lastModified()) {
				// 逆序遍历 [len-1, 1]; Old - New
				for(int i = len - 1; i > 0; i --) {
					child = childs[i];
					mHeadIconCacheEnties.add(createEntry(child));
				}
			} else {
				// 正序遍历 [0, len); Old - New
				for(int i = 0; i < len; i ++) {
					child = childs[i];
					mHeadIconCacheEnties.add(createEntry(child));
				}
			}
		}
	}

    /**
     * Same as readHeadIconCache, but for the image directory and list.
     */
    private void readImageCache(File path) {
        if (path.exists() && path.isDirectory()) {
            File[] childs = path.listFiles();
            int len = 0;
            if(childs != null) len = childs.length;
            if(len == 0) return;
            Arrays.sort(childs, Collections.reverseOrder(new FileComparator()));
            File child = null;
            if(childs[0].lastModified() > childs[len - 1].lastModified()) {
                // 逆序遍历 [len-1, 1]; Old - New
                for(int i = len - 1; i > 0; i --) {
                    child = childs[i];
                    mPicCacheEnties.add(createEntry(child));
                }
            } else {
                // 正序遍历 [0, len); Old - New
                for(int i = 0; i < len; i ++) {
                    child = childs[i];
                    mPicCacheEnties.add(createEntry(child));
                }
            }
        }
    }
	
	private Entry createEntry(File fila) {
		Entry item = new Entry();
        item.name = fila.getAbsolutePath();
        // Milliseconds are cut down to minutes here; isBeforeSomeDays divides further into days.
        item.time = fila.lastModified() / 1000 / 60;
        item.size = getTotailSize(fila);
        return item;
	}

    public boolean addBitmapToDiskCache(String source, String target) {
        return addBitmapToDiskCache(source, target, TYPE_IMAGE);
    }
	
	public boolean addBitmapToDiskCache(String source, String target, int type) {
        boolean ret = true;
        // The copy happens first. Only a successful copy is recorded in a cache list and budget.
        boolean success = FileUtil.copy(source, target);
        if(!success) {
            ret = false;
        } else {
            System.currentTimeMillis();
            File file = new File(target);
            Entry entry = createEntry(file);
            long size = entry.size;
            // A type other than the two constants leaves the copied file untracked and still
            // returns true.
            switch (type) {
                case TYPE_HEADICON:
                    mHeadIconCacheEnties.add(entry);

                    mHeadIconUsableSize -= size;
                    synchronized (mIsClearHeadIconCache) {
                        if(mHeadIconUsableSize < 0 && mIsClearHeadIconCache == false) {
                            mIsClearHeadIconCache = true;
                            new ClearHeadIconCacheThread().start();
                        }
                    }
                    break;
                case TYPE_IMAGE:
                    mPicCacheEnties.add(entry);

                    mImageUsableSize -= size;
                    synchronized (mIsClearImageCache) {
                        if(mImageUsableSize < 0 && mIsClearImageCache == false) {
                            mIsClearImageCache = true;
                            new ClearImageCacheThread().start();
                        }
                    }
                    break;
            }
        }

		return ret;
	}
	
	class ClearHeadIconCacheThread extends Thread {
		@Override
		public void run() {
			// The running flag is cleared only after the check finishes, which lets a later add
			// start a new cleanup.
			if(HEADICON_FILE_NAME!=null)
				checkHeadIconCache(new File(HEADICON_FILE_NAME));
			mIsClearHeadIconCache = false;
		}
	}

	class ClearImageCacheThread extends Thread {
		@Override
		public void run() {
            if(IMAGE_FILE_NAME!=null)
                checkImageCache(new File(IMAGE_FILE_NAME));
			mIsClearImageCache = false;
		}
	}

	private void checkHeadIconCache(File file) {
		// Count trimming runs before the size check, so the size pass works on a list already
		// within the count limit.
		checkHeadIconCount();
        checkHeadIconSize(file);
	}
	
	private void checkImageCache(File file) {
		checkImageCount();
        checkImageSize(file);
	}

	/* 头像个数超过上限时删除最早缓存的头像 */
	private void checkHeadIconCount() {
		int count = mHeadIconCacheEnties.size();
		// more is zero or negative when the list is within the limit, so the loop does not run.
		// With 1003 entries, the first three are deleted.
		int more = count - HEADICON_CACHE_MAX_COUNT;
        for(int i=0; i< more; i++) {
            File file = new File(mHeadIconCacheEnties.remove(0).name);
            if(file.exists()) deletFile(file);
		}
	}

    private void checkHeadIconSize(File path) {
        if(path.exists()) {
            // Size is measured from the disk rather than summed from entries, so files missing
            // from the list still count.
            long totailSize = getTotailSize(path);

            mHeadIconUsableSize = HEADICON_CACHE_MAX_SIZE - totailSize;
            long deleteTotailSize = 0;
            if (totailSize > HEADICON_CACHE_MAX_SIZE) {
                Entry e;

                // 保留最近三天内缓存的头像,否则清空全部超过500K图片
                int len = mHeadIconCacheEnties.size();
                // Pass one removes only files that are both over 500K and older than three days.
                // After a removal, i and len step back so the element shifted into this index is
                // examined next. If the list has shrunk below i, the method returns without a
                // second pass.
                for (int i = 0; i < len; i ++) {
                    if(i >= mHeadIconCacheEnties.size()) return;
                    e = mHeadIconCacheEnties.get(i);
                    if (isGreaterThen500K(e) && isBeforeSomeDays(e)) {
                        mHeadIconCacheEnties.remove(e);
                        i --;
                        len --;
                        File file = new File(e.name);
                        if (file.exists()) {
                            deleteTotailSize += e.size;
                            deletFile(file);
                        }
                    }
                }

                // Re-measured after pass one. Pass two removes entries from the front whatever
                // their size or age. It stops once more than a tenth of the limit has been freed,
                // just over 10 MB for a 100 MB limit, and then recomputes the budget with the
                // freed bytes added back.
                totailSize = getTotailSize(path);
                if (totailSize > HEADICON_CACHE_MAX_SIZE - deleteTotailSize) {
                    // 保留最新的缓存头像
                    len = mHeadIconCacheEnties.size();
                    for (int i = 0; i < len; i ++) {
                        if(i >= mHeadIconCacheEnties.size()) return;
                        e = mHeadIconCacheEnties.get(i);
                        // 如果已经删除的文件总量超过缓存文件总量的1/10立刻退出
                        if (deleteTotailSize > HEADICON_CACHE_MAX_SIZE / 10) {
                            mHeadIconUsableSize = HEADICON_CACHE_MAX_SIZE - totailSize + deleteTotailSize;
                            break;
                        }
                        mHeadIconCacheEnties.remove(e);
                        i --;
                        len --;

                        File file = new File(e.name);
                        if (file.exists()) {
                            deletFile(file);
                            deleteTotailSize += e.size;
                        }
                    }
                }
            }
        }
    }

	/* 图片个数超过上限时删除最早缓存的图片 */
	private void checkImageCount() {
		int count = mPicCacheEnties.size();
		// Same front-first count trim as for avatars, checked against PIC_CACHE_MAX_COUNT.
		int more = count - PIC_CACHE_MAX_COUNT;
        for(int i=0; i< more; i++) {
            File file = new File(mPicCacheEnties.remove(0).name);
            if(file.exists()) deletFile(file);
		}
	}

    /**
     * Same two-pass scheme as checkHeadIconSize, applied to the image list and its limit.
     */
    private void checkImageSize(File path) {
        if (path.exists()) {
            long totailSize = getTotailSize(path);
            mImageUsableSize = PIC_CACHE_MAX_SIZE - totailSize;
            long deleteTotailSize = 0;

            if (totailSize > PIC_CACHE_MAX_SIZE) {
                Entry e;
                // 保留最近三天内缓存的图片，否则清空全部超过500K图片
                int len = mPicCacheEnties.size();
                for (int i = 0; i < len; i ++) {
                    if(i >= mPicCacheEnties.size()) return;
                    e = mPicCacheEnties.get(i);
                    if (isGreaterThen500K(e) && isBeforeSomeDays(e)) {
                        mPicCacheEnties.remove(e);
                        i --;
                        len --;
                        File file = new File(e.name);
                        if (file.exists()) {
                            deleteTotailSize += e.size;
                            deletFile(file);
                        }
                    }
                }

                totailSize = getTotailSize(path);
                if (totailSize > PIC_CACHE_MAX_SIZE - deleteTotailSize) {
                    // 保留最新的缓存图片
                    len = mPicCacheEnties.size();
                    for (int i = 0; i < len; i ++) {
                        if(i >= mPicCacheEnties.size()) return;
                        e = mPicCacheEnties.get(i);

                        // 如果已经删除的文件总量超过缓存文件总量的1/10立刻退出
                        if (deleteTotailSize > PIC_CACHE_MAX_SIZE / 10) {
                            mImageUsableSize = PIC_CACHE_MAX_SIZE - totailSize + deleteTotailSize;
                            break;
                        }
                        mPicCacheEnties.remove(e);
                        i --;
                        len --;

                        File file = new File(e.name);
                        if (file.exists()) {
                            deletFile(file);
                            deleteTotailSize += e.size;
                        }
                    }
                }
            }
        }
    }
   

	private boolean isBeforeSomeDays(Entry entry) {
		// Minutes become whole days. An entry qualifies only when more than three days separate it
		// from curDate, so a file four days old qualifies and one three days old does not.
		long lastModify = entry.time / 60 / 24; 
		return curDate - lastModify > MAX_GREATER_THEN;
	}

	private boolean isGreaterThen500K(Entry entry) {
		return (entry.size > MAX_IMAGE_SIZE);
	}

    private boolean deletFile(File file) {
        boolean result = true;
        if(file.isDirectory()) {
            File[] childs = file.listFiles();
            // An empty or unlistable directory is deleted directly.
            if(childs == null || childs.length == 0) {
                result = file.delete();
            } else {
                for(File child : childs) {
                    // deletFile runs before the && check, so every child is attempted even after
                    // one fails. Any failure makes the result false.
                    if( (deletFile(child) && result) == false) {
                        result = false;
                    }
                }
            }
        } else {
            result = file.delete();
        }
        return result;
    }

    private boolean existSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 获取路径所在存储的可用字节数
     */
    public static long getUsableSpace(File path) {
		long result = 0;
		
		// File.getUsableSpace is used on newer platforms, and older ones fall back to StatFs.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            result = path.getUsableSpace();
        } else {
            StatFs stats = new StatFs(path.getPath());
            // Both factors are widened to long before multiplying, so the byte count can't
            // overflow int.
            result = (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
        }
		
		return result;
	}

    public static long getTotailSize(File path) {
        long size = 0;
        // Directories are summed recursively over all their contents, and a plain file adds its
        // own length.
        if(path.isDirectory()) {
            File[] childs = path.listFiles();
            for(File f : childs) {
                size += getTotailSize(f);
            }
        } else {
            size += path.length();
        }
        return size;
    }
}
