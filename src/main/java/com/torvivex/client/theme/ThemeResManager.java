/*
 * Looks up colors and drawables by resource name, first in a downloaded style package, then in a
 * downloaded skin package, then in the app's own resources. The single ThemeLoader holds both open
 * zip files and their parsed colors.properties, reloads them when the skin or style changes, saves
 * the chosen names to the "skin_info" preferences, and tells ThemeSwitchListeners so screens can
 * redraw. SwitchThemeUtil drives the changes; views read through getColor and getDrawable.
 */
package com.torvivex.client.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 皮肤资源管理: 按名字取颜色和图片. 设置了下载的皮肤(/theme/skin/名字.zip)或主题(/theme/style/名字.zip)时
 * 先在包里找, 找不到再用应用自带的资源.
 * 皮肤包里图片是根目录下的"资源名.png", 颜色在根目录的colors.properties里(资源名=#RRGGBB).
 */
public class ThemeResManager {

	/**
	 * Created on first getInstance; the first caller's context decides which loader settings are
	 * read.
	 */
	private static ThemeResManager instance = null;

	private ThemeLoader mThemeLoader;

	private ThemeResManager(Context c) {
		mThemeLoader = new ThemeLoader(c);
	}

	public static synchronized ThemeResManager getInstance(Context c) {
		if (instance == null) {
			// Only the application context is kept, so the singleton never holds on to an
			// Activity.
			instance = new ThemeResManager(c.getApplicationContext());
		}
		return instance;
	}

	public ThemeLoader getThemeLoader() {
		return mThemeLoader;
	}

	/**
	 * @return 颜色值, 皮肤和应用里都没有时返回0
	 */
	public int getColor(Context c, String resName) {
		String color = mThemeLoader.getColor(resName);
		if (color != null) {
			// trim drops stray spaces from the properties value; Color.parseColor throws
			// IllegalArgumentException on a malformed value such as "red1".
			return Color.parseColor(color.trim());
		}
		// getIdentifier returns 0 when the app has no such color, hence the 0 result.
		int id = c.getResources().getIdentifier(resName, "color", c.getPackageName());
		return id == 0 ? 0 : c.getResources().getColor(id);
	}

	/**
	 * @return 图片, 皮肤和应用里都没有时返回null
	 */
	public Drawable getDrawable(Context c, String resName) {
		// For resName "title_bg", tries "title_bg.png" in the style zip, then in the skin zip,
		// then the app's title_bg drawable. Package images are decoded from the zip on every call.
		Bitmap bitmap = mThemeLoader.getBitmap(resName);
		if (bitmap != null) {
			return new BitmapDrawable(c.getResources(), bitmap);
		}
		int id = c.getResources().getIdentifier(resName, "drawable", c.getPackageName());
		return id == 0 ? null : c.getResources().getDrawable(id);
	}

	/**
	 * 记录当前皮肤和主题, 读取皮肤包, 换肤时通知监听者
	 */
	public static class ThemeLoader {

		/** 应用自带的皮肤/主题名 */
		private static final String DEFAULT_NAME = "yellow";

		/**
		 * The empty string means the built-in skin; getThemeName reports it as "yellow".
		 */
		private String mThemeName;
		private String mStyleName;
		private ZipFile mSkinZip;
		private ZipFile mStyleZip;
		private Properties mSkinColors = new Properties();
		private Properties mStyleColors = new Properties();
		private List<ThemeSwitchListener> mListeners = new ArrayList<ThemeSwitchListener>();

		ThemeLoader(Context c) {
			mThemeName = SharedPreUtil.getSkinInfo(c, "skinName");
			mStyleName = SharedPreUtil.getSkinInfo(c, "styleName");
			// Both packages are opened at construction from the saved names, so lookups work
			// before any switch happens.
			mSkinZip = openZip("/theme/skin", mThemeName, mSkinColors);
			mStyleZip = openZip("/theme/style", mStyleName, mStyleColors);
		}

		public void addThemeSwitchListener(ThemeSwitchListener listener) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}

		public void removeThemeSwitchListener(ThemeSwitchListener listener) {
			mListeners.remove(listener);
		}

		/** 当前皮肤名 */
		public String getThemeName() {
			return "".equals(mThemeName) ? DEFAULT_NAME : mThemeName;
		}

		/** 当前主题名 */
		public String getCurStyleName() {
			return "".equals(mStyleName) ? DEFAULT_NAME : mStyleName;
		}

		/**
		 * 换皮肤, name为空表示用应用自带的皮肤
		 */
		void setSkin(Context c, String name) {
			mThemeName = name == null ? "" : name;
			// The old zip is closed and its colors cleared first, so keys missing from the new
			// package fall back instead of keeping old values.
			closeZip(mSkinZip);
			mSkinColors.clear();
			mSkinZip = openZip("/theme/skin", mThemeName, mSkinColors);
			// commit writes synchronously, so the choice is on disk before listeners are told.
			save(c, "skinName", mThemeName);
		}

		/**
		 * 换主题, 没有下载包的主题(如自带的yellow)用应用自带的资源
		 */
		void setStyle(Context c, String name) {
			mStyleName = name;
			closeZip(mStyleZip);
			mStyleColors.clear();
			mStyleZip = openZip("/theme/style", mStyleName, mStyleColors);
			save(c, "styleName", mStyleName);
		}

		/** 通知所有监听者刷新界面 */
		void notifySwitch() {
			// Iterates over a copy, so a listener may add or remove listeners inside switchTheme
			// without breaking the loop.
			List<ThemeSwitchListener> listeners = new ArrayList<ThemeSwitchListener>(mListeners);
			for (ThemeSwitchListener l : listeners) {
				l.switchTheme();
			}
		}

		String getColor(String resName) {
			// Style colors win over skin colors for the same key.
			String color = mStyleColors.getProperty(resName);
			return color != null ? color : mSkinColors.getProperty(resName);
		}

		Bitmap getBitmap(String resName) {
			Bitmap bitmap = readBitmap(mStyleZip, resName);
			return bitmap != null ? bitmap : readBitmap(mSkinZip, resName);
		}

		private static Bitmap readBitmap(ZipFile zip, String resName) {
			if (zip == null) {
				return null;
			}
			// Images are looked up only at the zip root as "<resName>.png".
			ZipEntry entry = zip.getEntry(resName + ".png");
			if (entry == null) {
				return null;
			}
			InputStream is = null;
			try {
				is = zip.getInputStream(entry);
				// decodeStream returns null for data it cannot decode, which callers treat the
				// same as a missing image.
				return BitmapFactory.decodeStream(is);
			} catch (IOException e) {
				return null;
			} finally {
				closeStream(is);
			}
		}

		/**
		 * 打开下载目录下的"名字.zip"并读出其中的颜色; 没有这个包时返回null
		 */
		private static ZipFile openZip(String dir, String name, Properties colors) {
			// The empty name, meaning built-in, never opens a package.
			if ("".equals(name)) {
				return null;
			}
			File file = new File(FileManager.getTorvivexSDFilePath(dir, name + ".zip"));
			if (!file.exists()) {
				return null;
			}
			InputStream is = null;
			try {
				// The zip is returned still open because bitmaps are read from it later; only the
				// properties stream is closed in finally.
				ZipFile zip = new ZipFile(file);
				ZipEntry entry = zip.getEntry("colors.properties");
				if (entry != null) {
					is = zip.getInputStream(entry);
					colors.load(is);
				}
				return zip;
			} catch (IOException e) {
				return null;
			} finally {
				closeStream(is);
			}
		}

		/**
		 * Close errors are ignored, since the old package is being dropped anyway.
		 */
		private static void closeZip(ZipFile zip) {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}

		private static void closeStream(InputStream is) {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		private static void save(Context c, String key, String value) {
			SharedPreferences.Editor ed = c.getSharedPreferences("skin_info", Context.MODE_PRIVATE).edit();
			ed.putString(key, value);
			ed.commit();
		}
	}
}
