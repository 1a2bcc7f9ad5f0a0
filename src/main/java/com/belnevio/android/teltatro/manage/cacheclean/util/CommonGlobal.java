/*
 * Holds static path constants, each built by appending a fixed subdirectory or file name to
 * SystemConst.BASE_DIR, plus a few mutable static settings. Directory constants end in a slash so
 * callers can append file names directly, while NO_MEDIA has no trailing slash. The values are
 * computed once at class initialization, so they reflect whatever BASE_DIR holds at that moment.
 */
package com.belnevio.android.teltatro.manage.cacheclean.util;

import com.belnevio.android.teltatro.data.SystemConst;

public class CommonGlobal
{
    
    /** 应用在sdcard上的总下载目录 */
    public final static String BASE_DIR = SystemConst.BASE_DIR;
    /** 防止sdcard下的个媒体文件被新的sdk搜索 */
    public static final String NO_MEDIA = CommonGlobal.BASE_DIR
            + "/.nomedia";
    /**
     * Unlike THEME_DIR and the other single-level directories, this path nests two subdirectories
     * under BASE_DIR.
     */
    public final static String BASE_DIR_91CLOCKWEATHER = CommonGlobal.BASE_DIR
            + "/91clockandweather/skins/";
    /** 主题目录 */
    public static final String THEME_DIR = CommonGlobal.BASE_DIR + "/Themes/";
    /** 缓存主目录 */
    public static final String CACHES_HOME = CommonGlobal.BASE_DIR + "/caches/";
    /** 备份主目录 */
    public static final String BACKUP_DIR = CommonGlobal.BASE_DIR +
            "/Backup/";

    /** 异常备份主目录 */
    public static final String EXCEPTION_BACKUP_DIR = CommonGlobal.BASE_DIR +
            "/ExceptionBackup/";

    /** 轻轻触碰分享备份主目录 */
    public static final String SHARE_DIR = CommonGlobal.BASE_DIR +
            "/Share/";

    /** 本地下载的更多主题的缩略图目录 */
    public static final String THEME_THUMB_DIR = CommonGlobal.BASE_DIR
            + "/LocalThemeThumbnail/";
    /** 各项下载数据的主目录 */
    public static final String DOWNLOAD_DIR = CommonGlobal.BASE_DIR
            + "/Downloads/";

    /**
     * 普通文字在sdcard中显示的字符宽度
     * */
    public static int defaultFontMeasureSize = 33;
    /**
     * 当前市场的模式，-1表示初始值
     */
    private static int isZhInit = -1;
    /**
     * Starts as true.
     */
    private static boolean isZh = true;
    
}
