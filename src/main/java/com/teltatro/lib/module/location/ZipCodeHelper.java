/*
 * Turns the zip-code database's cursors into lists of LocArea: each method copies the rows into
 * new objects and closes the cursor before returning.
 */
package com.teltatro.lib.module.location;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * ZipCodeData 查詢時取出的資料供外部處理之介面。
 * 可用 {isExists} 確認資料庫是否存在。
 *
 */
public class ZipCodeHelper extends  ZipCodeSql {

    /**
     * 確認資料庫是否存在
     * @param ctx
     * @return
     */
    public final static boolean isExists(Context ctx) {
        // Only checks that the database file is on disk; it does not open the file or check its
        // rows.
        File file = findDbFile(ctx);
        return file.exists();
    }

    /**
     * 嵌入多筆新資料至table中
     *
     * @param locs
     */
    public void addData(List<LocArea> locs) {
        for (LocArea loc : locs) {
            insertData(loc);
        }
    }

    /**
     * 取得不重複的城市資料
     *
     * @return
     */
    public List<LocArea> getCityList() {
        Cursor cursor = getAllCity();
        List<LocArea> locList = new ArrayList<LocArea>();

        if ((cursor.getCount() > 0 && cursor.moveToFirst())) {
            do {
                // The distinct-city query has one column, so only the city is set, and code and
                // area are empty.
                LocArea la = new LocArea("", cursor.getString(0), "");
                locList.add(la);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return locList;
    }

    /**
     * 依城市查詢所屬市區資料
     *
     * @param cityName
     * @return
     */
    public List<LocArea> findAreaByCity(String cityName) {
        // This is a substring match, so a partial city name returns rows from every city
        // containing it.
        Cursor cursor = queryZipCodeByOneCondition(COL_CITY, cityName);
        List<LocArea> locList = new ArrayList<LocArea>();

        if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
            do {
                // Columns 0 to 3 follow the table's declared order: id, zip code, city, area.
                LocArea la = new LocArea(cursor.getString(1), cursor.getString(2), cursor.getString(3));
                la.setId(cursor.getInt(0));
                locList.add(la);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return locList;
    }

    public ZipCodeHelper(Context context) {
        super(context);
    }
}
