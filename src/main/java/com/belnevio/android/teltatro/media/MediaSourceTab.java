/*
 * Holds one media source tab and keeps the list of tabs in the local table tb_media_source_tab.
 * Tabs arrive as a JSON array through parse, and every parsed tab is marked subscribed.
 * filterLocalExist copies the unsubscribed flag over from rows already stored and clears the
 * table, and insertLocalSource adds rows. getLocalSource and getLocalSourceId read the stored
 * rows, updateLocalSource rewrites only the subscription flag, and getTabUrl builds the address
 * the tab list is fetched from. Every database method gets its SQLiteDatabase from the
 * PandaSpaceDatabaseHelper singleton for the given context.
 */
package com.belnevio.android.teltatro.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.provider.PandaSpaceDatabaseHelper;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 媒体tab列表 */
public class MediaSourceTab {

    /** sourceId */
    public String sourceId = "";
    /** 媒体标题 */
    public String title;
    /** 媒体图标 */
    public String icon;
    /** 是否订阅 */
    public boolean isOrder = true;
    
    /** 直接访问入口 */
    public String url;
    
    /**
     * 解析媒体分类列表
     * @param jsonArray jsonarray
     * @return List(MediaTab)
     */
    public static List<MediaSourceTab> parse(JSONArray jsonArray) {
        // A null array gives null, while an empty array gives an empty list, so callers have to
        // handle both.
        if (jsonArray == null) {
            return null;
        }
        List<MediaSourceTab> tabs = new ArrayList<MediaSourceTab>();
        // One try covers the whole loop, so if an element is not an object, the exception is
        // logged and the tabs parsed before it are still returned.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                MediaSourceTab tab = new MediaSourceTab();
                // optString yields an empty string for a missing key, so trim never sees null, and
                // sourceId is "" rather than null when "id" is absent.
                tab.sourceId = jsonObj.optString("id").trim();
                tab.title = jsonObj.optString("name").trim();
                tab.icon = jsonObj.optString("icon").trim();
                tab.url = jsonObj.optString("url").trim();
                // Freshly fetched tabs always start subscribed; a stored unsubscribed flag is only
                // applied later, in filterLocalExist.
                tab.isOrder = true;
                tabs.add(tab);
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return tabs;
    }
    
    
    /** 
     * 得到媒体源列表
     * @param context 上下文对象
     * @return 返回媒体源列表
     */
    public static List<MediaSourceTab> getLocalSource(Context context) {
        PandaSpaceDatabaseHelper db = PandaSpaceDatabaseHelper.getInstance(context);
        SQLiteDatabase database = db.getDB();
        List<MediaSourceTab> mediaSources = new ArrayList<MediaSourceTab>();
        // Ordering by hasOrder descending puts subscribed rows (1) before unsubscribed ones (0);
        // within each group the order is whatever SQLite returns.
        Cursor cursor = database.rawQuery(
                "SELECT * FROM tb_media_source_tab ORDER BY hasOrder desc", null);
        // moveToFirst is false on an empty table, so the method then returns an empty list, never
        // null.
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                MediaSourceTab mediaSource = new MediaSourceTab();
                mediaSource.icon = cursor.getString(cursor
                        .getColumnIndex("iconUrl"));
                mediaSource.title = cursor.getString(cursor
                        .getColumnIndex("sourceName"));
                mediaSource.url = cursor.getString(cursor
                        .getColumnIndex("drectUrl"));
                mediaSource.sourceId = cursor.getString(cursor
                        .getColumnIndex("sourceId"));
                // hasOrder 为 "0" 表示未订阅
                mediaSource.isOrder = !cursor.getString(
                        cursor.getColumnIndex("hasOrder")).equals("0");
                mediaSources.add(mediaSource);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return mediaSources;
    }

    /** 
     * 得到指定订阅状态的媒体源ID
     * @param context 上下文对象
     * @param isOrdered 是否订阅
     * @return 以逗号分隔的媒体源ID，没有时返回空串
     */
    public static String getLocalSourceId(Context context, boolean isOrdered) {
        PandaSpaceDatabaseHelper db = PandaSpaceDatabaseHelper.getInstance(context);
        SQLiteDatabase database = db.getDB();
        String temp = "";
        // isOrdered becomes the literal 1 or 0 in the WHERE clause, matching how insertLocalSource
        // stores the boolean.
        Cursor cursor = database.rawQuery(
                "SELECT sourceId FROM tb_media_source_tab WHERE hasOrder="
                        + (isOrdered ? 1 : 0), null);
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                builder.append(cursor.getString(cursor
                        .getColumnIndex("sourceId"))
                        + ",");
                cursor.moveToNext();
            }
            // Each id is followed by a comma, so the last character is cut: rows "a" and "b" build
            // "a,b," and return "a,b". With no rows the builder is never made and "" is returned.
            temp = builder.substring(0, builder.length() - 1);
        }
        cursor.close();
        return temp;
    }
    
    /** 
     * 插入新的媒体源列表
     * 
     * @param sources 媒体源列表
     * @param context 上下文对象
     * @return true 插入成功
     */
    public static boolean insertLocalSource(List<MediaSourceTab> sources,
            Context context) {
        // Null or empty input returns false without touching the database.
        if (sources == null || sources.size() == 0) {
            return false;
        }
        PandaSpaceDatabaseHelper db = PandaSpaceDatabaseHelper.getInstance(context);
        SQLiteDatabase database = db.getDB();
        try {
            // One ContentValues is reused, but every pass puts all five keys again, so no value
            // carries over from the previous source into the next row.
            ContentValues values = new ContentValues();
            for (int i = 0; i < sources.size(); i++) {
                MediaSourceTab mediaSource = sources.get(i);
                values.put("sourceId", mediaSource.sourceId);
                values.put("sourceName", mediaSource.title);
                values.put("iconUrl", mediaSource.icon);
                values.put("drectUrl", mediaSource.url);
                // A Boolean in ContentValues is stored by SQLite as 1 or 0, which is what the
                // hasOrder queries in this class compare against.
                values.put("hasOrder", mediaSource.isOrder);
                // insert reports a failed row by returning -1 rather than throwing, and that value
                // is not checked, so true means only that no exception was raised.
                database.insert("tb_media_source_tab", null, values);
            }
        } catch (Exception e) {
            // Rows inserted before the exception stay in the table, since no transaction wraps the
            // loop.
            return false;
        }
        return true;
    }
    
    /**
     * 过滤本地已经存在的媒体源
     * 
     * @param sources 媒体源列表
     * @param context 上下文对象
     * @return List(MediaSource)
     */
    public static List<MediaSourceTab> filterLocalExist(
            List<MediaSourceTab> sources, Context context) {
        // Null or empty input returns null, not an empty list.
        if (sources == null || sources.size() == 0) {
            return null;
        }
        List<MediaSourceTab> localSources = getLocalSource(context);
        // With nothing stored locally, the input list is returned as is and the table is left
        // untouched.
        if (localSources == null || localSources.size() == 0) {
            return sources;
        } else {
            // Otherwise all stored rows are deleted before merging; the merge works from the copy
            // already read into localSources.
            deleteAllSource(context);
        }
        List<MediaSourceTab> mediaSources = new ArrayList<MediaSourceTab>();
        // The new list holds the same objects as sources, so the isOrder changes below are also
        // seen through the caller's list.
        mediaSources.addAll(sources);

        MediaSourceTab mediaSource = null;
        MediaSourceTab localSource = null;
        for (int i = 0; i < sources.size(); i++) {
            mediaSource = sources.get(i);
            for (int j = 0; j < localSources.size(); j++) {
                localSource = localSources.get(j);
                // Only a stored source that is unsubscribed changes anything: a matching id copies
                // false onto the fetched tab. Example: fetched ids A and B, with A stored
                // unsubscribed and B stored subscribed, give A false and B true. Stored sources
                // that were not fetched are dropped.
                if (mediaSource.sourceId.equals(localSource.sourceId)
                        && !localSource.isOrder) {
                    mediaSources.get(i).isOrder = localSource.isOrder;
                    break;
                }
            }
        }
        return mediaSources;
    }
    
    /** 
     * 删除所有媒体源
     * @param context 上下文对象
     * @return true 删除成功
     */
    public static boolean deleteAllSource(Context context) {
        PandaSpaceDatabaseHelper db = PandaSpaceDatabaseHelper.getInstance(context);
        SQLiteDatabase database = db.getDB();
        // Clears every row; the method returns true without checking any result.
        database.execSQL("DELETE FROM tb_media_source_tab");
        return true;
    }
    
    /** 
     * 更新媒体源的订阅状态
     * 
     * @param mediaSources 媒体源列表
     * @param context 上下文对象
     * @return true 更新成功
     */
    public static boolean updateLocalSource(Context context,
            List<MediaSourceTab> mediaSources) {
        if (mediaSources == null || mediaSources.size() == 0) {
            return false;
        }
        PandaSpaceDatabaseHelper db = PandaSpaceDatabaseHelper.getInstance(context);
        SQLiteDatabase database = db.getDB();
        try {
            for (int i = 0; i < mediaSources.size(); i++) {
                MediaSourceTab mediaSource = mediaSources.get(i);
                // The flag is written as the literal 1 or 0 while the id is bound as an argument;
                // a sourceId with no stored row updates nothing and raises no error.
                database.execSQL("UPDATE tb_media_source_tab SET hasOrder="
                        + (mediaSource.isOrder ? 1 : 0)
                        + " where sourceId=?", new Object[] { mediaSource.sourceId });
            }
        } catch (Exception e) {
            // Updates made before the exception are kept, as no transaction wraps the loop.
            return false;
        }
        return true;
    }
    
    /** 取Tab列表 URL */
    public static String getTabUrl() {
        // Starts from SystemConst.BASE_URL, appends the page path and adds act=2101 as a query
        // value; the result is whatever UrlParse.toString renders.
        UrlParse up = new UrlParse(SystemConst.BASE_URL);
        up.appendRegion("soft/phone/medialist.aspx");
        // /medialist.aspx?act=2101
        up.putValue("act", 2101);
        
        return up.toString();
    }
}
