/*
 * Fills a recommended-topic record from JSON keys logo, name, desc, target and sAct; a missing
 * string becomes empty and a missing sAct becomes 0.
 */
package com.belnevio.android.teltatro.search;

import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐专题数据
 *
 */
public class ColumnBean {
    /** 专题图标url */
    public String icon;
    /** 专题名字 */
    public String name;
    /** 专题简介 */
    public String summary;
    /** 专题跳转值 */
    public String targetUrl;
    /** 点击类型 */
    public int sAct;

    /**
     * 解析Json数据
     * @param jsonObject json数据
     * @throws JSONException 解析错误
     */
    public void initDataFromJson(JSONObject jsonObject) throws JSONException {
        icon = jsonObject.optString("logo");
        name = jsonObject.optString("name");
        // HTML in the name is turned into plain text, so &amp; becomes &.
        name = Html.fromHtml(name).toString();
        summary = jsonObject.optString("desc");
        targetUrl = jsonObject.optString("target");

        sAct = jsonObject.optInt("sAct");
    }
}
