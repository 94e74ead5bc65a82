/*
 * Stores cache entries, keyed by a cid column and grouped by a type column, in a table passed by
 * name, using the reflection helpers and shared handle of DBBaseService. insertData chooses
 * between insert and update by first looking the cid up with queryData. queryTableData reads
 * cached content by type, and ControlTableCount trims a type toward a size limit by deleting its
 * oldest rows.
 */
package com.torvivex.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torvivex.client.bean.CacheBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类读写缓存表
 */
public class DBService extends DBBaseService {

	/**
	 * 插入数据,返回-1代表失败
	 */
	public static long insertData(Context c, String TABLENAME, CacheBean cBean) {

		long result = -1;
		// queryData returns null both when no row has this cid and when the lookup throws, so a
		// failed lookup leads to an insert.
		Object obj = queryData(c, TABLENAME, cBean.getCid());

		if (obj != null) {
			// 该cache存在并更新
			result = updateData(c, TABLENAME, cBean);
		} else {
			// 该cache不存在则插入
			result = insert(c, TABLENAME, cBean);
		}
		return result;
	}

	/**
	 * dynamicId 查询表
	 * 
	 * @param c
	 * @param TABLENAME
	 * @param dynamicId
	 * @return
	 */
	public static Object queryData(Context c, String TABLENAME, String dynamicId) {

		Cursor cursor = null;
		Object cache = null;

		initDB(c);
		try {
			String sql = "select * from " + TABLENAME + " where cid = ?";

			cursor = mDb.rawQuery(sql, new String[] { dynamicId }); // 筛选出cid等于dynamicId的数据
			cache = queryObject(cursor, new CacheBean());

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cache;

	}

	/**
	 * 按type查询表中的内容字段
	 * 
	 * @param c
	 * @param TABLENAME
	 * @param whereArgs
	 *            type条件值
	 * @param index
	 *            取第几条，-1表示全部
	 * @param order
	 *            排序
	 * @return
	 */
	public static List<String> queryTableData(Context c, String TABLENAME,
			String[] whereArgs, int index, String order) {

		Cursor cursor = null;
		List<String> cacheList = new ArrayList<String>();
		initDB(c);

		try {
			cursor = mDb.query(TABLENAME, null, "type=?", whereArgs, null,
					null, order);
			if (cursor != null) {
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// below adds nothing and an empty list is returned.
				cursor.moveToFirst();
				if (index != -1) {
					// 取一条
					cursor.moveToPosition(index);
					// Content is read by column position 2, the third column, so this relies on
					// the table's column order; an index past the last row makes getString throw
					// and the method return null.
					String content = cursor.getString(2);
					cacheList.add(content);
				} else {
					// 取多条
					while (!cursor.isAfterLast()) {
						String content = cursor.getString(2);
						cacheList.add(content);
						cursor.moveToNext();
					}
				}

			} else {
				cacheList = null;
			}
		} catch (Exception e) {
			cacheList = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cacheList;

	}

	/**
	 * counts 查询表
	 * 
	 * @param c
	 * @param TABLENAME
	 * @param counts
	 * @param whereArgs
	 */
	public static void ControlTableCount(Context c, String TABLENAME,
			int counts, String[] whereArgs) {

		initDB(c);
		Cursor cursor = null;

		try {
			// A limit of zero removes every row of the given type and skips the query.
			if (counts == 0) {
				// 进行删除操作
				mDb.delete(TABLENAME, "type=?", whereArgs);
				return;
			}

			cursor = mDb.query(TABLENAME, null, "type=?", whereArgs, null, null,
					"cacheTime asc");
			if (cursor != null) {
				int rowCount = cursor.getCount();
				// Only rows sharing the single oldest cacheTime (read from column 3) are deleted
				// per call, so with counts 20 and 20 rows of a type one row goes, leaving 19. The
				// delete matches on cacheTime alone, so rows of any type with that same time are
				// removed as well.
				if (rowCount == counts || rowCount > counts) {
					// 删除最旧的一条
					cursor.moveToPosition(0);
					String time = cursor.getString(3);

					mDb.delete(TABLENAME, "cacheTime=?", new String[] { time });
				}
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * 在TABLENAME表更新一条数据
	 * 
	 * @return
	 */
	public static long updateData(Context c, String TABLENAME, CacheBean cbean) {

		ContentValues cv = null;
		long result = -1;
		initDB(c);
		try {
			cv = getContentValues(cbean);
			// Fields that are null, empty or "null" are left out of cv, so those columns keep
			// their stored values.
			result = mDb.update(TABLENAME, cv,
					"cid=?", new String[] { cbean.getCid() });
		} catch (Exception e) {
		} finally {
			if (cv != null)
				cv.clear();
		}
		return result;
	}

	/**
	 * 在TABLENAME表删除所有数据
	 * 
	 * @return
	 */
	public static int delete(Context c, String TABLENAME) {

		int result = -1;
		initDB(c);
		try {
			// Returns the number of rows deleted, or -1 if the delete throws.
			result = mDb.delete(TABLENAME, null, null);
		} catch (Exception e) {
		}
		return result;
	}

}
