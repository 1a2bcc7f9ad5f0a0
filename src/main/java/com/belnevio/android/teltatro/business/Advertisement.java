/*
 * Fetches lists of AdBean entries through FetchDataHelper and passes them to an
 * OnAdFinishListener. Two response formats are handled. parseJSON reads the "Value" array of the
 * first "Result" element, using the keys LogoUrl, Desc and TargetUrl. parse requires "Code" 0 and
 * reads the "Result" array, using the keys icon, title, detailUrl, id and mediaId. The
 * two-argument requestAD uses parseJSON and the three-argument one uses parse. Both write the raw
 * JSON to a cache path derived from the URL whenever the parse yields a list, and both report
 * failure to the listener as null.
 */
package com.belnevio.android.teltatro.business;

import com.belnevio.android.teltatro.bean.AdBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.net.FetchBeanHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement {

    private static String tag = "Advertisement";
    /**
     * 公告接口值
     */
    private static int act = 222;

    /**
     * 公告数据返回接口
     */
    public interface OnAdFinishListener {
        /**
         * 返回公告数据
         */
        void onAdFinish(List<AdBean> data);
    }

    /**
     * The URL is built once, when the class is initialised, from BASE_URL, the common parameters
     * for act and fixed query items.
     */
    private static String url = SystemConst.BASE_URL+"/softs.ashx?"
        +JSONUtil.getCommonUrlParam(act) + "&iv=8&places=11&adlt=1";
    /**
     * 请求公告json数据
     */
    public static void requestAD(final OnAdFinishListener onAdFinishListener) {
        requestAD(url, onAdFinishListener);
    }
    /**
     * 请求公告json数据
     */
    public static void requestAD(final String url, final OnAdFinishListener onAdFinishListener) {
        
        FetchDataHelper.request(url, new FetchBeanHandler<List<AdBean>>(){

            @Override
            protected List<AdBean> parseData(JSONObject jsonObject)throws JSONException {
                // parseJSON catches its own errors. A bad item part-way still yields a partly
                // filled list, which is cached and returned like a full one.
                List<AdBean> data = Advertisement.parseJSON(jsonObject);        
                    if (data != null) {
                        try {
                            // A failed cache write is only printed; the parsed data is still
                            // returned.
                            JSONUtil.jsonObjectToFile(
                                    jsonObject.toString(),
                                JSONUtil.getCacheHttpPath(url),
                                    null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                return data;
            }

            @Override
            protected void onSuccess(List<AdBean> data) {
                if (onAdFinishListener != null){
                    onAdFinishListener.onAdFinish(data);
                }
            }
            

            @Override
            protected void onFailed(int errorCode, Throwable e) {
                // The error code and throwable are dropped; the listener sees only null.
                if (onAdFinishListener != null){
                    onAdFinishListener.onAdFinish(null);
                }
            }

            
        });
    }

    /**
     * 解析公告接口的数据对象
     */
    public static List<AdBean> parseJSON(JSONObject jsonObject) {
        // A missing "Result" leaves result null, because the list is created only after "Value" is
        // found. If the third item lacks "Desc", the two earlier items are returned.
        if (jsonObject == null){
            return null;
        }
        List<AdBean> result = null;
        try {
            JSONObject Result = (JSONObject) jsonObject.getJSONArray("Result").get(0);
            JSONArray appArray = Result.getJSONArray("Value");
            result = new ArrayList<AdBean>();
            for (int i = 0; i < appArray.length(); i++) {
                JSONObject object = appArray.getJSONObject(i);
                AdBean app = new AdBean();
                app.logoUrl = object.getString("LogoUrl");
                app.desc = object.getString("Desc");
                app.targetUrl = object.getString("TargetUrl");
                result.add(app);
            }
        } catch (Exception e) {
            LogUtil.w(tag, "json解析失败：" + e.getMessage());
        }

        return result;
    }
    
    /**
     * This works the same as the two-argument overload but parses with parse. The request itself
     * goes through the same FetchDataHelper.request call.
     */
    public static void requestAD(final String url,final boolean isPost, final OnAdFinishListener onAdFinishListener) {
        
        FetchDataHelper.request(url, new FetchBeanHandler<List<AdBean>>(){

            @Override
            protected List<AdBean> parseData(JSONObject jsonObject)throws JSONException {
                List<AdBean> data = Advertisement.parse(jsonObject);        
                    if (data != null) {
                        try {
                            JSONUtil.jsonObjectToFile(
                                    jsonObject.toString(),
                                JSONUtil.getCacheHttpPath(url),
                                    null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                return data;
            }

            @Override
            protected void onSuccess(List<AdBean> data) {
                if (onAdFinishListener != null){
                    onAdFinishListener.onAdFinish(data);
                }
            }
            

            @Override
            protected void onFailed(int errorCode, Throwable e) {
                if (onAdFinishListener != null){
                    onAdFinishListener.onAdFinish(null);
                }
            }

            
        });
    }

    /**
     * 解析公告接口的数据对象
     */
    public static List<AdBean> parse(JSONObject jsonObject) {
        if (jsonObject == null){
            return null;
        }
        // optInt turns a missing "Code" into 0, so such a response is treated as success. Any
        // non-zero code returns null.
        int code = jsonObject.optInt("Code");
        List<AdBean> result = null;
        if(code==0){
            try {
                
                // The list exists before "Result" is read, so a missing "Result" returns an empty
                // list rather than null.
                result = new ArrayList<AdBean>();
                JSONArray appArray = jsonObject.getJSONArray("Result");
                for (int i = 0; i < appArray.length(); i++) {
                    JSONObject object = appArray.getJSONObject(i);
                    AdBean app = new AdBean();
                    // optString gives an empty string for a missing key, so incomplete items are
                    // still added instead of aborting the parse.
                    app.logoUrl = object.optString("icon");
                    app.desc = object.optString("title");
                    app.targetUrl = object.optString("detailUrl");
                    app.sourceId = object.optString("id");
                    app.mediaId = object.optString("mediaId");
                    result.add(app);
                }
            } catch (Exception e) {
                LogUtil.w(tag, "json解析失败：" + e.getMessage());
            }
        }

        return result;
    }
}
