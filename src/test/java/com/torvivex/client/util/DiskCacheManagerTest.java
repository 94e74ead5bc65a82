package com.torvivex.client.util;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.torvivex.client.manager.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The second-level cache of head icons and pictures on the SD card, trimmed when over its cap. */
@RunWith(RobolectricTestRunner.class)
public class DiskCacheManagerTest {

	@After
	public void forgetCache() {
		DiskCacheManager._instance = null;
	}

	private static File file(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[100]);
		out.close();
		return f;
	}

	private static void awaitTrims(DiskCacheManager m) throws Exception {
		for (int i = 0; i < 100 && (m.mIsClearHeadIconCache || m.mIsClearImageCache); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void overItsCapTheCacheDropsItsOldestFilesFirst() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DiskCacheManager._instance = null;
		String[] dirs = { "/pic/headicon", "/pic/image" };
		List<List<String>> kept = new ArrayList<List<String>>();
		long now = System.currentTimeMillis();
		for (String dir : dirs) {
			File d = new File(FileManager.getTorvivexSDDirPath(dir));
			d.mkdirs();
			for (int i = 0; i < 24; i++) {
				file(new File(d, "p" + i));
			}
			// ages in minutes follow neither the listing's order nor its reverse; files 17, 10
			// and 3 of the listing are the oldest
			File[] listed = d.listFiles();
			for (int k = 0; k < listed.length; k++) {
				listed[k].setLastModified(now - (1 + k * 7 % 24) * 60000L);
			}
			List<String> names = new ArrayList<String>(Arrays.asList(d.list()));
			names.removeAll(Arrays.asList(listed[17].getName(), listed[10].getName(), listed[3].getName()));
			kept.add(names);
		}
		DiskCacheManager m = DiskCacheManager.getInstance();
		awaitTrims(m);
		File source = file(File.createTempFile("pic", ".jpg"));

		// a 25th head icon of 100 bytes takes the icons over their cap of 2400; the trim drops the
		// oldest until more than a tenth of that cap is gone: three files (the pictures' cap is
		// still the default one)
		m.HEADICON_CACHE_MAX_SIZE = 2400;
		m.mHeadIconUsableSize = 0;
		String icon = FileManager.getTorvivexSDFilePath(dirs[0], "new");
		m.addBitmapToDiskCache(source.getPath(), icon, DiskCacheManager.TYPE_HEADICON);
		awaitTrims(m);
		kept.get(0).add("new");

		m.PIC_CACHE_MAX_SIZE = 2400;
		m.mImageUsableSize = 0;
		String image = FileManager.getTorvivexSDFilePath(dirs[1], "new");
		m.addBitmapToDiskCache(source.getPath(), image);
		awaitTrims(m);
		kept.get(1).add("new");

		for (int i = 0; i < dirs.length; i++) {
			String[] left = new File(FileManager.getTorvivexSDDirPath(dirs[i])).list();
			assertEquals(dirs[i], new HashSet<String>(kept.get(i)), new HashSet<String>(Arrays.asList(left)));
		}
	}
}
