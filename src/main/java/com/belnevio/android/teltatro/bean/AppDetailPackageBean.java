/*
 * Holds the package-list and recommendation actions, plus their presence flags, read from a
 * detail-page JSON response.
 */
package com.belnevio.android.teltatro.bean;

import org.json.JSONObject;

/**
 * 加载详情页，获取到的信息
 * 
 */
public class AppDetailPackageBean {

    /** 多应用包信息VIEW */
    public String dataPackageList;

    /** 推荐应用下载action */
    public String recommendAct;

    /** 是否有应用包 */
    public boolean hasPackage;

    /** 是否有推荐应用 */
    public boolean hasRecommend;

    public AppDetailPackageBean() {
    }

    /**
     * 从json初始化数据
     */
    public void initDataFormJSONObject(JSONObject json) {
        // Missing keys leave empty strings and false rather than null, because only opt getters
        // are used.
        dataPackageList = json.optString("listAct");
        recommendAct = json.optString("recommendDownAct");
        hasPackage = json.optBoolean("hasPackage");
        hasRecommend = json.optBoolean("hasRecommend");
    }

}
