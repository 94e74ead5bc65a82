/*
 * Deletes the direct children of a directory. A subfolder that is not empty stays, because
 * File.delete removes only empty directories.
 */
package com.torvivex.client.manager;

import java.io.File;

/**
 * 清除缓存文件
 */
public class DataCleanManager {

	/**
	 * 删除目录下的文件（目录本身保留）
	 */
	public static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.isDirectory()) {
			File[] files = directory.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}
}
