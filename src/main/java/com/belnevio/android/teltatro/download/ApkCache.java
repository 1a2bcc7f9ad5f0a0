package com.belnevio.android.teltatro.download;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.data.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已下载安装包缓存管理器
 */
public class ApkCache {

    /**
     * Keyed by file name alone. When the same name appears in two subfolders, the file listed
     * later wins.
     */
    private static Map<String, File> mApkMap = new HashMap<String, File>();

    private static boolean mLoaded = false;

    /**
     * 加载存储目录下的所有安装包
     */
    public static synchronized void loadApk() {
        mApkMap.clear();
        List<File> fileList = FileUtil.listFiles(SystemConst.BASE_DIR, new String[] { ".apk" }, null, true);
        for (File f : fileList) {
            mApkMap.put(f.getName(), f);
        }
        mLoaded = true;
    }

    /**
     * 根据文件名查找安装包。The cache is loaded on first use. A cached file that no longer exists
     * is dropped and gives null.
     */
    public static synchronized File searchApk(String fileName) {
        if (!mLoaded) {
            loadApk();
        }
        File file = mApkMap.get(fileName);
        if (file != null && !file.exists()) {
            mApkMap.remove(fileName);
            file = null;
        }
        return file;
    }

    /**
     * 从缓存中移除安装包，文件本身由调用者删除
     */
    public static synchronized void removeApk(File file) {
        if (file != null) {
            mApkMap.remove(file.getName());
        }
    }
}
