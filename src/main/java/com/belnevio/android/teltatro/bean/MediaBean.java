/*
 * Parses a JSON array of ad entries into a list of MediaBeanItem, each holding a link and an image
 * address.
 */
package com.belnevio.android.teltatro.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告实体类
 * 
 */
public class MediaBean {

    public List<MediaBeanItem> mediaItem;

    /** 构造函数 */
    public MediaBean() {
        mediaItem = new ArrayList<MediaBeanItem>();
    }

    /**
     * 从json初始化数据
     */
    public void initDataFormJSONObject(JSONArray jsonArray) throws JSONException {
        // 重置后重新添加数据
        mediaItem.clear();
        // A null array leaves the list empty. getJSONObject throws if an element is not an object,
        // and the items parsed before it stay in the list.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json != null) {
                    // MediaBeanItem is an inner class, so each item is bound to this MediaBean
                    // instance.
                    MediaBeanItem infoItem = new MediaBeanItem();
                    infoItem.initDataFormJSONObject(json);
                    mediaItem.add(infoItem);
                }
            }
        }
    }

    /**
     * 广告子节点
     * 
     */
    public class MediaBeanItem {

        /** 链接地址 */
        public String url;

        /** 广告图片地址 */
        public String icon;

        /**
         * 从json初始化数据
         */
        public void initDataFormJSONObject(JSONObject json) {
            // Missing keys give empty strings.
            icon = json.optString("icon");
            url = json.optString("url");
        }

    }
}
