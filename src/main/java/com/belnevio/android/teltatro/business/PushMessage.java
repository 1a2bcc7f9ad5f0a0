/*
 * Fetches push messages newer than a stored time, blocking the calling thread, and keeps them in a
 * static list that getMsg hands out one by one through an advancing index.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;

import com.belnevio.android.teltatro.bean.PushMsg;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于请求推送消息类
 *
 */
public class PushMessage {
    private static List<PushMsg> msgList = null;
    private static String tag = "PushMessage";
    private static int index = 0;
    
    /**
     * 从服务器获取数据，子线程方法
     */
    public static void request(Context context) {
        // Without a stored time the request has no lastTime parameter. Nothing in this class
        // writes PUSHMESSAGE_LASTTIME.
        String lastTime = PreferenceUtil.getString(context, "PUSHMESSAGE_LASTTIME", null);
        String url = SystemConst.BASE_URL + "/user.ashx?" + JSONUtil.getCommonUrlParam(6);

        if (lastTime != null) {
            url += "&lastTime=" + lastTime;
        }
        JSONObject json = JSONUtil.loadJSON(url);
        if (json != null) {
            try {
                JSONArray array = json.getJSONArray("Result");
                // The list is replaced only once Result is found. The index is not reset here, so
                // getMsg resumes at its old position in the new list.
                msgList = new ArrayList<PushMsg>();

                for (int i = 0; i < array.length(); i++) {
                    json = array.getJSONObject(i);
                    PushMsg msg = new PushMsg();
                    // actionType, title and content are required; a missing one throws and ends
                    // parsing, keeping the messages added so far. url and time are optional.
                    msg.setActionType(json.getInt("actionType"));
                    msg.setTitle(json.getString("title"));
                    msg.setContent(json.getString("content"));
                    if (json.has("url")) {
                        msg.setUrl(json.getString("url"));
                    }
                    msg.setTime(json.optString("time"));
                    msgList.add(msg);
                }
            } catch (Exception e) {
                LogUtil.w(tag, "json解析失败：" + e.getMessage());
            }
        }
    }

    public static PushMsg getMsg() {
        // For example, with two messages, successive calls return the first, then the second, then
        // null from then on.
        if (msgList == null || msgList.size() == 0 || msgList.size() <= index) {
            return null;
        }
        return msgList.get(index++);
    }
}
