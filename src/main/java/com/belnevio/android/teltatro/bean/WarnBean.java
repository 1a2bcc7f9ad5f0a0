package com.belnevio.android.teltatro.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全信息（扫描结果、广告、隐私、收费等警告）
 * 
 */
public class WarnBean {

    /** 警告类别，键为类别名，如 scanProvider、ad、privacy、pay */
    public Map<String, WarnCategory> warnCategorys = new HashMap<String, WarnCategory>();

    /**
     * 从json初始化数据。Every key whose value is an object becomes a category under that key, so
     * other members such as "Code" are skipped.
     */
    public void initDataFormJSONObject(JSONObject json) throws JSONException {
        warnCategorys.clear();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject cateJson = json.optJSONObject(key);
            if (cateJson != null) {
                WarnCategory cate = new WarnCategory();
                cate.initDataFormJSONObject(cateJson);
                warnCategorys.put(key, cate);
            }
        }
    }

    /**
     * 警告类别
     * 
     */
    public static class WarnCategory {

        /** 状态：0无，1安全，2有风险，3可能有风险，4可信 */
        public int state;

        /** 类别标题 */
        public String title;

        /** 类别下的警告项 */
        public List<WarnItem> warnItems = new ArrayList<WarnItem>();

        /**
         * 从json初始化数据，警告项取自 "items"
         */
        public void initDataFormJSONObject(JSONObject json) throws JSONException {
            state = json.optInt("state");
            title = json.optString("title");
            warnItems.clear();
            JSONArray items = json.optJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    WarnItem item = new WarnItem();
                    item.initDataFormJSONObject(items.getJSONObject(i));
                    warnItems.add(item);
                }
            }
        }
    }

    /**
     * 警告项
     * 
     */
    public static class WarnItem {

        /** 状态：0无，1安全，其他为未知或风险 */
        public int state;

        /** 标题 */
        public String title;

        /** 图标地址 */
        public String icon;

        /** 说明内容 */
        public String context;

        /**
         * 从json初始化数据
         */
        public void initDataFormJSONObject(JSONObject json) {
            state = json.optInt("state");
            title = json.optString("title");
            icon = json.optString("icon");
            context = json.optString("context");
        }
    }
}
