/*
 * Fetches the current list of operation activities from the server on a background task. The reply
 * is parsed into ActivityBeans, keeping only entries whose id, title, content, url, startTime and
 * endTime are all non-empty and not the text "null". The kept entries are published as a new
 * static list, and the optional listener is called with it on the UI thread. The status field
 * moves from REQUESTING to FINISH around each request.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;
import android.os.AsyncTask;

import com.belnevio.android.teltatro.bean.ActivityBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperateActivityBusiness {

    /** 拉取活动数据的act */
    private static int act_activity = 12;
    /** 拉取积分数据的act */
    private static int act_score = 13;

    /**
     * Built once when the class loads, so the common parameters in this URL are those computed at
     * that moment.
     */
    private static String url_activity = SystemConst.BASE_URL + "/user.ashx?" + JSONUtil.getCommonUrlParam(act_activity);
    private static String url_score = SystemConst.BASE_URL + "/user.ashx?" + JSONUtil.getCommonUrlParam(act_score);

    /** 当前活动列表 */
    private static volatile List<ActivityBean> activityList = new ArrayList<ActivityBean>();

    private static final int STATUS_NONE = 0;
    private static final int STATUS_REQUESTING = 1;
    private static final int STATUS_FINISH = 2;
    /** 状态 */
    private static int status = STATUS_NONE;

    /**
     * 去服务器端拉取活动信息
     * @param context
     */
    public static void requestActivity(Context context, final OnRequestActivityFinishListener listener) {
        // Every call starts a new task. Overlapping calls each replace activityList with a new list.
        status = STATUS_REQUESTING;
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                JSONObject json = JSONUtil.loadJSON(url_activity);
                // If the load returns null, activityList is not replaced, so the listener gets the
                // previous list, or the initial empty list.
                if (json != null) {
                    parseActivityJSON(json);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Set to FINISH whether or not the load or the parse succeeded.
                status = STATUS_FINISH;
                if (listener != null) {
                    // The listener receives the shared static list itself, which the next request
                    // replaces rather than changes.
                    listener.onFinish(activityList);
                }
            }
        }.execute();
    }

    /**
     * 解析返回的活动信息
     * @param json
     */
    private static void parseActivityJSON(final JSONObject json) {
        if (json != null) {
            List<ActivityBean> newList = new ArrayList<ActivityBean>();
            try {
                // A new list is built and published whatever Code says. A non-zero code or a parse
                // error leaves it empty or partly filled.
                int code = json.getInt("Code");
                if (code == 0) {
                    JSONArray jsonArray = json.optJSONArray("Result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        ActivityBean act = new ActivityBean();
                        
                        act.id = jsonObject.optString("id");
                        act.title = jsonObject.optString("title");
                        act.content = jsonObject.optString("content");
                        act.url = jsonObject.optString("url");
                        act.popup = jsonObject.optBoolean("popup");
                        act.startTime = jsonObject.optString("startTime");
                        act.endTime = jsonObject.optString("endTime");

                        // optString gives "" for a missing key and "null" for a JSON null, so both
                        // cases are rejected here. For example, an entry with title "" is logged
                        // and dropped. popup is not checked, and a missing popup reads as false.
                        if ("null".equals(act.id) || act.id.length() == 0 || "null".equals(act.title) || act.title.length() == 0
                                || "null".equals(act.content) || act.content.length() == 0 || "null".equals(act.url) || act.url.length() == 0
                                || "null".equals(act.startTime) || act.startTime.length() == 0 || "null".equals(act.endTime) || act.endTime.length() == 0) {
                            // 任何一个参数无法解析，都算解析异常
                            LogUtil.w("OperateActivity", "服务端下发的数据有部分无法解析：");
                        } else {
                            newList.add(act);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.w("OperateActivity", "json解析失败：" + e.getMessage());
            }
            activityList = newList;
        }
    }
    
    /**
     * Called on the UI thread from onPostExecute, with the list published by the latest parse.
     */
    public interface OnRequestActivityFinishListener{
        public void onFinish(List<ActivityBean> results);
    }

}
