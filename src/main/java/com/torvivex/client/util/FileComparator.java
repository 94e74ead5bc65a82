/*
 * Sorts by lastModified with later times first; equal times compare as 0.
 */
package com.torvivex.client.util;

import java.io.File;
import java.util.Comparator;

/**
 * 文件按修改时间排序，最新的在前
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File f1, File f2) {
		long t1 = f1.lastModified();
		long t2 = f2.lastModified();
		return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
	}
}
