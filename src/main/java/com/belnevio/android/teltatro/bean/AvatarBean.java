/*
 * Parses the server reply to an avatar upload; isSuccess becomes true only after uid, checkcode
 * and url have all been read.
 */
package com.belnevio.android.teltatro.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST头像后服务器的返回结果
 */

public class AvatarBean {
    /** 用户ID */
    public String uid;
    /** 服务器端校验码 */
    public String checkcode;
    /** 头像地址, 可以用此地址下载头像 */
    public String url;
    /** 是否为默认头像 */
    public boolean isDefault;

    /**数据是否准确，如果准确的话就是true*/
    public boolean isSuccess = false;

    /**
     * 从JSONObject中取数据
     * 
     * @param json
     * @throws JSONException
     */
    public void initDataFromJson(JSONObject json) throws JSONException {
        // getString throws JSONException on a missing key, so the method stops before isSuccess is
        // set.
        uid = json.getString("uid");
        checkcode = json.getString("checkcode");
        url = json.getString("url");

        // Only this exact checkcode flags a default avatar; isDefault is never reset to false
        // here.
        if ("ffffffffffffffffffffffffffffffff".equals(checkcode)) {
            isDefault = true;
        }
        
        isSuccess = true;
    }

}
