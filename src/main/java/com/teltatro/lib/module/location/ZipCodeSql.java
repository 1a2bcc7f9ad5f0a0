/*
 * Owns the single-table SQLite database of zip-code locations: Android's open helper creates the
 * table on first open, and the protected helpers insert rows and run queries for subclasses. Every
 * query returns an open Cursor that the caller must close.
 */
package com.teltatro.lib.module.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 郵遞區號資料庫的建立與查詢。
 *
 */
public class ZipCodeSql extends SQLiteOpenHelper {

    private static final String DB_NAME = "zip_code_tw";
    private static final String TABLE_TW = "tw_lang";
    /**
     * Raising this makes onUpgrade drop and rebuild the table, discarding all stored rows.
     */
    private static final int DB_VERSION = 1;

    protected static final String COL_ID = "id";
    protected static final String COL_CODE = "zip_code";
    protected static final String COL_CITY = "city";
    protected static final String COL_AREA = "area";
    protected static final String COL_ROAD = "road";
    protected static final String COL_SCOPE = "scope";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every text column is NOT NULL, so an entry with any null field fails to insert.
        String sql = "CREATE TABLE " +
                TABLE_TW +
                "(" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                COL_CODE + " TEXT NOT NULL, " +
                COL_CITY + " TEXT NOT NULL, " +
                COL_AREA + " TEXT NOT NULL, " +
                COL_ROAD + " TEXT NOT NULL, " +
                COL_SCOPE + " TEXT NOT NULL)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TW);
        onCreate(db);
    }

    protected static File findDbFile(Context ctx) {
        // Resolves through the application context, so the same path is found from any Context.
        return ctx.getApplicationContext().getDatabasePath(DB_NAME);
    }

    /**
     * 資料庫存檔在 Internal Storage。
     * @param context
     */
    public ZipCodeSql(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public ZipCodeSql(Context context, DatabaseErrorHandler errorHandler) {
        super(context, DB_NAME, null, DB_VERSION, errorHandler);
    }

    /**
     * 新增一筆資料地址
     * @param loc
     * @return
     */
    protected final boolean insertData(LocArea loc) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(COL_CODE, loc.getCode());
        cv.put(COL_CITY, loc.getCity());
        cv.put(COL_AREA, loc.getArea());
        cv.put(COL_ROAD, loc.getRoad());
        cv.put(COL_SCOPE, loc.getScope());

        // A failed insert surfaces as SQLException from insertOrThrow, which otherwise returns the
        // new row id.
        return db.insertOrThrow(TABLE_TW, null, cv) > -1;
    }

    /**
     * 取得所有不重複的城市
     */
    protected Cursor getAllCity() {
        String qs = "SELECT DISTINCT city FROM " + TABLE_TW;
        Cursor cursor = getWritableDatabase().rawQuery(qs, null);

        return cursor;
    }

    /**
     * 依單一欄位模糊查詢資料
     */
    protected Cursor queryZipCodeByOneCondition(String col, String query) {
        // The column name is concatenated into the SQL, so col must be one of the COL_ constants;
        // only the search value is bound.
        String qs = "SELECT DISTINCT *  FROM "
                + TABLE_TW + " WHERE " + col + " LIKE ?";

        // Wrapping the value in % makes a substring match, so "Tai" matches any value containing
        // it; a % or _ inside query also acts as a wildcard.
        String[] args = {"%" + query + "%"};
        Cursor cursor = getWritableDatabase().rawQuery(qs, args);

        return cursor;

    }
}
