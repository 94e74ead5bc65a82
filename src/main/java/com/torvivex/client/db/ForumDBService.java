/*
 * Binds the DBService cache operations to the forum_cache table: each static method here passes
 * TABLENAME to the inherited overload of the same name.
 */
package com.torvivex.client.db;

import android.content.Context;

import com.torvivex.client.bean.CacheBean;

import java.util.List;

/**
 * 论坛缓存表(广告、封面、版块、已读记录等)
 */
public class ForumDBService extends DBService {

	private static final String TABLENAME = "forum_cache";

	/** 建表语句; 列的顺序不能变: DBService按位置读取第2列(jsonData)和第3列(cacheTime) */
	public static final String FORUM_TBL = "CREATE TABLE IF NOT EXISTS " + TABLENAME
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, jsonData TEXT, cacheTime TEXT, type TEXT)";

	public static long insertData(Context c, CacheBean cBean) {
		return insertData(c, TABLENAME, cBean);
	}

	public static Object queryData(Context c, String cid) {
		return queryData(c, TABLENAME, cid);
	}

	public static List<String> queryTableData(Context c, String[] typeArgs, int index, String order) {
		return queryTableData(c, TABLENAME, typeArgs, index, order);
	}

	/**
	 * Trims rows matching typeArgs toward the given count by forwarding to the inherited overload.
	 */
	public static void ControlTableCount(Context c, int counts, String[] typeArgs) {
		ControlTableCount(c, TABLENAME, counts, typeArgs);
	}

	/**
	 * Deletes from forum_cache through the inherited overload and returns its result.
	 */
	public static int delete(Context c) {
		return delete(c, TABLENAME);
	}
}
