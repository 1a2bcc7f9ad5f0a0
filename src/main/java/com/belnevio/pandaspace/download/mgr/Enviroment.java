/*
 * Holds process-wide static settings for the download code: the storage root with its per-kind
 * subdirectories, an application Context, and the last seen connection type. The directory fields
 * stay null until setPath runs.
 */
package com.belnevio.pandaspace.download.mgr;

import android.content.Context;

/**
 * 环境信息，保存了文件存储位置信息以及网络环境信息
 * 
 */
public class Enviroment {
	/** 存储根目录 */
	public static String storagePath;
	/** 存储根目录/apps/ */
	public static String apkStroageDir;
	/** 存储根目录/rings/ */
	public static String ringStoragePath;
	/** 存储根目录/pictures/ */
	public static String picStoragePath;
	/** 存储根目录/temp/ */
	public static String tempStroageDir;
	/** 存储根目录/themes/ */
	public static String themeStoragePath;
	/** 存储根目录/datapackage/ */
	public static String dataPackagePath;
	/** 存储根目录/database/ */
	public static String databaseStroageDir;
	public static Context context;
	/** 当前的网络连接类型 */
	public static String curConnectType;

	/**
	 * Each subdirectory is the root plus a fixed name. For example, setPath("/sdcard/x") gives
	 * apkStroageDir "/sdcard/x/apps/", and a root that ends in a slash yields a double slash.
	 */
	public static void setPath(String path) {
		storagePath = path;
		databaseStroageDir = storagePath + "/database/";
		tempStroageDir = storagePath + "/temp/";
		apkStroageDir = storagePath + "/apps/";
		picStoragePath = storagePath + "/pictures/";
		ringStoragePath = storagePath + "/rings/";
		themeStoragePath = storagePath + "/themes/";
		dataPackagePath = storagePath + "/datapackage/";
	}

	public static void setContext(Context context) {
		// Keeps the application context rather than the caller's, so the static field does not
		// hold on to an activity.
		Enviroment.context = context.getApplicationContext();
	}
}
