/*
 * Fetches topic data off the main thread and turns the JSON into SortList and MediaBean holders.
 * requestGroup loads a URL in an AsyncTask, parses it with parseGroupJSON, and hands the result
 * and a last-page flag to the listener on the main thread. The flag passes through the static
 * atLastPage field, which is reset and read under a lock on the class so concurrent requests do
 * not mix up their values. parseTagJSON and parseMediaJSON are standalone parsers for a tag header
 * and a media entry.
 */
package com.belnevio.android.teltatro.topic;

import android.os.AsyncTask;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.SortBean;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicDataHelper {
    /**
     * Set by parseGroupJSON and reset and read by requestGroup; it is only touched while the
     * TopicDataHelper class lock is held.
     */
    private static boolean atLastPage = false;
	/*    该类是处理话题的网络请求和JSON解析部分    */

    public interface OnAppFinishListener<Key> {
        public void onAppListFinish(Key key, boolean lastPage);
    }

    /**
     * mItem maps each group name to its apps in server order, and appList holds the same beans
     * flattened in that order.
     */
    public class SortList {
        public MediaBean mediaBean;
        public SortBean sortBean;
        public List<AppBean> appList;
        public long total;
        Map<String, List<AppBean>> mItem;
    }

    public class MediaBean {
        private String url;
        private String icon;
        private String size;
        private String name;
        private String desc;
        private String duration;

        public void setIcon(final String icon) {
            this.icon = icon;
        }

        public void setUrl(final String url) {
            this.url = url;
        }

        public void setSize(final String size) {
            this.size = size;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void setDesc(final String desc) {
            this.desc = desc;
        }

        /**
         * Under one minute the value is plain seconds with a trailing quote; otherwise it is
         * minutes:seconds with the seconds padded to two digits. For example, 45 gives 45" and 125
         * gives 2:05 (minis 2, remainder 5 padded to 05).
         */
        public void setDuration(final int duration) {
            int minis = duration / 60;
            if (minis == 0) {
                this.duration = new StringBuilder().append(duration).append("\"").toString();
            } else {
                this.duration = new StringBuilder().append(minis).append(":").append(duration % 60 < 10 ? "0" : "").append(duration % 60).toString();
            }
        }

        public String getIcon() {
            return icon;
        }

        public String getDuration() {
            return duration;
        }

    }

    /**
     * Returns null only for a null input. Otherwise total defaults to 0 when absent, and sortBean
     * stays null unless a "tag" object with a "name" key is present. SortList is an inner class,
     * so an outer instance is created just to construct it.
     */
    public static SortList parseTagJSON(JSONObject jsonObject) {
        TopicDataHelper outerclass = new TopicDataHelper();
        SortList sortList = outerclass.new SortList();
        if (jsonObject == null) {
            return null;
        }
        try {
            sortList.total = jsonObject.optLong("total");
            JSONObject objTag = jsonObject.optJSONObject("tag");
            if (objTag != null && objTag.has("name")) {
                SortBean sortBean = new SortBean();
                sortBean.setName(objTag.optString("name"));
                sortBean.setIcon(objTag.optString("icon"));
                sortBean.setSummary(objTag.optString("summary"));
                sortBean.setDigg(objTag.optInt("digg"));
                sortBean.setBury(objTag.optInt("bury"));
                sortList.sortBean = sortBean;
            }
        } catch (Exception e) {
            LogUtil.w("json解析失败：" + e.getMessage());
        }
        return sortList;
    }

    public static void requestGroup(final String url, final OnAppFinishListener<TopicDataHelper.SortList> listener) {
        new AsyncTask<String, Integer, SortList>() {
            // Per-task copy of atLastPage, taken inside the lock on the background thread and read
            // later in onPostExecute.
            private boolean lastPage = false;

            @Override
            protected SortList doInBackground(String... params) {
                JSONObject jsonObject = JSONUtil.loadJSON(url);
                // Reset, parse and copy happen under one lock, so another request cannot overwrite
                // atLastPage between parseGroupJSON setting it and this task reading it.
                synchronized (TopicDataHelper.class) {
                    atLastPage = false;
                    if (jsonObject != null) {
                        SortList list = parseGroupJSON(jsonObject);
                        lastPage = atLastPage;
                        return list;
                    }
                }
                // A failed load yields null, which the listener receives with lastPage false.
                return null;
            }

            @Override
            protected void onPostExecute(SortList result) {
                if (listener != null) {
                    listener.onAppListFinish(result, lastPage);
                }
            }
        }.execute();
    }

    /**
     * getJSONObject("Result"), getJSONArray("group") and getString("cat") throw when their keys
     * are missing. The catch then logs the error and returns the partly filled list, whose mItem
     * and appList stay null if the failure came before they were created.
     */
    private static SortList parseGroupJSON(JSONObject jsonObject) {
        TopicDataHelper outerclass = new TopicDataHelper();
        SortList sortGroupList = outerclass.new SortList();
        if (jsonObject == null) {
            return null;
        }
        try {
            JSONObject json = jsonObject.getJSONObject("Result");
            // Set as soon as "Result" exists, so a later failure while reading "group" still
            // reports the last page.
            atLastPage = true;
            sortGroupList.total = json.optLong("total");
            JSONObject objTag = json.optJSONObject("tag");
            if (objTag != null) {
                SortBean sortBean = new SortBean();
                sortBean.setName(objTag.optString("name"));
                sortBean.setIcon(objTag.optString("icon"));
                sortBean.setSummary(objTag.optString("summary"));
                sortBean.setDigg(objTag.optInt("digg"));
                sortBean.setBury(objTag.optInt("bury"));
                sortBean.setTotal(sortGroupList.total);
                sortGroupList.sortBean = sortBean;
            }
            JSONArray jsonArr = json.getJSONArray("group");
            AppBean bean;
            JSONObject jsonGroup;
            String cat;
            JSONArray jsonItems;
            List<AppBean> listItem;
            // The LinkedHashMap keeps groups in array order. A repeated "cat" replaces that key's
            // list but keeps its first position, while appList still contains the beans of both
            // groups.
            sortGroupList.mItem = new LinkedHashMap<String, List<AppBean>>();
            sortGroupList.appList = new ArrayList<AppBean>();
            for (int i = 0; i < jsonArr.length(); i++) {
                jsonGroup = jsonArr.getJSONObject(i);
                cat = jsonGroup.getString("cat");
                listItem = new ArrayList<AppBean>();
                jsonItems = jsonGroup.getJSONArray("items");
                for (int j = 0; j < jsonItems.length(); j++) {
                    bean = new AppBean();
                    bean.initDataFromJson(jsonItems.getJSONObject(j));
                    listItem.add(bean);
                    sortGroupList.appList.add(bean);
                }
                sortGroupList.mItem.put(cat, listItem);
            }
        } catch (Exception e) {
            LogUtil.w("json解析失败：" + e.getMessage());
        }
        return sortGroupList;
    }

    /**
     * Returns null for a null input, or when "media" is absent or lacks "url". "timelong" is
     * formatted by setDuration, and a missing value gives 0 and the text 0".
     */
    public static MediaBean parseMediaJSON(JSONObject jsonObject) {
        TopicDataHelper outerclass = new TopicDataHelper();
        MediaBean mediaBean = outerclass.new MediaBean();
        if (jsonObject == null) {
            return null;
        }
        try {
            JSONObject objMedia = jsonObject.optJSONObject("media");
            if (objMedia != null && objMedia.has("url")) {
                mediaBean.setIcon(objMedia.optString("icon"));
                mediaBean.setUrl(objMedia.optString("url"));
                mediaBean.setSize(objMedia.optString("size"));
                mediaBean.setName(objMedia.optString("name"));
                mediaBean.setDesc(objMedia.optString("desc"));
                mediaBean.setDuration(objMedia.optInt("timelong"));
            } else {
                return null;
            }
        } catch (Exception e) {
            LogUtil.w("json解析失败：" + e.getMessage());
        }
        return mediaBean;
    }

}
