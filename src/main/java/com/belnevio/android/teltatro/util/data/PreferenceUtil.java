package com.belnevio.android.teltatro.util.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写，所有值都存放在SYSTEM_SETTING这一个SharedPreferences文件中
 */
public class PreferenceUtil {

	private static final String PREF_NAME = "SYSTEM_SETTING";

	/** 下载完成后自动安装 */
	public static final boolean DEFAULT_AUTO_INSTALL = true;
	/** 自动检查软件更新 */
	public static final boolean DEFAULT_AUTO_SOFT_UPDATE = true;
	/** 安装完成后删除安装包 */
	public static final boolean DEFAULT_DELETE_AFTER_INSTALLED = true;
	/** 非WiFi下提示的下载大小，单位MB */
	public static final float DEFAULT_GPRS_DOWNLOAD_MAXSIZE = 10f;
	/** 非WiFi下载大文件时提示 */
	public static final boolean DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI = true;
	/** 节省流量模式 */
	public static final boolean DEFAULT_SAVE_FLOW_MODE = false;
	/** WiFi下自动下载更新 */
	public static final boolean DEFAULT_WIFI_AUTO_UPGRADE = false;

	/** 深度优化插件首次运行，后接插件标识和版本号 */
	public static final String KEY_DEPTH_OPTIMIZE_FIRST_RUN = "KEY_DEPTH_OPTIMIZE_FIRST_RUN";
	/** 侧边栏精选菜单的新增标记 */
	public static final String KEY_FOCUS_MENU_ADDSHOW = "KEY_FOCUS_MENU_ADDSHOW";
	/** 侧边栏精选菜单已显示 */
	public static final String KEY_FOCUS_MENU_ISSHOW = "KEY_FOCUS_MENU_ISSHOW";
	/** 插件已运行过，后接插件标识 */
	public static final String KEY_PLUG_FIRST_RUN = "KEY_PLUG_FIRST_RUN";

	private static SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return 没有该值时为false
	 */
	public static boolean getBoolean(Context ctx, String key) {
		return getBoolean(ctx, key, false);
	}

	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		return getPreferences(ctx).getBoolean(key, defValue);
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		getPreferences(ctx).edit().putBoolean(key, value).commit();
	}

	/**
	 * @return 没有该值时为""
	 */
	public static String getString(Context ctx, String key) {
		return getString(ctx, key, "");
	}

	public static String getString(Context ctx, String key, String defValue) {
		return getPreferences(ctx).getString(key, defValue);
	}

	public static void putString(Context ctx, String key, String value) {
		getPreferences(ctx).edit().putString(key, value).commit();
	}

	public static int getInteger(Context ctx, String key, int defValue) {
		return getPreferences(ctx).getInt(key, defValue);
	}

	public static void putInteger(Context ctx, String key, int value) {
		getPreferences(ctx).edit().putInt(key, value).commit();
	}

	public static long getLong(Context ctx, String key, long defValue) {
		return getPreferences(ctx).getLong(key, defValue);
	}

	public static void putLong(Context ctx, String key, long value) {
		getPreferences(ctx).edit().putLong(key, value).commit();
	}

	public static float getFloat(Context ctx, String key, float defValue) {
		return getPreferences(ctx).getFloat(key, defValue);
	}

	public static void putFloat(Context ctx, String key, float value) {
		getPreferences(ctx).edit().putFloat(key, value).commit();
	}
}
