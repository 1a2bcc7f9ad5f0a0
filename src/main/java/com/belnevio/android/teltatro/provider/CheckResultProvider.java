package com.belnevio.android.teltatro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnevio.android.teltatro.bean.CheckResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿冒应用检测结果表(check_result_table)操作实现。state: 0 正常, 1 仿冒未处理, 2 已卸载
 */
public class CheckResultProvider {

    /**
     * 按包名更新检测结果，表中没有该包名时插入
     */
    public static void UpdateDataByPackageName(Context context, List<CheckResultBean> list) {
        if (list == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = PandaSpaceDatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            for (CheckResultBean bean : list) {
                if (bean == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("packageName", bean.packageName);
                values.put("appName", bean.appName);
                values.put("sign", bean.signare);
                values.put("time", bean.checkTime);
                values.put("downLoadUrl", bean.downloadUrl);
                values.put("iconUrl", bean.icoUrl);
                values.put("state", bean.status);
                values.put("feedbackState", bean.resultStatus);
                values.put("resourceID", String.valueOf(bean.resId));
                int count = db.update("check_result_table", values, "packageName = ?",
                    new String[] {
                        bean.packageName
                    });
                if (count == 0) {
                    db.insert("check_result_table", null, values);
                }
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
     * @return 未处理的仿冒应用(state为1)，不为null
     */
    public static List<CheckResultBean> getManageList(Context context) {
        List<CheckResultBean> list = new ArrayList<CheckResultBean>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("check_result_table", new String[] {
                    "packageName", "appName", "sign", "time", "downLoadUrl", "iconUrl", "state",
                    "feedbackState", "resourceID"
            }, "state = ?", new String[] {
                "1"
            }, null, null, null);
            while (cursor.moveToNext()) {
                CheckResultBean bean = new CheckResultBean();
                bean.packageName = cursor.getString(0);
                bean.appName = cursor.getString(1);
                bean.signare = cursor.getString(2);
                bean.checkTime = cursor.getInt(3);
                bean.downloadUrl = cursor.getString(4);
                bean.icoUrl = cursor.getString(5);
                bean.status = cursor.getInt(6);
                bean.resultStatus = cursor.getInt(7);
                bean.resId = cursor.getInt(8);
                list.add(bean);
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
     * @return 未处理的仿冒应用个数
     */
    public static int getUnManageCount(Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM check_result_table WHERE state = ?",
                new String[] {
                    "1"
                });
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * @return 该包名的state，没有记录时为0
     */
    public static int selectState(Context context, String packageName) {
        int state = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("check_result_table", new String[] {
                "state"
            }, "packageName = ?", new String[] {
                packageName
            }, null, null, null);
            if (cursor.moveToFirst()) {
                state = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return state;
    }

    /**
     * 更新该包名的state
     */
    public static void updateStatus(Context context, String packageName, int state) {
        try {
            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("state", state);
            db.update("check_result_table", values, "packageName = ?", new String[] {
                packageName
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
