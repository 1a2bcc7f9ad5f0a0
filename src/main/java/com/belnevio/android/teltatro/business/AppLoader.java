/*
 * Loads categorised "necessary" app lists. requestNecessary runs an AsyncTask that loads JSON from
 * the given URL off the main thread. parseJSON2 turns it into NecessaryBean objects, each holding
 * a category name and its AppBeans. onPostExecute then hands the list, or null, to the listener on
 * the UI thread.
 */
package com.belnevio.android.teltatro.business;

import android.os.AsyncTask;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.NecessaryBean;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用加载器
 */
public class AppLoader {

    private static String tag = "AppLoader";
    private static boolean atLastPage = false;

   

    /**
     * 解析必备数据
     */
    static List<NecessaryBean> parseJSON2(JSONObject json) {
        // This returns null for null input or an empty "Result". An exception keeps only the
        // categories already finished: with three categories and a bad item in the second, just
        // the first is returned.
        List<NecessaryBean> result = null;
        try {
            if (json != null) {
                JSONArray jsonCategoryArray = json.getJSONArray("Result");
                if (jsonCategoryArray != null && jsonCategoryArray.length() != 0) {
                    result = new ArrayList<NecessaryBean>();
                    for (int i = 0; i < jsonCategoryArray.length(); i++) {
                        JSONObject jsonCategory = jsonCategoryArray.getJSONObject(i);
                        NecessaryBean necessary = new NecessaryBean();
                        necessary.name = jsonCategory.getString("cat");
                        JSONArray jsonAppArray = jsonCategory.getJSONArray("items");
                        for (int j = 0; j < jsonAppArray.length(); j++) {
                            JSONObject jsonObject = jsonAppArray.getJSONObject(j);
                            AppBean app = getAppBean(jsonObject);
                            necessary.appList.add(app);
                        }
                        result.add(necessary);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.w(tag, "json解析失败：" + e.getMessage());
        }
        return result;
    }

    /**
     * 获取AppBean
     * 
     * @throws JSONException
     */
    private static AppBean getAppBean(JSONObject json) throws JSONException {
        // Field extraction is delegated to AppBean.initDataFromJson. Its JSONException propagates
        // to parseJSON2's catch.
        AppBean app = new AppBean();
        app.initDataFromJson(json);
        return app;
    }

    /**
     * 必备数据请求回调接口
     * 
     */
    public interface OnNecessaryFinishListener {
        public void onNecessaryFinish(List<NecessaryBean> result);
    }

    /**
     * 请求必备数据
     */
    public static void requestNecessary(
        final String url,
        final OnNecessaryFinishListener listener) {
        // execute passes no arguments; doInBackground uses the captured url instead of params.
        new AsyncTask<String, Integer, List<NecessaryBean>>() {
            @Override
            protected List<NecessaryBean> doInBackground(String... params) {
                // The loaded JSON is parsed only when it is non-null; otherwise null goes to the
                // listener.
                JSONObject json = JSONUtil.loadJSON(url);
                List<NecessaryBean> result = null;
                if (json != null) {
                    result = parseJSON2(json);
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<NecessaryBean> result) {
                if (listener != null) {
                    listener.onNecessaryFinish(result);
                }
            }
        }.execute();
    }
}
