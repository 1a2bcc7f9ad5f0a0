package com.belnevio.android.teltatro.log;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnevio.android.teltatro.provider.PandaSpaceDatabaseHelper;

/**
 * 应用日志表(log_app_table)操作实现。optTime保存操作时间的毫秒数
 */
public class LogAppProvider {

    /**
     * @return 该应用最近一条日志的时间(毫秒)，表里没有该应用记录时为0
     */
    public static long readLog(Context context, String packageName) {
        long time = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.rawQuery(
                "SELECT MAX(CAST(optTime AS INTEGER)) FROM log_app_table WHERE pname = ?",
                new String[] {
                    packageName
                });
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                time = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return time;
    }
}
