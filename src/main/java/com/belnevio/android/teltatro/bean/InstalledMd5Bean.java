package com.belnevio.android.teltatro.bean;

/**
 * 已安装应用的MD5信息
 */
public class InstalledMd5Bean {

    /** 安装包的包名 */
    public String packageName;

    /** 安装包的MD5 */
    public String md5;

    /** 安装包的modify信息 */
    public long modify;

}
