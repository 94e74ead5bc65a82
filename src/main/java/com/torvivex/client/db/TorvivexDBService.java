/*
 * Binds DBService cache operations to the torvivex_cache table, which has the same column layout
 * as forum_cache; every method forwards TABLENAME to the inherited overload. Unlike ForumDBService
 * it offers no delete method.
 */
package com.torvivex.client.db;

import android.content.Context;

import com.torvivex.client.bean.CacheBean;

import java.util.List;

/**
 * 用户信息、图片墙分页等缓存表
 */
public class TorvivexDBService extends DBService {

	private static final String TABLENAME = "torvivex_cache";

	/** 建表语句; 列的顺序不能变. 数据库升级时会再次执行, 所以用IF NOT EXISTS */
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

	public static void ControlTableCount(Context c, int counts, String[] typeArgs) {
		ControlTableCount(c, TABLENAME, counts, typeArgs);
	}
}
