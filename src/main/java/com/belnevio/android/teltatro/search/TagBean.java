/*
 * Holds one tag read from a JSON object. The opt getters turn missing keys into empty strings or
 * 0, and name and summary are passed through Html.fromHtml so only their plain text is kept.
 */
package com.belnevio.android.teltatro.search;

import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签
 *
 */
public class TagBean {
    public String icon;
    public String name;
    public String summary;
    public int tagId; 
    public String url;

    /**
     * 初始化标签bean
     * 
     * @param object
     * @throws JSONException
     */
    public void initDataFromJson(JSONObject object) throws JSONException {
        icon = object.optString("icon");
        name = object.optString("name");
        name = Html.fromHtml(name).toString();
        summary = object.optString("summary");
        summary = Html.fromHtml(summary).toString();
        tagId = object.optInt("tagId");
        url = object.optString("url");
    }
    
}
