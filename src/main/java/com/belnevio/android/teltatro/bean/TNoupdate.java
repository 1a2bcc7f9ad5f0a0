package com.belnevio.android.teltatro.bean;

/**
 * 免更新（忽略升级）记录，对应表 t_no_update
 * 
 */
public class TNoupdate {

    /** 记录id */
    private int id;

    /** 应用包名 */
    private String packageName;

    /** 忽略的版本名 */
    private String versionName;

    /** 已安装的版本号 */
    private int versionCode;

    /** 忽略的版本号 */
    private int ignoreVersionCode;

    /** 0为忽略本次升级，1为永久忽略 */
    private int isForever;

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getIgnoreVersionCode() {
        return ignoreVersionCode;
    }

    public void setIgnoreVersionCode(int ignoreVersionCode) {
        this.ignoreVersionCode = ignoreVersionCode;
    }

    public int getIsForever() {
        return isForever;
    }

    public void setIsForever(int isForever) {
        this.isForever = isForever;
    }
}
