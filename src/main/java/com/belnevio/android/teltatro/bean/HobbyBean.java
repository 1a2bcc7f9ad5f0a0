/*
 * Holds the bury and digg values as strings read from JSON; missing keys give empty strings
 * through optString.
 */
package com.belnevio.android.teltatro.bean;

import org.json.JSONObject;

/**
 * 喜欢不喜欢实体类
 * 
 */
public class HobbyBean {

    /** 踩值 */
    public String bury;

    /** 喜欢值 */
    public String digg;

    public HobbyBean() {
    }

    /**
     * 从json初始化数据
     */
    public void initDataFormJSONObject(JSONObject json) {
        bury = json.optString("bury");
        digg = json.optString("digg");
    }
}
