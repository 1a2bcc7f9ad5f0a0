package com.belnevio.android.teltatro.util.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 缓存数据表(cache_data)的建表和读写，库由PandaSpaceDatabaseHelper管理。
 * 一行为一个值，以domains(所属的域)和key区分
 */
public class CacheDataSqlHelper {

	private static final String TABLE = "cache_data";

	/**
	 * 建表，已存在时不动
	 */
	public static void create(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ "(_ID INTEGER PRIMARY KEY AUTOINCREMENT, domains VARCHAR, key VARCHAR, value VARCHAR)");
	}

	/**
	 * @return 匹配domains和key的行，列依次为domains、key、value
	 */
	public static Cursor searchByValue(SQLiteDatabase db, String domains, String key) {
		return db.query(TABLE, new String[] { "domains", "key", "value" }, "domains = ? AND key = ?",
				new String[] { domains, key }, null, null, null);
	}

	public static void insert(SQLiteDatabase db, String domains, String key, String value) {
		ContentValues values = new ContentValues();
		values.put("domains", domains);
		values.put("key", key);
		values.put("value", value);
		db.insert(TABLE, null, values);
	}

	public static void update(SQLiteDatabase db, String domains, String key, String value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		db.update(TABLE, values, "domains = ? AND key = ?", new String[] { domains, key });
	}
}
