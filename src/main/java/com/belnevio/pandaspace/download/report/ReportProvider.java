/*
 * Keeps a per-event counter in the SQLite table report_info_table and adds it to report URLs as
 * the "error" parameter. appendTimes calls getTimes, which finds a row through search, then either
 * increments it and writes it back through update, or inserts a zero-count row through insert.
 * ReportBean carries one row between these steps, and getContentValues and getReportBean convert
 * it to and from the columns. Type 1 rows are matched on create_time and other types on key, both
 * in search and in update. Each database call opens its own helper and closes the handle in
 * finally, so exceptions are printed and swallowed.
 */
package com.belnevio.pandaspace.download.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.pandaspace.download.mgr.CrazyDataBaseHelper;

public class ReportProvider {
	/**
	 * Used by createTable and the query, insert and update calls; clear writes the table name
	 * literally in its SQL, so a rename here must be repeated there.
	 */
	private static String TABLE_NAME = "report_info_table";
	
	/**
	 * 事件有效时，把该事件的上报次数追加到url参数中
	 * @param event
	 * @param key
	 * @param createTime
	 * @param url
	 * @param type
	 */
	public static void appendTimes(int event, String key,long createTime, UrlParse url,int type) {

		// -1 is also the column default for event, and such an event neither changes the url nor
		// touches the table. For example, the first valid call for an event adds error=0 and the
		// next adds error=1.
		if (-1 != event)
			url.putValue("error", getTimes(event,key,createTime,type));
	}
	
	public static void createTable(SQLiteDatabase db) {
		// Dropping before creating means a call on an existing database discards every stored
		// count.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("CREATE TABLE [" +TABLE_NAME+ "] " +
					" ([event] INT DEFAULT (-1),  " +
					" [create_time] INT64 DEFAULT (0), "+
					" [key] TEXT, " +
					" [handle_type] INT, " +
					" [times] INT DEFAULT (0)" +
					");");

	}
	
	public static void clear(){
		SQLiteDatabase db = null;
		try {
			CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
			db = helper.getReadableDatabase();
			// The subquery counts the whole table, so the condition holds for every row or for
			// none: at 101 rows all rows are deleted, at 100 none are.
			db.execSQL("DELETE FROM [report_info_table] WHERE  (SELECT COUNT(*) FROM [report_info_table]) > 100;");
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * 获取次数
	 * @param event
	 * @param key
	 * @param createTime
	 * @param type
	 * @return 次数
	 */
	public static int getTimes(int event,String key,long createTime,int type) {
		// Stays 0 when no row matches, so the first call for a given event and key returns 0.
		int res = 0;
		
		ReportBean report = search(event,createTime,key,type);//根据事件和create_time或key查询
		
		if (null != report) {
			// Example: a stored count of 2 becomes 3, which is written back and returned.
			report.Times++;
			res = report.Times;
			update(report);
			
		} else {
			report = new ReportBean();
			// For types other than 1, a non-positive createTime is replaced by the current time
			// before the record is stored.
			if(checkCreateTime(createTime) || 1 == type){
				report.CreateTime = createTime;
			}else{
				report.CreateTime = System.currentTimeMillis();
			}
			report.Event = event;
			report.Key = key;
			report.Type = type;
			// Starting at 0 means the next matching call increments to 1 and returns 1.
			report.Times = 0;
			insert(report);
		}
		
		return res;
	}

	private static boolean checkCreateTime(long createTime) {
		return createTime > 0;
	}


	/**
	 * Returns only the first matching row. Null covers both "no match" and any database exception,
	 * and in either case getTimes inserts a new row.
	 */
	private static ReportBean search(int event,long createTime,String key,int type) {
		SQLiteDatabase db = null;
		Cursor cr = null;
		String selection = null;
		String[] conditions = null;
		try {
			CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
			db = helper.getReadableDatabase();
			if(1 == type){
				selection = "create_time = ? and event = ? and handle_type = ?";
				conditions = new String[]{String.valueOf(createTime),String.valueOf(event),String.valueOf(1)};
			}else{
				selection = "key = ? and event = ? and handle_type = ?";
				conditions = new String[]{String.valueOf(key),String.valueOf(event),String.valueOf(2)};
			}
			cr = db.query(TABLE_NAME, null, selection, conditions, null, null, null);
			if (cr.moveToFirst())
				return getReportBean(cr);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cr != null){
				cr.close();
			}
			if(db != null){
				db.close();
			}
		}
		return null;
	}

	private static void insert(ReportBean report) {
		SQLiteDatabase db = null;
		try {
			CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
			db = helper.getWritableDatabase();
			ContentValues val = getContentValues(report);
			db.insert(TABLE_NAME, null, val);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * Uses the same matching rule as search, so every row that matches gets the new count.
	 */
	private static void update(ReportBean report) {
		SQLiteDatabase db = null;
		try {
			CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
			db = helper.getWritableDatabase();
			ContentValues val = getContentValues(report);
			String selection = null;
			String[] conditions = null;
			if(1 == report.Type){
				selection = "create_time = ? and event = ? and handle_type = ?";
				conditions = new String[]{String.valueOf(report.CreateTime),String.valueOf(report.Event),String.valueOf(1)};
			}else{
				selection = "key = ? and event = ? and handle_type = ?";
				conditions = new String[]{String.valueOf(report.Key),String.valueOf(report.Event),String.valueOf(2)};
			}
			
			db.update(TABLE_NAME, val,selection, conditions);

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * These column names must stay in step with createTable and getReportBean.
	 */
	private static ContentValues getContentValues(ReportBean report) {
		ContentValues val = new ContentValues();
		val.put("event", report.Event);
		val.put("times", report.Times);
		val.put("key", report.Key);
		val.put("create_time", report.CreateTime);
		val.put("handle_type", report.Type);
		return val;
	}

	private static ReportBean getReportBean(Cursor cr) {
		ReportBean report = new ReportBean();
		report.Event = cr.getInt(cr.getColumnIndex("event"));
		report.Times = cr.getInt(cr.getColumnIndex("times"));
		report.Key = cr.getString(cr.getColumnIndex("key"));
		report.CreateTime = cr.getLong(cr.getColumnIndex("create_time"));
		report.Type = cr.getInt(cr.getColumnIndex("handle_type"));
		return report;
	}

	/**
	 * Type is stored in and read from the handle_type column.
	 */
	private static class ReportBean{
		public int Event;
		public int Times;
		public String Key;
		public long CreateTime;
		public int Type;
		
	}
}
