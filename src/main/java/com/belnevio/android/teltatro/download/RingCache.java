/*
 * Rebuilds an in-memory index of downloaded .mp3 ringtones under BASE_DIR/rings, keyed by file
 * name, after asking the media scanner to index that folder.
 */
package com.belnevio.android.teltatro.download;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.data.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统铃声缓存管理器
 */
public class RingCache {

    private static Map<String, File> mRingMap = new HashMap<String, File>();

    private static List<File> mFileList = new ArrayList<File>();

    /**
     * 加载系统下载的铃声
     */
    public static void loadRing(Context ctx) {
        // Clearing first drops entries for files removed since the last load. A later file with
        // the same name replaces an earlier one.
        mRingMap.clear();
        String filePath = SystemConst.BASE_DIR + "/" + "rings";

        // 更新媒体库索引
        MediaScannerConnection.scanFile(ctx, new String[] { filePath }, null, null);

        mFileList = FileUtil.listFiles(filePath, new String[] { ".mp3" }, null, true);
        for (int i = 0, length = mFileList.size(); i < length; i++) {
            File f = mFileList.get(i);
            mRingMap.put(f.getName(), f);
        }
    }
}
