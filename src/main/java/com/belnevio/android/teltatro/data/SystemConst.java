/*
 * Holds the app's server addresses, cache directory paths and time and size units as mutable
 * static fields. Server addresses start at fixed hosts, and useServer can point them all at one
 * base while keeping each path and query. Directory paths are first derived from external storage
 * at class load. initDirectory switches them to the app's private files directory when external
 * storage is not mounted, then creates the directories. Fields built from BASE_URL or BASE_DIR are
 * computed once at class load, so changing a base later does not reach them unless useServer or
 * initDirectory reassigns them explicitly.
 */
package com.belnevio.android.teltatro.data;

import android.content.Context;
import android.os.Environment;

import com.belnevio.android.teltatro.manage.preuninstall.recycle.PreUninstallRecycleConst;

import java.io.File;

/**
 * 系统固定变量
 * 
 */
public class SystemConst {
	/**
	 * 社区地址
	 */
	public static String SNS_URL = "http://main.shop.example";

	/**
	 * 基础地址
	 */
	public static String BASE_URL = "http://main.shop.example";

	/**
	 * 推送服务地址
	 */
	public static String BASE_PUSH_URL = "http://main.shop.example";
	/**
	 * 免费下载及标记应用程序地址
	 */
	public static String PANDAHOME_URL = "http://home.portal.example";

	/**
	 * 关键字地址
	 */
	public static String KEYWORD_URL = "http://data.shop.example";
	/**
	 * 评论相关地址
	 */
	public static String COMMENT_URL = "http://comment.shop.example";
	/**
	 * 同步接口
	 */
	public static String APP_UPDATE_URL = "http://appupdate.shop.example";
	
	/**
	 * 自升级url
	 */
	public static String SELF_UPDATE_URL = "http://selfupdate.shop.example"; 
	/**
	 * 意见反馈提交地址
	 */
	public static String POST_FEEDBACK_URL = "http://feedback.portal.example/GetResourceData.aspx?";

	/**
	 * Same host as POST_FEEDBACK_URL but a different page; the trailing "?" lets query parameters
	 * be appended directly.
	 */
	public static String IS_FEEDBACK_URL = "http://feedback.portal.example/GetResourceDataExtend.aspx?";

	public static String FEEDBACK_URL = "http://feedback.portal.example/FeedBackList.aspx?";

	/**
	 * 铃音联音的总入口
	 */
	public static String MUSICBASE_URL = "http://m.10086.cn/mini/1901300/7041/0026181";

	/**
	 * 应用乐园的绝对地址
	 */
	public static String LEYIN_URL = "http://buy.portal.example";

	public static String CHANEL_URL = "http://static.portal.example";
	/**
	 * 站内搜索推荐与软件
	 */
	public static String SOFT_SEARCH_URL = "http://search.shop.example";
	/**
	 * 站内搜索提示词
	 */
	public static String SOFT_SEARCH_KEYWORD_URL = "http://suggestion.shop.example";

	/**
	 * 站内上报安装软件
	 */
	public static String SOFT_INSTALLED_URL = "http://main.shop.example";

	/**
	 * 商务名片更新接口
	 */
	public static String BUSSINESS_CARD_CHECK_URL = BASE_URL
			+ "/Sys.ashx?act=266";
	/**
	 * 帮助中心页面
	 */
	public static String HELP_URL = "http://image.cdn.example/client_cache/bbxv3/help/android.html";
	/**
	 * 我的积分对应的地址
	 */
	public static String MY_JIJIN_URL = "http://points.portal.example/GiftMall/page/Assistant/UserPointList.aspx";
	
	/**
	 * 充bi地址
	 */
	public static String TAOBAO_URL = BASE_URL + "/3rd/taobao.aspx";
	/**
	 * 达人界面对应地址
	 */
	public static String MEMBERSHIP_URL = "http://medal.portal.example";
	
	/** 插件列表服务器 */
	public static String PLUGIN_URL = "http://plugin.example";
	/**
	 * 达人界面请求参数
	 */
	public static String MEMBERSHIP_REQUEST_KEY = "MEMBERSHIP_REQUEST_KEY_PLACEHOLDER";

	// 发布渠道参数编号
	public static boolean MARKET_FLAG_ENABLE = false;
	// 发布渠道
	public static String MARKET_PARAM = MARKET_FLAG_ENABLE ? "&isAuth=1" : "";

	/**
	 * 客服电话对应的号码
	 */
	public static String TEL_CUSTOMER = "0000000000";
	
	
	
	//缓存
	/**
	 * 应用旧根目录
	 */
	public static String BASE_DIR_OLD = Environment.getExternalStorageDirectory()
			+ "/friDay_app";
	/**
	 * 应用根目录
	 */
	public static String BASE_DIR = Environment.getExternalStorageDirectory()
			+ "/friDay/friDay_app";

	/**
	 * Computed at class load from the external-storage BASE_DIR; initDirectory reassigns it
	 * together with the other subdirectories.
	 */
	public static String JSON_DIR = BASE_DIR + "/json/";

	public static String IMAGE_DIR = BASE_DIR + "/image/";
	/**
	 * 热搜关键字缓存目录
	 */
	public static String HOT_KEY_DIR = BASE_DIR + "/hotkey/";
	/**
	 * 缓存http返回数据缓存目录
	 */
	public static String CACHE_HTTP_DATA_DIR = BASE_DIR + "/cachehttp/";

	/**
	 * A directory path ending in "/", created by initDirectory like the others.
	 */
	public static String TMP_FILE = BASE_DIR + "/temp/";
	
	public static String IMAGE_USER_DIR = BASE_DIR + "/image/user/";
	public static String IMAGE_TEMP_DIR = BASE_DIR + "/image/temp/";
	public static String RING_TMP_FILE = BASE_DIR + "/ring_temp/";

	
	/**
	 * initDirectory rebuilds this one together with the other derived paths when external storage
	 * is not mounted.
	 */
	public static String PLUGIN_FILE = BASE_DIR + "/plugin/";
	/**
	 * These three are empty until initDirectory fills them from the app's internal files
	 * directory, whatever the storage state.
	 */
	public static String PLUGIN_FILE_TEMP = "";
	public static String PLUGIN_FILE_TEMP_LIB = "";
	public static String PLUGIN_FILE_TEMP_DEX = "";
	
	//预卸载文件夹
	public static String PATH_PREUNINSTALL_RECYCLE = PreUninstallRecycleConst.PATH_PREUNINSTALL_RECYCLE;

	/**
	 * Durations in milliseconds, for example DAY = 1000 * 60 * 60 * 24 = 86,400,000. MONTH counts
	 * 30 days and YEAR 12 such months, which is 360 days.
	 */
	public static long SECOND = 1000;
	public static long MINUTE = SECOND * 60;
	public static long HOUR = MINUTE * 60;
	public static long DAY = HOUR * 24;
	public static long WEEK = DAY * 7;
	public static long HALF_DAY = HOUR * 12;
	public static long MONTH = DAY * 30;
	public static long YEAR = MONTH * 12;
	/**
	 * Decimal units, so MBYTE is 1,000,000 bytes rather than 1,048,576.
	 */
	public static long KBYTE = 1000;
	public static long MBYTE = KBYTE * 1000;
	/**
	 * 软件专题页面
	 */
	public static String SOFT_SPECIAL = BASE_URL + "/soft/Res/special.html";

	/**
	 * 游戏专题页面
	 */
	public static String GAME_SPECIAL = BASE_URL
			+ "/soft/Res/special_game.html";
	
	/**
	 * mpf发送
	 */
	public static String MPF_BASE_URL = "http://stat.portal.example/stat.ashx";
	
	/**
	 * 把以上各服务器地址改指到同一服务器，保留各地址的路径，如base为"http://127.0.0.1:8765"时
	 * BUSSINESS_CARD_CHECK_URL成为"http://127.0.0.1:8765/Sys.ashx?act=266"。base为null或空时不做改动。
	 * 应用启动时以系统属性"teltatro.server"的值调用(见Teltatro.onCreate)
	 * 
	 * @param base
	 *            服务器地址(协议、主机与端口，末尾不带"/")
	 */
	public static void useServer(String base) {
		// A null or empty base leaves every address unchanged.
		if (base == null || base.length() == 0) {
			return;
		}
		// Rewriting BASE_URL does not rebuild the fields derived from it, so TAOBAO_URL,
		// SOFT_SPECIAL and the others are each rewritten separately below.
		SNS_URL = onServer(base, SNS_URL);
		BASE_URL = onServer(base, BASE_URL);
		BASE_PUSH_URL = onServer(base, BASE_PUSH_URL);
		PANDAHOME_URL = onServer(base, PANDAHOME_URL);
		KEYWORD_URL = onServer(base, KEYWORD_URL);
		COMMENT_URL = onServer(base, COMMENT_URL);
		APP_UPDATE_URL = onServer(base, APP_UPDATE_URL);
		SELF_UPDATE_URL = onServer(base, SELF_UPDATE_URL);
		POST_FEEDBACK_URL = onServer(base, POST_FEEDBACK_URL);
		IS_FEEDBACK_URL = onServer(base, IS_FEEDBACK_URL);
		FEEDBACK_URL = onServer(base, FEEDBACK_URL);
		MUSICBASE_URL = onServer(base, MUSICBASE_URL);
		LEYIN_URL = onServer(base, LEYIN_URL);
		CHANEL_URL = onServer(base, CHANEL_URL);
		SOFT_SEARCH_URL = onServer(base, SOFT_SEARCH_URL);
		SOFT_SEARCH_KEYWORD_URL = onServer(base, SOFT_SEARCH_KEYWORD_URL);
		SOFT_INSTALLED_URL = onServer(base, SOFT_INSTALLED_URL);
		BUSSINESS_CARD_CHECK_URL = onServer(base, BUSSINESS_CARD_CHECK_URL);
		HELP_URL = onServer(base, HELP_URL);
		MY_JIJIN_URL = onServer(base, MY_JIJIN_URL);
		TAOBAO_URL = onServer(base, TAOBAO_URL);
		MEMBERSHIP_URL = onServer(base, MEMBERSHIP_URL);
		SOFT_SPECIAL = onServer(base, SOFT_SPECIAL);
		GAME_SPECIAL = onServer(base, GAME_SPECIAL);
		MPF_BASE_URL = onServer(base, MPF_BASE_URL);
		PLUGIN_URL = onServer(base, PLUGIN_URL);
	}

	/**
	 * base加上url中主机之后的部分(路径与参数)；没有路径时即为base
	 */
	private static String onServer(String base, String url) {
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		return pathStart < 0 ? base : base + url.substring(pathStart);
	}
	
	
	
	public static void initDirectory(Context context){
		// Only MEDIA_MOUNTED keeps the external-storage paths. Any other state, including a
		// read-only mount, falls back to internal storage.
		String state = Environment.getExternalStorageState();// 获取sd卡状态
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			// sd卡不可用时改用应用私有目录
			String path = context.getFilesDir().getAbsolutePath();
			// SystemVal.private_file_dir is set only on this fallback branch.
			SystemVal.private_file_dir = path;
			BASE_DIR = path;
			// Each subdirectory must be rebuilt here because its class-load value still points
			// under the external base.
			JSON_DIR = BASE_DIR + "/json/";
			IMAGE_DIR = BASE_DIR + "/image/";
			HOT_KEY_DIR = BASE_DIR + "/hotkey/";
			CACHE_HTTP_DATA_DIR = BASE_DIR + "/cachehttp/";
			TMP_FILE = BASE_DIR + "/temp/";
			IMAGE_USER_DIR = BASE_DIR + "/image/user/";
			IMAGE_TEMP_DIR = BASE_DIR + "/image/temp/";
			RING_TMP_FILE = BASE_DIR + "/ring_temp/";
			PLUGIN_FILE = BASE_DIR + "/plugin/";
		} 
		// Runs in both branches, so the directories are created under whichever base was chosen.
		mkdirs(JSON_DIR);
		mkdirs(IMAGE_DIR);
		mkdirs(HOT_KEY_DIR);
		mkdirs(CACHE_HTTP_DATA_DIR);
		mkdirs(TMP_FILE);
		mkdirs(IMAGE_USER_DIR);
		mkdirs(IMAGE_TEMP_DIR);
		mkdirs(RING_TMP_FILE);
		mkdirs(PLUGIN_FILE);
		
		// Always placed under internal storage, independent of the mount check above.
		PLUGIN_FILE_TEMP = context.getFilesDir().getAbsolutePath() + "/plugin/";
		PLUGIN_FILE_TEMP_LIB = PLUGIN_FILE_TEMP + "lib/";
		PLUGIN_FILE_TEMP_DEX = PLUGIN_FILE_TEMP + "dex/";
		mkdirs(PLUGIN_FILE_TEMP_LIB);
		mkdirs(PLUGIN_FILE_TEMP_DEX);
		// Created whatever the storage state; its path was copied from PreUninstallRecycleConst at
		// class load.
		mkdirs(PATH_PREUNINSTALL_RECYCLE);
	}
	/**
	 * Creates the directory together with any missing parents. A false result from mkdirs is not
	 * acted on, and thrown exceptions are printed and not rethrown.
	 */
	private static void mkdirs(String filePath){
		try{  
			File file=new File(filePath);  
			if (!file.exists()){  
				file.mkdirs();  
			}   
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
