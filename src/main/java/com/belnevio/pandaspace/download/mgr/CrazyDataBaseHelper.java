/*
 * Opens the download database through SQLiteOpenHelper and builds or migrates the tables for the
 * five task kinds plus the report table. With no arguments it opens "DATA.db" at schema version
 * 12. onCreate and onDowngrade both run the same create sequence, while onUpgrade passes the old
 * and new versions to each task kind's updateTable only when the target version is 12.
 */
package com.belnevio.pandaspace.download.mgr;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.pandaspace.download.report.ReportProvider;

/**
 * 数据库管理。存储了下载体系的表内数据<br>
 * 
 * 数据库的建表语句<br>
 * 数据库的升级处理逻辑<br>
 * 
 */

public class CrazyDataBaseHelper extends SQLiteOpenHelper {

	public CrazyDataBaseHelper() {
		super(Teltatro.getContext(), "DATA.db", null, 12);
	}

	public CrazyDataBaseHelper(String name, int VERSION) {
		super(Teltatro.getContext(), name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDatabase(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createDatabase(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A helper built with the two-argument constructor at any target version other than 12
		// gets no upgrade work here.
		if (newVersion == 12) {
			DataBaseHelper.AppsSqliteHelper.updateTable(newVersion, oldVersion, db);
			DataBaseHelper.PictureSqliteHelper.updateTable(newVersion, oldVersion, db);
			DataBaseHelper.RingSqliteHelper.updateTable(newVersion, oldVersion, db);
			DataBaseHelper.ThemeSqilteHelper.updateTable(newVersion, oldVersion, db);
			DataBaseHelper.DataPackageSqliteHelper.updateTable(newVersion, oldVersion, db);
		}

	}

	private void createDatabase(SQLiteDatabase db) {
		DataBaseHelper.AppsSqliteHelper.create(db);
		DataBaseHelper.PictureSqliteHelper.create(db);
		DataBaseHelper.RingSqliteHelper.create(db);
		DataBaseHelper.ThemeSqilteHelper.create(db);
		DataBaseHelper.DataPackageSqliteHelper.create(db);
		ReportProvider.createTable(db);
	}
}
