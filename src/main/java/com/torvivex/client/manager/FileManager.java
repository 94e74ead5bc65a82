/*
 * Builds paths under the app folder on external storage. For dir "/pic/image" and file name "42"
 * the result is <external storage>/torvivex/pic/image/42.
 */
package com.torvivex.client.manager;

import android.os.Environment;

/**
 * 程序在 SD 卡上的目录：<SD卡>/torvivex/...（目录由调用者创建）
 */
public class FileManager {

	private static final String ROOT = "/torvivex";

	/**
	 * 程序目录下的子目录，如 "/pic/image"
	 */
	public static String getTorvivexSDDirPath(String dir) {
		return Environment.getExternalStorageDirectory().getPath() + ROOT + dir;
	}

	/**
	 * 子目录下的文件
	 */
	public static String getTorvivexSDFilePath(String dir, String fileName) {
		return getTorvivexSDDirPath(dir) + "/" + fileName;
	}
}
