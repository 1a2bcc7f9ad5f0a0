package com.belnevio.android.teltatro.search;

import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐应用分类
 *
 */
public class CateBean {
    /** 分类图标 */
    public String icon;
    /** 分类名字 */
    public String name;
    /** 分类简介 */
    public String summary;
    /** 分类的id */
    public int cateId;
    /** url */
    public String url;

    /**
     * 解析Json数据
     * @param jsonObject json对象
     * @throws JSONException 解析出现异常
     */
    public void initDataFromJson(JSONObject jsonObject) throws JSONException {
        // Missing keys give empty strings and a cateId of 0; the opt getters do not throw.
        icon = jsonObject.optString("icon");
        name = jsonObject.optString("name");
        // The name may hold HTML markup; it is converted to plain text, e.g. &amp; becomes &.
        name = Html.fromHtml(name).toString();
        summary = jsonObject.optString("summary");
        cateId = jsonObject.optInt("cateId");
        url = jsonObject.optString("url");
    }
}
