package com.belnevio.android.teltatro.manage.cacheclean.util;

import java.io.File;

/**
 * 垃圾清理用的文件操作，其余操作继承自通用的FileUtil
 */
public class FileUtil extends com.belnevio.android.teltatro.util.data.FileUtil {

    /**
     * 文件大小；目录为其下所有文件大小之和
     */
    public static long getFileAllSize(String path) {
        return getSize(new File(path));
    }
}
