/*
 * Holds one points rule parsed from JSON.
 */
package com.belnevio.android.teltatro.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralRuleBean {

    /**
     * 消费方式
     */
    public String note;
    /**
     * 是否完成
     */
    public int status = -1;
    /**
     * 是否可继续
     */
    public int type = 1;
    /**
     * 分值
     */
    public int rulePoint = 0;

    /**
     * 消费图icon地址
     */
    public String iconUrl;

    /**
     * 从json初始化数据
     * 
     * @throws JSONException
     */
    public void initDataFormJSONObject(JSONObject json) throws JSONException {
        note = json.optString("note");
        // optInt gives 0 for a missing status, replacing the -1 default. type is never read here
        // and stays 1.
        status = json.optInt("status");
        rulePoint = json.optInt("rulePoint");
        iconUrl = json.optString("iconUrl");
    }
}
