package com.belnevio.android.teltatro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 赞/踩数据表(like_table)操作实现
 */
public class LikeProvider {

    /**
     * 一条赞/踩记录
     */
    public static class LikeInfo {

        /** 应用详情 */
        public static final int TYPE_DETAIL = 1;

        /** 专题 */
        public static final int TYPE_TOPIC = 2;

        /** 未赞也未踩 */
        public static final int STATUS_NONE = 0;

        /** 赞 */
        public static final int STATUS_LIKE = 1;

        /** 踩 */
        public static final int STATUS_UNLIKE = 2;

        public int id;

        public int type;

        public int status;
    }

    /**
     * 插入或更新一条记录。type与id相同的记录只保留一条
     */
    public static void insertOrUpdate(Context context, LikeInfo info) {
        try {
            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(context).getWritableDatabase();
            db.insertWithOnConflict("like_table", null, toValues(info),
                SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量插入，在一个事务中完成
     */
    public static void batchInsert(Context context, List<LikeInfo> list) {
        if (list == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = PandaSpaceDatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            for (LikeInfo info : list) {
                db.insertWithOnConflict("like_table", null, toValues(info),
                    SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 清空全部记录
     */
    public static void clear(Context context) {
        try {
            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(context).getWritableDatabase();
            db.delete("like_table", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 全部记录，出错时返回已读到的部分，不为null
     */
    public static List<LikeInfo> getLikes(Context context) {
        List<LikeInfo> list = new ArrayList<LikeInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("like_table", new String[] {
                    "id", "type", "status"
            }, null, null, null, null, null);
            while (cursor.moveToNext()) {
                LikeInfo info = new LikeInfo();
                info.id = cursor.getInt(0);
                info.type = cursor.getInt(1);
                info.status = cursor.getInt(2);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * _ID由type和id组成，例如专题5为"2_5"
     */
    private static ContentValues toValues(LikeInfo info) {
        ContentValues values = new ContentValues();
        values.put("_ID", info.type + "_" + info.id);
        values.put("id", info.id);
        values.put("type", info.type);
        values.put("status", info.status);
        return values;
    }
}
