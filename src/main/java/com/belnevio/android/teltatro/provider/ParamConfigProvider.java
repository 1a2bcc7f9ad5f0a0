/*
 * Reads and writes the param_config table (integer param, string value) in the shared pandaspaceDB
 * database. insert upserts each map entry: it queries for the param and then updates the row or
 * inserts a new one. listAll reads every row back into a map. Errors are printed and swallowed.
 */
package com.belnevio.android.teltatro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 配置表操作实现
 */
public class ParamConfigProvider {

    /**
     * key:参数ID value:参数值
     */
    public static void insert(Context context, HashMap<Integer, String> valueMap) {
        // A null map does nothing; an empty map opens the database but writes nothing.
        if (valueMap == null) {
            return;
        }

        Cursor cursor = null;
        try {
            PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(context);
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            Set<Entry<Integer, String>> set = valueMap.entrySet();
            Iterator<Entry<Integer, String>> it = set.iterator();
            while (it.hasNext()) {
                Entry<Integer, String> entry = it.next();
                int param = entry.getKey();
                String value = entry.getValue();
                // No transaction surrounds the loop, so each update or insert commits on its own.
                // An exception ends the loop, keeping the entries already written and skipping the
                // rest.
                cursor =
                    db.query("param_config", new String[] {
                        "param"
                    }, "param = ?", new String[] {
                        param + ""
                    }, null, null, null);
                // For example, entry 3→"a" with an existing row param=3 becomes an update of its
                // value; with no such row, a new row (3, "a") is inserted.
                if (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("value", value);
                    // Every row whose param matches is updated, because the table has no key to
                    // keep params unique.
                    db.update("param_config", values, "param = ?", new String[] {
                        param + ""
                    });
                } else {
                    ContentValues values = new ContentValues();
                    values.put("param", param);
                    values.put("value", value);
                    db.insert("param_config", "", values);
                }
                // Closing and nulling the cursor inside the loop keeps the finally block from
                // closing it a second time.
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
     * key:参数ID value:参数值
     * @return 全部参数配置
     */
    public static HashMap<Integer, String> listAll(Context context) {
        // Returns an empty map if the database cannot be opened or queried.
        HashMap<Integer, String> valueMap = new HashMap<Integer, String>();

        Cursor cursor = null;

        try {
            PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(context);
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            cursor = db.query("param_config", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Column 0 is param and column 1 is value, following the table's CREATE order. If
                // a param appears twice, the later row in the cursor overwrites the earlier one.
                valueMap.put(cursor.getInt(0), cursor.getString(1));
            }
            if (null != cursor) {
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

        return valueMap;
    }
}
