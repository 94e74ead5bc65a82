/*
 * Owns the single SQLite database file shared by the client's table services. The lazily created
 * instance keeps the application context; openDB builds the helper, whose onCreate creates both
 * service tables on first open, and then hands the writable database to DBBaseService so its
 * static methods can use it.
 */
package com.torvivex.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ForumDB {

	private SQLiteDatabase mDB;
	private DataBaseHelper mDBHelper;
	private static Context mContext;
	private final static int DATABASE_VERSION = 2;
	private final static String DATABASE_NAME = "forumindex.db";
	public static ForumDB _instance = null; // 单例
	

	private ForumDB(Context ctx) {
		// Only the application context is kept, so the static field does not hold the caller's
		// context.
		mContext = ctx.getApplicationContext();
	}

	public static ForumDB createInstance(Context ctx) {
		// createInstance and getInstance behave the same: the first call creates the instance and
		// later calls return it whatever context they pass.
		if (_instance == null)
			_instance = new ForumDB(ctx);
		return _instance;
	}
	
	public static ForumDB getInstance(Context ctx) {
		if (_instance == null)
			_instance = new ForumDB(ctx);
		return _instance;
	}

	private static class DataBaseHelper extends SQLiteOpenHelper {

		public DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(ForumDBService.FORUM_TBL);
			db.execSQL(TorvivexDBService.FORUM_TBL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading only runs TorvivexDBService.FORUM_TBL; the table from ForumDBService and its
			// rows are left as they are.
			db.execSQL(TorvivexDBService.FORUM_TBL);
		}
	}

	/**
	 * 创建数据库
	 */
	public void openDB() {

		try {
			mDBHelper = new DataBaseHelper(mContext);
			// Getting the writable database is what runs onCreate or onUpgrade; if it throws, the
			// error is swallowed and DBBaseService gets no handle.
			mDB = mDBHelper.getWritableDatabase();
			
			DBBaseService.init(mDB);
			DBBaseService.init(mDB);
		} catch (Exception e) {
		}
	}
	
	
	public  boolean isOpen(){
		// Requires a successful openDB; before that mDB is null.
		return mDB.isOpen();
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		try {
			if (mDB != null && mDB.isOpen()) {
				mDB.close();
				mDB = null;
			}
		} catch (Exception e) {
		}
		
		try {
			if (mDBHelper != null) {
				mDBHelper.close();
				mDBHelper = null;
			}
		} catch (Exception e) {
		}
	}

	
}
