/*
 * Keeps automatic-download data in two stores. Task records (AppTaskInfo) live in autoWifiTasks.db
 * and are read and written through AppsSqliteHelper, with a new CrazyDataBaseHelper built on each
 * call; records returned by search are tagged with downFrom 1. The pending-upgrade list lives in
 * the auto_update table of the shared PandaSpaceDatabaseHelper database and is filtered on read
 * against the t_no_update ignore table. The methods that write auto_update are synchronized on the
 * provider, database errors there are printed and swallowed, and bulk deletes spare the host
 * package's own row.
 */
package com.belnevio.android.teltatro.autodownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.provider.PandaSpaceDatabaseHelper;
import com.belnevio.android.teltatro.util.code.MD5Util;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.mgr.CrazyDataBaseHelper;
import com.belnevio.pandaspace.download.mgr.DataBaseHelper.AppsSqliteHelper;
import com.belnevio.pandaspace.download.task.ITaskDatabaseProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 在Wifi环境下，所有自动下载相关数据维护
 */
public class AutoDownloadProvider implements
		ITaskDatabaseProvider<AppTaskInfo> {

	/**
	 * Database name used by every task-record method; each passes it, with 12, to a new
	 * CrazyDataBaseHelper.
	 */
	public final String AUTO_DATABASE = "autoWifiTasks.db";
	/**
	 * 按指定记录删除
	 */
    private final int DELETE_ONE_RECORD = 1;
    /**
     * 删除表中所有记录
     */
    private final int DELETE_ALL_RECORD = 2;
    
	private Context mContext;
	
	public AutoDownloadProvider(Context context) {
		mContext = context;
	}
	
	/**
	 * 插入一条记录
	 */
	@Override
	public int insert(AppTaskInfo task) {
		// Returns whatever count AppsSqliteHelper reports; update and delete below follow the same
		// pattern.
		CrazyDataBaseHelper databaseHelper = new CrazyDataBaseHelper(
				AUTO_DATABASE, 12);
		return AppsSqliteHelper.insert(task, databaseHelper);
	}

	/**
	 * 更新记录
	 */
	@Override
	public int update(AppTaskInfo origin, AppTaskInfo dest) {
		CrazyDataBaseHelper databaseHelper = new CrazyDataBaseHelper(
				AUTO_DATABASE, 12);
		return AppsSqliteHelper.update(origin, dest, databaseHelper);
	}

	/**
	 * 删除记录
	 */
	@Override
	public int delete(AppTaskInfo task) {
		CrazyDataBaseHelper databaseHelper = new CrazyDataBaseHelper(
				AUTO_DATABASE, 12);
		return AppsSqliteHelper.delete(task, databaseHelper);
	}
	
	public void deleteByPackageName(String packageName) {
		CrazyDataBaseHelper databaseHelper = new CrazyDataBaseHelper(
				AUTO_DATABASE, 12);
		AppsSqliteHelper.deleteByPackageName(packageName, databaseHelper);
	}

	/**
	 * 查询记录
	 */
	public AppTaskInfo search(AppTaskInfo task) {
		// Matches on the given task's package name and version code; a null task returns null
		// without opening the database.
		if (task == null) {
			return null;
		}
		CrazyDataBaseHelper databaseHelper = new CrazyDataBaseHelper(
				AUTO_DATABASE, 12);
		AppTaskInfo atInfo = AppsSqliteHelper.search(databaseHelper,
				task.getPackageName(), task.getVersionCode());
		if (atInfo != null) {
			atInfo.setDownFrom(1);
		}
		
		return atInfo;
	}
	
	/**
	 * 查询记录
	 */
	public List<AppTaskInfo> search() {
		// Returns a new list of every stored record, each tagged with downFrom 1 before it is
		// added.
		CrazyDataBaseHelper databaseHelper = new CrazyDataBaseHelper(
				AUTO_DATABASE, 12);
		List<AppTaskInfo> atList = AppsSqliteHelper.search(databaseHelper);
		List<AppTaskInfo> destList = new ArrayList<AppTaskInfo>();
		for (AppTaskInfo atinfo : atList) {
			atinfo.setDownFrom(1);
			destList.add(atinfo);
		}
		return destList;
	}
	
	/**
	 * Fills the caller's map in place through AppsSqliteHelper; AutoDownloadManager clears the map
	 * before calling.
	 */
	public void searchToMem(Map<String, AppTaskInfo> autoDownloadTasks) {
		CrazyDataBaseHelper databaseHelper = new CrazyDataBaseHelper(
				AUTO_DATABASE, 12);
		AppsSqliteHelper.searchToMem(databaseHelper, autoDownloadTasks);
	}
	
	/**
	 * Version -1 means any version, so the row with the highest stored version code is returned,
	 * or null if the package has none.
	 */
	public InstalledAppBean queryInstallBeanByPackageName(String packageName) {
		return queryInstallBean(packageName, -1);
	}
	
	/**
	 * 获取待升级应用列表
	 * @return
	 */
	public List<InstalledAppBean> queryInstallList() {
		// Returns auto_update rows that the user has not muted. A package with a t_no_update row
		// whose _isforever is '1' is dropped outright. A non-forever row whose _ignoreversioncode
		// equals the row's versioncode hides only that version: the CASE turns such a match into
		// -1, which fails the final <> -1 test. Example: package P at version 5 with an ignore row
		// for 5 is hidden, but P at version 6 is returned. A failure returns whatever was read so
		// far.
		List<InstalledAppBean> inList = new ArrayList<InstalledAppBean>();
		Cursor cursor = null;
		try {
			PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(mContext);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			StringBuilder sb = new StringBuilder();
			sb.append("select up.* from ").append("auto_update").append(" up where up.packagename not in ");
			
			sb.append("(select _packagename from ");
			sb.append("t_no_update");
			sb.append(" where _isforever = '1') and ");
			
			sb.append(" (case when ");
			
			sb.append(" (select count(1) from ");
			sb.append("t_no_update");
			sb.append(" no_up where no_up._isforever <> '1' and no_up._packagename = up.packagename  and no_up._ignoreversioncode = up.versioncode");
			sb.append(") > 0 then -1 ");

			sb.append(" else up.packagename ");
			sb.append(" end) <> -1");
			
			cursor = db.rawQuery(sb.toString(), null);
			
			while (cursor.moveToNext()) {
				InstalledAppBean inBean = DBRecordToBean(cursor);
				inList.add(inBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return inList;
	}
	
	/**
	 * 删除待升级应用
	 * @param packageName
	 */
	public synchronized void deleteInstallTask(String packageName) {
		// Removes every auto_update row for the package, whatever its version.
		deleteInstallTaskByCondition(packageName, DELETE_ONE_RECORD);
	}
	
	/**
	 * 全部删除
	 */
	public synchronized void deleteAllInstallTask() {
		// The empty string is not used in this mode; every row except the host package's is
		// removed.
		deleteInstallTaskByCondition("", DELETE_ALL_RECORD);
	}
	
	/**
	 * 新增待升级记录
	 * @param inBean
	 */
	public synchronized void insertInstallTask(InstalledAppBean inBean) {
		// SQLiteDatabase.insert reports failure by returning -1 instead of throwing, and that
		// result is discarded here.
		try {
			PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(mContext);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues cv = getContentValues(inBean);
			db.insert("auto_update", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新待升级列表
	 * @param installList
	 */
	public synchronized void updateInstallTaskList(List<InstalledAppBean> installList) {
		// Replaces the list in one transaction: all non-host rows are deleted and the given beans
		// inserted. insertOrThrow makes a failing row throw, which skips setTransactionSuccessful,
		// so endTransaction rolls the delete back and the old list stays. The host's row is never
		// deleted here, so its upgrade survives a refresh.
		SQLiteDatabase db = null;
		try {
			PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(mContext);
			db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
			// 删除所有，然后全部插入
			db.delete("auto_update", " packagename <> ? ", new String[] {Teltatro.getContext().getPackageName()});
			for (InstalledAppBean iB : installList) {
				db.insertOrThrow("auto_update", null, getContentValues(iB));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// db is null only when opening the database failed, before any transaction began.
			if (db != null) {
				db.endTransaction();
			}
		}
	}
	
	// privates

	private InstalledAppBean DBRecordToBean(Cursor cursor) {
		// Reads columns by name from the cursor's current row; price and state are not filled
		// here.
		InstalledAppBean inBean = new InstalledAppBean();
		
		inBean.resId = cursor.getInt(cursor.getColumnIndex("resid"));
		inBean.name = cursor.getString(cursor.getColumnIndex("name"));
		inBean.packageName = cursor.getString(cursor.getColumnIndex("packagename"));
		inBean.versionName = cursor.getString(cursor.getColumnIndex("versionname"));
		inBean.versionCode = cursor.getInt(cursor.getColumnIndex("versioncode"));
		inBean.icon = cursor.getString(cursor.getColumnIndex("icon"));
		inBean.downloadUrl = cursor.getString(cursor.getColumnIndex("downloadurl"));
		inBean.incSize = cursor.getString(cursor.getColumnIndex("incsize"));
		inBean.size = cursor.getString(cursor.getColumnIndex("size"));
		
		return inBean;
	}
	
	private static ContentValues getContentValues(InstalledAppBean inBean) {
		ContentValues cv = new ContentValues();
		// _ID is the MD5 of packageName_versionCode, so the same package and version always give
		// the same ID.
		cv.put("_ID", MD5Util.encode(inBean.packageName + "_" +inBean.versionCode));
		cv.put("resid", inBean.resId);
		cv.put("name", inBean.name);
		cv.put("packagename", inBean.packageName);
		cv.put("versionname", inBean.versionName);
		cv.put("versioncode", inBean.versionCode);
		cv.put("icon", inBean.icon);
		cv.put("downloadurl", inBean.downloadUrl);
		cv.put("incsize", inBean.incSize);
		cv.put("size", inBean.size);
		return cv;
	}
	
	private InstalledAppBean queryInstallBean(String packageName, int versionCode) {
		InstalledAppBean inBean = null;
		Cursor cursor = null;
		try {
			PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(mContext);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// -1 matches every version of the package; otherwise only the exact version code
			// matches.
			if (versionCode == -1) {
				cursor = db.query("auto_update", null, " packagename = ? ", new String[] {packageName}, null, null, "versioncode desc");
			} else {
				cursor = db.query("auto_update", null, " packagename = ? and versioncode = ?"  , new String[] {packageName, String.valueOf(versionCode)}, null, null, "versioncode desc");
			}
			// Only the first row is read; with versioncode desc ordering, that is the highest
			// version.
			while (cursor.moveToNext()) {
				inBean = DBRecordToBean(cursor);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return inBean;
	}
	
	/**
	 * 根据条件删除表记录(根据packagename删除和全部删除)
	 * @param condition 删除条件，根据指定packagename删除，全部删除值为空
	 * @param deleteWay 删除方式，根据指定记录删除还是删除全部记录
	 */
	private void deleteInstallTaskByCondition(String condition, int deleteWay) {
		// condition is used only for DELETE_ONE_RECORD.
		try {
			PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(mContext);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String where;
			String[] whereArgs;
			if (deleteWay == DELETE_ONE_RECORD) {
				where = " packagename = ? ";
				whereArgs = new String[] {condition};
			} else {
				where = " packagename <> ? ";
				// Deleting all rows still keeps the host package's pending upgrade.
				whereArgs = new String[] {Teltatro.getContext().getPackageName()};
			}
			db.delete("auto_update", where, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
