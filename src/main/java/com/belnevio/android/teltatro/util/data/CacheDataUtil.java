/*
 * Stores and reads string values in the app database, keyed by a domain plus a key, through
 * CacheDataSqlHelper queries. put inserts or updates, get reads the value column, and contain
 * tests for existence; containByAccount scopes the domain to the current user's uin. Errors are
 * printed and swallowed, so callers see null or false instead.
 */
package com.belnevio.android.teltatro.util.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnevio.android.teltatro.provider.PandaSpaceDatabaseHelper;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;

/**
 * 缓存数据读写
 */
public class CacheDataUtil {
        
	
    /**
     * 放值
     * @param context 
     */
	public static void put(Context context, String domains, String key, String value){

		PandaSpaceDatabaseHelper dbHelper = PandaSpaceDatabaseHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = CacheDataSqlHelper.searchByValue(db, domains, key);
			// Zero matches inserts a row, otherwise the existing rows are updated, so repeated
			// puts for one domain and key add no rows here.
			int count = cursor.getCount();
			if (count == 0) {
				CacheDataSqlHelper.insert(db, domains, key, value);
			} else {
				CacheDataSqlHelper.update(db, domains, key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				// If the cursor was never obtained it is null, and the resulting exception is
				// absorbed by the empty catch.
				cursor.close();
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * 获取key对应的值
	 * @param context Context.
	 * @param key
	 * @return
	 */
	public static String get(Context context, String domains,String key){
		String value = null;
		PandaSpaceDatabaseHelper dbHelper = PandaSpaceDatabaseHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = CacheDataSqlHelper.searchByValue(db,domains, key);
			// Only an exact single match yields a value from column 2; zero or several matching
			// rows return null.
			if (cursor.getCount() == 1 && cursor.moveToFirst()) {
				value = cursor.getString(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		return value;
	}
	
	/**
	 * 是否包含这个key，带用户账号前缀。
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean containByAccount(Context context, String domains, String key){
		return CacheDataUtil.contain(context, getUserKey(domains), key);
	}
	
	static String getUserKey(String domains){
		// For domains "fav" and a user uin of 42 this yields "fav_42".
		StringBuffer sb = new StringBuffer(domains);
		sb.append("_");
		sb.append(SessionBusiness.getInstance().getUserUin());
		return sb.toString();
	}
	
	public static boolean contain(Context context, String domains, String key){
		
		boolean result = false;
		
		PandaSpaceDatabaseHelper dbHelper = PandaSpaceDatabaseHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = CacheDataSqlHelper.searchByValue(db, domains, key);
			// The body runs at most once: the first row found sets the result and stops the loop.
			while(cursor.moveToNext()){
				result = true;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		return result;
	}
}
