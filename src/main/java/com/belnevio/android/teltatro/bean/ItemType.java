/*
 * Resource kinds, each mapped to a storage directory under SystemConst.BASE_DIR; getTmpDir derives
 * a tmp subfolder from that directory and creates it.
 */
package com.belnevio.android.teltatro.bean;

import com.belnevio.android.teltatro.data.SystemConst;

import java.io.File;

public enum ItemType {
	/**
	 * 目录类型
	 */
	DIR,

	/**
	 * 软件类型
	 */
	SOFT,

	/**
	 * 图片类型
	 */
	PICTURE,

	/**
	 * 铃声类型
	 */
	RING,

	/**
	 * 主题类型
	 */
	THEME,

	/**
	 * 天气
	 */
	WEATHER,

	/**
	 * 股票
	 */
	STOCK,

	/**
	 * 星座
	 */
	CONSTELLATION,

	/** 压缩包类型 */
	ZIPPACKAGE;

	/**
	 * 获取对应资源类型文件的存储目录
	 * 
	 * @return
	 */
	public String getFileDirPath() {
		String dirPath = "";
		// Only SOFT, PICTURE, RING and THEME have directories; every other kind returns an empty
		// string.
		switch (this) {
		case DIR:
			break;
		case SOFT:
			dirPath = SystemConst.BASE_DIR + "/apps/";
			break;
		case PICTURE:
			dirPath = SystemConst.BASE_DIR + "/pictures/";
			break;
		case RING:
			dirPath = SystemConst.BASE_DIR + "/rings/";
			break;
		case THEME:
			dirPath = SystemConst.BASE_DIR + "/themes/";
			break;
		default:
			break;
		}

		return dirPath;
	}
	
	public String getTmpDir() {
	    // For kinds with an empty directory, the result is the relative path "tmp/".
	    String path = getFileDirPath()+"tmp/";
	    File tmpDir = new File(path);
	    // A plain file at the path is deleted and replaced by a directory. mkdir creates only one
	    // level and its result is not checked, so the path is returned either way.
	    if (tmpDir.exists()) {
            if (!tmpDir.isDirectory()) {
                tmpDir.delete();
                tmpDir.mkdir();
            }
        }else {
            tmpDir.mkdir();
        }
	    return path;
	}
}
