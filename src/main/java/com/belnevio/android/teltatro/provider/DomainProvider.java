package com.belnevio.android.teltatro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnevio.android.teltatro.domain.AddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 多域名表(domain)操作实现：域名对应的IP、验证地址、访问时长和是否默认IP
 */
public class DomainProvider {

    /**
     * 以dataList替换表中全部数据
     */
    public static void writeDomain(Context context, List<AddressInfo> dataList) {
        if (dataList == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = PandaSpaceDatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            db.delete("domain", null, null);
            for (AddressInfo info : dataList) {
                ContentValues values = new ContentValues();
                values.put("domain", info.getDomain());
                values.put("ip", info.getIp());
                values.put("verifyurl", info.getVerifyUrl());
                values.put("time", info.getTime());
                values.put("isdefault", info.isDefault() ? 1 : 0);
                db.insert("domain", null, values);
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
     * @return 表中全部数据，不为null
     */
    public static List<AddressInfo> readDomain(Context context) {
        List<AddressInfo> dataList = new ArrayList<AddressInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("domain", new String[] {
                    "domain", "ip", "verifyurl", "time", "isdefault"
            }, null, null, null, null, null);
            while (cursor.moveToNext()) {
                dataList.add(new AddressInfo(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getInt(3), cursor.getInt(4) == 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataList;
    }
}
