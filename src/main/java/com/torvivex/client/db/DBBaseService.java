/*
 * Maps plain objects to and from rows of a SQLite table by reflection, pairing each declared field
 * name with a column of the same name and treating every value as a string. All methods share the
 * static database handle mDb, which init sets and which initDB obtains lazily through
 * ForumDB.openDB before any read or write. Exceptions are swallowed, so writes return -1 and reads
 * return null.
 */
package com.torvivex.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * 此类读写一个表结构为”主键、可空缺字符串“的表.
 */
public class DBBaseService {

	/**
	 * Shared by every subclass; stays null until ForumDB.openDB succeeds and calls init.
	 */
	protected static SQLiteDatabase mDb;

	public static void init(SQLiteDatabase db) {
		mDb = db;
	}

	
	public static void initDB(Context context){
		if (mDb == null) {
			ForumDB.getInstance(context).openDB();
		}
	}
	
	
	/**
	 * 插入新的数据, 返回-1表示插入失败
	 */
	public static long insert(Context c, String TABLENAME, Object db) {
		// Stays -1 when getContentValues or the insert throws.
		long result = -1;
		ContentValues cv = null;
		initDB(c);
		try {
			cv = getContentValues(db);
			result = mDb.insert(TABLENAME, null, cv);
		} catch (Exception e) {
		} finally {
			if (cv != null)
				cv.clear();
		}
		return result;
	}

	
	/**
	 * 将表里所有行的serveExist字段更新成true
	 * */
	public static long updateServeExistState(Context context,String TABLENAME){
		
		initDB(context);
		long result = -1;
		ContentValues cv = null;
		try {
			 cv = new ContentValues();
			 // A null where clause matches every row, so the result is the number of rows in the
			 // table.
			 cv.put("serveExist", "true");
			 result = mDb.update(TABLENAME, cv, null, null);
		} catch (Exception e) {
		}finally {
			if (cv != null)
				cv.clear();
		}
		return result;
		
	}

	/**
	 * 查询表中第一条数据
	 */
	public static Object query(Context c, String TABLENAME, Object db) {

		Cursor cursor = null;
		Object object = null;

		initDB(c);
		try {
			String sql = "select * from " + TABLENAME;
			cursor = mDb.rawQuery(sql, null);
			// Only the first row of the whole table is copied into db; an empty table gives null.
			object = queryObject(cursor, db);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return object;

	}

	/**
	 * 得到一个ContentValues实例
	 */
	public static ContentValues getContentValues(Object object) {

		ContentValues cv = null;
		try {
			cv = new ContentValues();
			Class<?> cla = object.getClass();
			Field[] fields = cla.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				f.setAccessible(true);
				String keyName = f.getName();
				// The cast means every declared field must hold a String; any other field type
				// throws and the method returns null for the whole object.
				String keyValue = (String) f.get(object);
				// 跳过空值字段
				if (keyValue == null || "".equals(keyValue)
						|| "null".equals(keyValue))
					continue;
				cv.put(keyName, keyValue);
			}
		} catch (Exception e) {
			cv = null;
		}
		return cv;
	}

	/**
	 * 得到一个实体类对象
	 */
	public static Object queryObject(Cursor cursor, Object object) {
		try {
			// moveToFirst is false for an empty result, which yields null rather than the unfilled
			// object.
			if (cursor != null && cursor.moveToFirst()) {
				Class<?> cla = object.getClass();
				Field[] fields = cla.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					Field f = fields[i];
					f.setAccessible(true);
					String keyName = f.getName();
					// A field with no matching column makes getColumnIndexOrThrow throw, so the
					// whole call returns null.
					String keyValue = cursor.getString(cursor
							.getColumnIndexOrThrow(keyName));

					if (keyValue == null || "".equals(keyValue)
							|| "null".equals(keyValue))
						continue; // 空值保留字段原值

					f.set(object, keyValue);
				}

			} else {
				object = null;
			}
		} catch (Exception e) {
			object = null;
		}
		return object;
	}

}
