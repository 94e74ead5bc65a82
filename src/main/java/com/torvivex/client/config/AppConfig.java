/*
 * Singleton that runs startup work in a fixed order, installs a crash handler at most once, and
 * starts UpdateService with an op code for update checks and crash handling. It also deletes
 * downloaded APK files and opens or closes the shared ForumDB, resetting DBBaseService's shared
 * handle on close.
 */
package com.torvivex.client.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torvivex.client.activity3824.UpdateService;
import com.torvivex.client.db.DBBaseService;
import com.torvivex.client.db.ForumDB;
import com.torvivex.client.http.DataService;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.service.AppInfoService;
import com.torvivex.client.service.MDBYMobileInfoService;
import com.torvivex.client.service.StrartUpService;

import java.io.File;

/**
 * 应用配置：启动初始化、检测升级、数据库开关、清除升级包。
 */
public class AppConfig {

	/**
	 * Created eagerly at class load, so getInstance needs no locking.
	 */
	private static final AppConfig instance = new AppConfig();

	/**
	 * Set once the handler is installed so a repeated initConfig does not wrap this app's own
	 * handler a second time.
	 */
	private boolean crashHandlerSet = false;

	private AppConfig() {
	}

	public static AppConfig getInstance() {
		return instance;
	}

	/**
	 * 启动时初始化：打开数据库，清理新版本的旧缓存，请求启动接口，上报手机信息和日志，注册崩溃处理。
	 * ctx须为Activity。
	 */
	public void initConfig(Context ctx) {
		// A non-Activity context throws ClassCastException here, before any initialization runs.
		Activity activity = (Activity) ctx;
		openDB(ctx);
		// 先清理新版本的旧缓存，再请求启动接口写入新数据
		new AppInfoService(activity).delAppInfo();
		StrartUpService.getInstance().startUp(ctx);
		new MDBYMobileInfoService(activity).sendMobileInfo();
		DataService.uploadLog(ctx);
		// The handler keeps only the application context, so this Activity is not held for the
		// life of the process.
		setCrashHandler(ctx.getApplicationContext());
	}

	/**
	 * 未捕获异常交给UpdateService(op 4)处理（重新打开应用），再交回原处理者。
	 */
	private void setCrashHandler(final Context appContext) {
		if (crashHandlerSet) {
			return;
		}
		crashHandlerSet = true;
		// Captured before replacement so every crash still reaches the previous handler after the
		// service is started.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Intent intent = new Intent(appContext, UpdateService.class);
				intent.putExtra("op", 0x004);
				// Throwable is Serializable, so it travels as a Serializable extra to the service.
				intent.putExtra("Throwable", ex);
				appContext.startService(intent);
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	/**
	 * 检测升级（UpdateService op 1）
	 */
	public void checkUpdate(Context ctx) {
		Intent intent = new Intent(ctx, UpdateService.class);
		intent.putExtra("op", 0x001);
		ctx.startService(intent);
	}

	/**
	 * 删除已下载的升级包
	 */
	public void clearAPKFile() {
		// listFiles returns null when the directory is missing or unreadable; only direct entries
		// are deleted and each delete result is ignored.
		File[] files = new File(FileManager.getTorvivexSDDirPath("/apk")).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public void openDB(Context ctx) {
		ForumDB.getInstance(ctx).openDB();
	}

	public void closeDB() {
		// Reads the static field directly so closing never creates a new instance just to close
		// it.
		if (ForumDB._instance != null) {
			ForumDB._instance.close();
		}
		// 清掉共享的句柄，下次访问时重新打开
		DBBaseService.init(null);
	}
}
