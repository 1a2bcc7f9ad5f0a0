/*
 * Keeps two in-memory maps keyed by integer id: one holds replacement URLs for act values, the
 * other holds client parameter strings. readLocal fills both from the local providers, and
 * requestSync refills them from the remote config. requestSync loads the config JSON, and only
 * when "Code" is 0 does it pass "Result" to getData, which builds new maps and then swaps them in.
 * storeData then writes the new maps back through the providers. getUrl, getParamValue and
 * getActsMap read whichever maps are current, so before readLocal or a successful sync they find
 * nothing.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;

import com.belnevio.android.teltatro.bean.TabBean;
import com.belnevio.android.teltatro.provider.ActConfigProvider;
import com.belnevio.android.teltatro.provider.ParamConfigProvider;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActAndParamConfigBusiness {
    
    /**
     * The field is replaced as a whole by readLocal and getData rather than edited, so a reader
     * holding the old map keeps a consistent snapshot.
     */
    private static HashMap<Integer, String> mActsMap = new HashMap<Integer, String>();
    private static HashMap<Integer, String> mParamsMap = new HashMap<Integer, String>();
    /**
     * The result is delivered through the parser rather than returned. The URL must already carry
     * a non-empty "act" parameter, or a RuntimeException is thrown. With no mapping for
     * originalAct, the parser is left unchanged.
     */
    public static void getUrl(int originalAct, UrlParse parser) {
        String actValue = parser.getValue("act");
        if (actValue == null || "".equals(actValue)){
            throw new RuntimeException("act 不存在，不允许替换");
        }
        String newUrl = mActsMap.get(originalAct);
        if (newUrl != null){
            parser.replaceUrl(newUrl);
        }
    }
    
    public static String getParamValue(int paramId, String defaultValue) {
        // The default is used only when the key is absent or mapped to null. A stored empty string
        // is returned as is, so a key 5 stored as "" gives "" even with a default of "x".
        String result = mParamsMap.get(paramId);
        if (result == null){
            result = defaultValue;
        }
        return result;
    }
    public static String getParamValue(int paramId) {
        return mParamsMap.get(paramId);
    }
    /**
     * 从本地同步或者系统初始状态
     */
    public static void readLocal(Context context){
        mActsMap = ActConfigProvider.listAll(context);
        mParamsMap = ParamConfigProvider.listAll(context);
    }
    /**
     * Entries go into local maps first, so a JSONException part-way leaves the current maps
     * untouched. "acts" is required because getJSONArray throws if it is missing. If
     * "clientConfig" is absent, the params map becomes empty. With duplicate keys, the later entry
     * wins.
     */
    private static void getData(JSONObject object)throws JSONException{
        HashMap<Integer, String> newActsMap = new HashMap<Integer, String>();
        HashMap<Integer, String> newParamsMap = new HashMap<Integer, String>();
        ArrayList<TabBean> tabList = new ArrayList<TabBean>();
        JSONArray actsArray = object.getJSONArray("acts");
        if ( actsArray != null){
            for ( int i = 0; i < actsArray.length(); i++){
                JSONObject actObject = actsArray.getJSONObject(i);
                Integer act = actObject.getInt("key");
                String value = actObject.getString("value");
                newActsMap.put(act, value);
            }
        }
        if (object.has("clientConfig")) {
            actsArray = object.getJSONArray("clientConfig");
            if ( actsArray != null){
                for ( int i = 0; i < actsArray.length(); i++){
                    JSONObject actObject = actsArray.getJSONObject(i);
                    Integer key = actObject.getInt("key");
                    String value = actObject.getString("value");
                    newParamsMap.put(key, value);
                }
            }
        }
        if (object.has("homeConfig")) {
            actsArray = object.getJSONArray("homeConfig");
            if (actsArray != null) {
                // Each entry must have sact, icon and title; if any is missing, the throw aborts
                // the whole update.
                for (int i = 0; i < actsArray.length(); i++) {
                    JSONObject actObject = actsArray.getJSONObject(i);
                    Integer sact = actObject.getInt("sact");
                    String icon = actObject.getString("icon");
                    String title = actObject.getString("title");
                    TabBean tabBean = new TabBean();
                    tabBean.sact = sact;
                    tabBean.icon = icon;
                    tabBean.title = title;
                    tabList.add(tabBean);
                }
            }
        }
        // The swap happens only after every array has parsed.
        mActsMap = newActsMap;
        mParamsMap = newParamsMap;
    }
    /**
     * This is called only after getData succeeds, so it persists the freshly swapped maps.
     */
    private static void storeData(Context context){
        ActConfigProvider.insert(context, mActsMap);
        ParamConfigProvider.insert(context, mParamsMap);
    }
    public static void requestSync(Context context){
        try{
            String url = UrlManager.getConfigUrl(context);
            // loadJSON returns the object directly, so this method blocks the calling thread until
            // loading finishes.
            JSONObject jsonObject = JSONUtil.loadJSON(url);
            if ( jsonObject != null){
                // A missing "Code" makes getInt throw, which the catch below absorbs.
                int mErrorCode = jsonObject.getInt("Code");
                if ( mErrorCode == 0){
                    LogUtil.d("Set","data" + jsonObject.toString());
                    JSONObject result = jsonObject.getJSONObject("Result");
                    getData(result);
                    storeData(context);
                }
            }
        }catch (Exception e) {
            // Every failure ends here, so the caller gets no signal, and the old maps stay unless
            // the failure happened in storeData.
            e.printStackTrace();
        }
    }

    /**
     * The live map is returned, not a copy. A later sync assigns a new map to the field, so a
     * reference taken earlier keeps the old contents.
     */
    public static HashMap<Integer, String> getActsMap() {
        return mActsMap;
    }
    
}
