/*
 * Holds a server-supplied threshold record keyed by identifier, parsed from JSON and read back
 * through getters.
 */
package com.belnevio.android.teltatro.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机刷算法类, 目的从服务器端获取此算法的阈值
 */
public class FabricationInfo {

    /**
     * 标示 用来关联哪个应用的阈值
     */
    private String identifier;

    /**
     * 阈值描述 对此阈值做出描述
     */
    private String desc;

    /**
     * 当前状态
     */
    private int state;

    /**
     * 阈值
     */
    private double value;

    /**
     * 从Json串中解析数据
     * 
     * @param object
     */
    public void initJsionObject(JSONObject object) throws JSONException {

        // Every key is required: getString, getInt and getDouble throw JSONException if a key is
        // absent or cannot be converted, and fields assigned before the failing key keep their new
        // values.
        identifier = object.getString("identifier");
        desc = object.getString("desc");
        state = object.getInt("state");
        value = object.getDouble("value");
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getState() {
        return state;
    }

    public double getValue() {
        return value;
    }
}
