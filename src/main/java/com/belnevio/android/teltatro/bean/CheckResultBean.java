/*
 * Plain record for one app check result, with empty-string and zero defaults; checkTime and
 * resultStatus start at -1 until they are set.
 */
package com.belnevio.android.teltatro.bean;

public class CheckResultBean {
    
    public int resId = 0;

    public String appName = "";

    public String packageName = "";

    public String signare = "";

    /** 图标本地路径 */
    public String icoPath = "";
    
    public String icoUrl = "";

    /** 下载地址 */
    public String downloadUrl = "";
    
    public int status = 0;
    
    /** 检查时间 */
    public int checkTime = -1;
    
    /** 结果类型 */
    public int resultStatus = -1;
}
