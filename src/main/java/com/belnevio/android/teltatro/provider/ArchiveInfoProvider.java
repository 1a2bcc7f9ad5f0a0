package com.belnevio.android.teltatro.provider;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.belnevio.pandaspace.download.util.ApplicationUtil;

/**
 * 安装包文件信息
 */
public class ArchiveInfoProvider {

    /**
     * 根据apk文件，返回apk对应的PackageInfo；文件无法解析时为null
     */
    public static PackageInfo getArchiveInfo(Context context, String filePath) {
        return ApplicationUtil.getArchiveInfo(context, filePath);
    }
}
