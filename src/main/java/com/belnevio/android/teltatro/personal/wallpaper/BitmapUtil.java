package com.belnevio.android.teltatro.personal.wallpaper;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 壁纸、铃声等下载文件的媒体库工具
 *
 */
public class BitmapUtil {

    /**
     * 让媒体库扫描该文件(异步，立即返回)，扫描后图库、铃声列表中即可看到
     */
    public static void scanFileAsync(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
    }
}
