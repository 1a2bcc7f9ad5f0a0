/*
 * Talks to a remote feedback service through JSON replies: getResponse asks whether new replies
 * exist since the last stored time, and feedBack submits a user's contact and message. Both build
 * a query string from the device values in SystemVal, load it with JSONUtil.loadJSON and treat a
 * "Code" of 0 as success. getResponse saves the returned lastTime and isAll into preferences, so
 * each query picks up from the previous one. feedBack leaves any server error text in a static
 * field, so getErrorDesc is meant to be read after feedBack returns false.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;

import com.belnevio.android.teltatro.bean.Response;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.net.URLEncoder;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class Feedback {
    /** LOG中的TAG */
    static String tag = "Feedback";
    /** 错误信息 */
    static String errorMsg = null;

    /**
     * 到用户反馈系统获取是否有反馈回复
     * @param context 用于获取SharedPreferences
     * @return 反馈回复查询结果
     */
    public static Response getResponse(Context context){
        // The Response is filled and marked successful only for a fully parsed reply with Code 0;
        // on a failed load, a nonzero code or a parse error it is returned untouched.
        Response response = new Response();

        //获取最后请求是否有反馈的时间
        String lastTime = PreferenceUtil.getString(context, "FEEDBACK_LASTTIME");
        //拼接查询是否有用户反馈的URL
        String url = SystemConst.IS_FEEDBACK_URL +
                "qt=" + "1002" +
                "&lastTime=" + lastTime +
                "&imsi="  + SystemVal.imsi +
                "&imei="  + SystemVal.imei +
                "&itemcode=" + 2030 +
                "&format=" + "json";

        // A null here means no usable reply, so the empty Response goes back to the caller.
        JSONObject jObject = JSONUtil.loadJSON(url);

        if(jObject != null){
            try{
                int code = jObject.getInt("Code");
                if(code == 0){
                    JSONObject obj = jObject.getJSONObject("Result");
                    response.setHasNew(obj.getBoolean("hasNew"));
                    response.setAll(obj.getBoolean("isAll"));
                    response.setLastTime(obj.getString("lastTime"));
                    response.setSucess(true);
                    PreferenceUtil.putBoolean(context, "FEEDBACK_ALL_REPLY", response.isAll());
                    // Storing the server's lastTime means the next call sends it as the lastTime
                    // parameter, so each query starts where the last successful one ended.
                    PreferenceUtil.putString(context, "FEEDBACK_LASTTIME", response.getLastTime());
                }
            }catch (Exception e) {
                LogUtil.w(tag, "json解析失败："+e.getMessage());
            }
        }
        return response;
    }

    /**
     * 通过用户反馈软件
     * @param usercontact 供反馈用户发送留言信息
     * @param bugcontent  反馈的信息
     * @return 用户反馈结果：成功、失败
     */
    public static boolean feedBack(String usercontact, String bugcontent) {
        boolean result = false;
        // Cleared on every call so a description from an earlier failure is not reported for this
        // one.
        errorMsg = null;
        //获取应用程序标示
        String itemcode = "2030";

        //拼接查询用户反馈的URL
        String param = "itemcode=" + itemcode +
                "&usercontact=" + URLEncoder.encode(usercontact) +
                "&bugcontent=" + URLEncoder.encode(bugcontent) +
                "&phoneversion=" + SystemVal.firmwareVersion +
                "&softversion=" + SystemVal.versionName +
                "&sign=" + getSignStr() +
                "&imsi=" + SystemVal.imsi +
                "&imei=" + SystemVal.imei +
                "&pt=0" +
                "&format=" + "json";
        String url = SystemConst.POST_FEEDBACK_URL + param;
        JSONObject jObject = JSONUtil.loadJSON(url);

        if (jObject != null) {
            try {
                int code = jObject.getInt("Code");
                if (code == 0) {
                    result = true;
                }else {
                    // Read only for a nonzero Code; if ErrorDesc is missing, the exception is
                    // caught, errorMsg stays null and the result stays false.
                    errorMsg = jObject.getString("ErrorDesc");
                }
            }catch (Exception e) {
                LogUtil.w(tag, "json解析失败："+e.getMessage());
            }

        }
        return result;
    }

    /**
     * 获取错误描述
     * @return 错误描述
     */
    public static String getErrorDesc() {
        return errorMsg;
    }

    /**
     * 获得请求签名
     * @return 签名
     */
    static String getSignStr() {
        // The fields are joined with "/", e.g. "2030/<imsi>/<imei>/<firmware>/<versionName>", and
        // md5Hex turns that into a 32-character lowercase hex string; the same device values also
        // travel in plain in the feedBack query.
        String str = "2030" + "/" +
                SystemVal.imsi + "/" +
                SystemVal.imei + "/" +
                SystemVal.firmwareVersion + "/" +
                SystemVal.versionName;
        return DigestUtils.md5Hex(str);
    }

}
