/*
 * Loads a category list from a given URL on a background task and parses each Result entry into a
 * SortBean. The listener is called on the UI thread with the list, or with null when the load
 * failed or Result is missing.
 */
package com.belnevio.android.teltatro.business;

import android.os.AsyncTask;

import com.belnevio.android.teltatro.bean.SortBean;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortLoader {
    private static String tag = "SortLoader";

    /**
     * 从服务器上获取分类
     * @param url 请求地址
     * @param listener 完成回调
     */
    public static void request(final String url, final OnAppFinishListener listener) {
        new AsyncTask<String, Integer, List<SortBean>>() {
            @Override
            protected List<SortBean> doInBackground(String... params) {
                JSONObject json = JSONUtil.loadJSON(url);

                List<SortBean> result = null;
                if (json != null) {
                    // 解析json
                    result = parseJSON(json);
                }
                // Stays null when the load returns no JSON.
                return result;
            }

            @Override
            protected void onPostExecute(List<SortBean> result) {
                // 通知完成。
                if (listener != null) {
                    // result may be null, or only partly filled when a later entry failed to
                    // parse.
                    listener.onAppListFinish(result);
                }
            }
        }.execute();
    }

    /**
     * 解析json格式数据
     * @param jsonObject 要转换的json对象
     * @return 返回分类数据，解析出错时为null或只含出错前已解析的数据。
     */
    private static List<SortBean> parseJSON(final JSONObject jsonObject) {
        List<SortBean> sortList = null;
        if (jsonObject != null) {
            try {
                // A missing Result throws before the list is created, so the method returns null.
                // For example, {"Code":0} yields null, not an empty list.
                JSONArray jsonArray = jsonObject.getJSONArray("Result");
                sortList = new ArrayList<SortBean>();
                JSONObject childObject = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    childObject = jsonArray.getJSONObject(i);
                    SortBean sb = new SortBean();
                    // name, icon, count, url and summary are required, and the first entry missing
                    // one ends the loop. cateType falls back to 0 and protocolUrl to an empty
                    // string when absent.
                    sb.setName(childObject.getString("name"));
                    sb.setIcon(childObject.getString("icon"));
                    sb.setCount(childObject.getInt("count"));
                    sb.setUrl(childObject.getString("url"));
                    sb.setSummary(childObject.getString("summary"));
                    sb.setCateType(childObject.optInt("cateType"));
                    sb.setProtocolUrl(childObject.optString("protocolUrl"));
                    sortList.add(sb);
                }
            } catch (Exception e) {
                LogUtil.w(tag, "json解析失败：" + e.getMessage());
            }
        }
        return sortList;
    }

    /**
     * Receives either null or the parsed categories, in server order.
     */
    public interface OnAppFinishListener {
        void onAppListFinish(final List<SortBean> app);
    }
}
