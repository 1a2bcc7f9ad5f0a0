/*
 * Package-list entry that extends BaseBean with a download action, icon, check result,
 * recommendation flag, match info and install path, all read from JSON.
 */
package com.belnevio.android.teltatro.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内存中保存应用包列表信息的实体bean
 * 
 */
public class DataPackageBean extends BaseBean {

    /** 下载路径 */
    public String downAct;

    /** ICON地址 */
    public String icon;

    /** 检查结果 */
    public String rslt;

    /** 是否是推荐应用 */
    public boolean isRecommend;

    /** 应用包信息地址 */
    public String matchInfo;

    /** 应用安装后的位置 */
    public String installedPath;

    public String appIdentifier;

    @Override
    public void initDataFromJson(JSONObject json) throws JSONException {
        downAct = json.optString("downAct");
        icon = json.optString("icon");
        name = json.optString("name");
        rslt = json.optString("rslt");
        size = json.optString("size");
        installedPath = json.optString("path");
        isRecommend = json.optBoolean("isRecommend");
        matchInfo = json.optString("matchInfo");
        // The base parser runs last and sets name and size again from the same keys. It also fills
        // resId, identifier, the version fields, price and updateTime.
        super.initDataFromJson(json);
    }
}
