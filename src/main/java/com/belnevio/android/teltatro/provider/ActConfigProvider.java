package com.belnevio.android.teltatro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map.Entry;

/**
 * act替换地址表(act_config)操作实现
 */
public class ActConfigProvider {

    /**
     * key:act value:替换的url。已有的act更新，没有的插入
     */
    public static void insert(Context context, HashMap<Integer, String> actMap) {
        if (actMap == null) {
            return;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(context).getWritableDatabase();
            for (Entry<Integer, String> entry : actMap.entrySet()) {
                String act = String.valueOf(entry.getKey());
                cursor = db.query("act_config", new String[] {
                    "act"
                }, "act = ?", new String[] {
                    act
                }, null, null, null);
                ContentValues values = new ContentValues();
                values.put("url", entry.getValue());
                if (cursor.moveToNext()) {
                    db.update("act_config", values, "act = ?", new String[] {
                        act
                    });
                } else {
                    values.put("act", entry.getKey());
                    db.insert("act_config", null, values);
                }
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * key:act value:替换的url
     * @return 全部act配置，不为null
     */
    public static HashMap<Integer, String> listAll(Context context) {
        HashMap<Integer, String> actMap = new HashMap<Integer, String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("act_config", new String[] {
                    "act", "url"
            }, null, null, null, null, null);
            while (cursor.moveToNext()) {
                actMap.put(cursor.getInt(0), cursor.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return actMap;
    }
}
