/*
 * Record of an installed app merged with server update data. initDataFromJson fills name, version,
 * size, icon, download link and package name from required keys, and the update details from
 * optional ones. It resolves resId from the JSON or, failing that, from the download link. The
 * signature, PackageInfo and FabricationInfo fields are not set by that parser and are left to
 * callers.
 */
package com.belnevio.android.teltatro.bean;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.belnevio.android.teltatro.util.net.UrlParse;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户已经安装的应用
 * 
 */
public class InstalledAppBean implements Serializable {

    /** 包名 */
    public String packageName;

    /** 版本号 */
    public int versionCode;

    /** 应用的名称 */
    public String name;

    /** 应用的版本名 */
    public String versionName;

    /** 应用的大小 */
    public String size;

    /** 是否大版本更新 */
    public int bigVerUp;

    /** 图片ICON */
    public String icon;

    /** 服务器应用ID */
    public int resId;

    /** 增量更新的包的大小 */
    public String incSize = null;

    /** 下载地址 */
    public String downloadUrl;

    /** 分类 */
    public int type = -1;

    /** 更新详情 */
    public String updateDetail;

    /** 更新时间 */
    public String updateTime;
    
    /** 是否忽略更新 */
    public boolean ignore = false;
    
   /** 该应用的状态 */
    public int state;
    
    /**  此应用的价格 */
    public String price;
    
    /** 是否为系统应用 */
    public boolean isSys;
    
    //存放应用的签名
    public Signature[] sigs;
    
    public PackageInfo packageInfo;
    
    public FabricationInfo fabricationInfo;

    /**
     * 根据json初始化数据
     */
    public void initDataFromJson(JSONObject json) throws JSONException {
        // These getString and getInt calls throw JSONException on a missing key, leaving the
        // fields assigned before it already changed.
        name = json.getString("name");
        versionName = json.getString("versionName");
        versionCode = json.getInt("versionCode");
        size = json.getString("size");
        icon = json.getString("icon");
        downloadUrl = json.getString("downloadUrl");
        // The package name is taken from the identifier key.
        packageName = json.getString("identifier");
        updateDetail = json.optString("updateInfo");
        updateTime = json.optString("updateTime");
        type = json.optInt("commonuse");
        bigVerUp = json.optInt("isbigver");
        // Without incSize the field stays null, which isIncreUpdate treats as having no
        // incremental package.
        if (json.has("incSize")) {
            incSize = json.getString("incSize");
        }
        if (json.has("resId")) {
            resId = json.getInt("resId");
        } else {
            // As a fallback, resId is read from the download link's query, so resId=42 gives 42,
            // and the result is 0 if the parameter is absent.
            UrlParse urlParse = new UrlParse(downloadUrl);
            resId = urlParse.getInteger("resId", 0);
        }
        price = json.optString("price");
    }

    // 这里只是判断是否有增量更新的包
    public boolean isIncreUpdate() {
        // Null, empty or "0" mean no incremental package; any other string, even "0KB", counts as
        // one.
        if(TextUtils.isEmpty(incSize)||"0".equals(incSize)){
            return false;
        }else{
            return true;
        }
    }
    
}
