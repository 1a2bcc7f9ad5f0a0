/*
 * Stores download tasks of five kinds (apps, data packages, pictures, rings and themes), each in
 * its own SQLite table, through one static nested helper class per kind. Writes copy bean getters
 * into ContentValues, and reads copy a Cursor row back into a new bean. The CRUD methods open a
 * database from a fresh CrazyDataBaseHelper or from a passed-in SQLiteOpenHelper and close it in a
 * finally block. The create methods drop and rebuild a table, while the updateTable methods add
 * missing columns in place through the shared private checks at the bottom of the outer class.
 * Failures are caught and printed, and callers see them only as -1, null, an empty or partial
 * list, or no effect.
 */
package com.belnevio.pandaspace.download.mgr;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnevio.android.teltatro.autodownload.AutoDownloadHelper;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.DataPackageTaskInfo;
import com.belnevio.pandaspace.download.bean.PicTaskInfo;
import com.belnevio.pandaspace.download.bean.RingTaskInfo;
import com.belnevio.pandaspace.download.bean.ThemeTaskInfo;
import com.belnevio.pandaspace.download.util.DebugConfig;
import com.belnevio.pandaspace.download.util.DebugLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds no state of its own; it groups the per-table helpers with the column and table existence
 * checks and the shared column upgrade that their updateTable methods call.
 */
public class DataBaseHelper {
    /**
     * Keeps app download tasks in download_info, where a task is identified by the triple of rid,
     * package_name and version_code. Its write methods are static synchronized, so writes through
     * this class are serialized on AppsSqliteHelper.class, while the search methods take no lock.
     */
    public static class AppsSqliteHelper {
        static final String tag = DataBaseHelper.AppsSqliteHelper.class
                .getSimpleName();

        /**
         * The create_time, finish_time, down_state, suffix and error_count names below must stay
         * equal to the literal strings in modifyCommonTable, or an upgrade adds a second,
         * differently named column.
         */
        final static String TABLE_NAME = "download_info";

        /**
         * rid, package_name and version_code together form the match key used by insert, delete
         * and update.
         */
        final static String RESOURCE_ID = "rid";
        final static String PACKAGE_NAME = "package_name";
        final static String RESOURCE_NAME = "name";
        final static String RESOURCE_SIZE = "size";
        final static String RESOURCE_DOWNLOAD_URL = "url";
        final static String PICTURE_URL = "logo_url";
        final static String DOWNLOAD_ID = "down_id";
        final static String DOWNLOAD_TYPE = "down_type";
        final static String DOWNLOAD_VERSION = "down_version";
        // 下载状态 0 、默认状态 1、等待下载 2、正在下载3、下载暂停、4下载出错5、 下载完成最后安装完成
        final static String DOWNLOAD_STATE = "down_state";
        // 下载错误的次数
        final static String ERROR_COUNT = "error_count";
        // 是否在服务器端，请求成功后，设置为1，在服务器上的应用数据就都取下来了，不再请求服务器
        final static String REQUEST_FLAG = "request_flag";
        // 版本号
        final static String RESOURCE_VERSION_CODE = "version_code";
        // 版本名称
        final static String RESOURCE_VERSION_NAME = "version_name";
        /**
         * Holds the creation time in milliseconds. Only insert writes it, taking
         * System.currentTimeMillis at call time; update leaves it untouched.
         */
        final static String DOWNLOAD_ORDER = "create_time";
        /**
         * Written only by update; rows made by insert keep the table default of -1 until an update
         * supplies the bean's finish time.
         */
        final static String DOWNLOAD_FINISH_TIME = "finish_time";
        final static String FILE_SUFFIX = "suffix";

        // 应用的下载来源
        final static String DOWN_FROM = "down_from";

        /**
         * Reads every row through a new CrazyDataBaseHelper. No orderBy is passed, so rows come
         * back in whatever order SQLite yields. An empty table gives an empty list.
         */
        public static ArrayList<AppTaskInfo> search() {
            ArrayList<AppTaskInfo> datas = new ArrayList<AppTaskInfo>();
            SQLiteDatabase db = null;
            Cursor cr = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getReadableDatabase();
                cr = db.query(TABLE_NAME, null, null, null, null, null, null);
                // A fresh cursor sits before the first row, so the first moveToNext lands on row
                // one, and the loop body never runs for an empty result.
                while (cr.moveToNext()) {
                    AppTaskInfo task = new AppTaskInfo();
                    initTaskInfoFromCursor(cr, task);
                    datas.add(task);
                }
            } catch (Exception e) {
                // The exception is swallowed, and tasks already added before the failing row stay
                // in the returned list, so a mid-read failure yields a partial list rather than an
                // empty one.
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("DownloadAppsSqliteHelper", e);
                }
            } finally {
                // The cursor is closed before its database; both are null-checked because the
                // failure may happen before either is assigned.
                if (cr != null)
                    cr.close();
                if (db != null)
                    db.close();
            }
            return datas;
        }

        /**
         * Fills the bean by looking each column up by name, so the physical column order does not
         * matter. That includes the order of columns that ALTER TABLE appended during an upgrade.
         * It is shared by all three search variants and by searchToMem.
         */
        private static void initTaskInfoFromCursor(Cursor cr, AppTaskInfo task) {
            task.setResId(cr.getInt(cr.getColumnIndex(RESOURCE_ID)));
            task.setPackageName(cr.getString(cr.getColumnIndex(PACKAGE_NAME)));
            task.setName(cr.getString(cr.getColumnIndex(RESOURCE_NAME)));
            task.setVersionName(cr.getString(cr
                    .getColumnIndex(RESOURCE_VERSION_NAME)));
            task.setVersionCode(cr.getInt(cr
                    .getColumnIndex(RESOURCE_VERSION_CODE)));
            task.setUrl(cr
                    .getString(cr.getColumnIndex(RESOURCE_DOWNLOAD_URL)));
            task.setLogoUrl(cr.getString(cr.getColumnIndex(PICTURE_URL)));
            // Size and the two timestamps are read as long to match their INT64 columns; the
            // remaining numeric columns go through getInt.
            task.setSize(cr.getLong(cr.getColumnIndex(RESOURCE_SIZE)));
            task.setDownType(cr.getInt(cr.getColumnIndex(DOWNLOAD_TYPE)));
            task.setTaskId(cr.getInt(cr.getColumnIndex(DOWNLOAD_ID)));
            task.setDownloadVersion(cr
                    .getInt(cr.getColumnIndex(DOWNLOAD_VERSION)));
            task.setDownState(cr.getInt(cr.getColumnIndex(DOWNLOAD_STATE)));
            task.setCreateTime(cr.getLong(cr.getColumnIndex(DOWNLOAD_ORDER)));
            task.setFinishTime(cr
                    .getLong(cr.getColumnIndex(DOWNLOAD_FINISH_TIME)));
            task.setSuffix(cr
                    .getString(cr.getColumnIndex(FILE_SUFFIX)));
            task.setErrorCount(cr.getInt(cr.getColumnIndex(ERROR_COUNT)));

            // 获取下载来源数据
            task.setDownFrom(cr.getInt(cr.getColumnIndex(DOWN_FROM)));

            // 获取标识是否是从服务器端获取的
            if (cr.getInt(cr.getColumnIndex(REQUEST_FLAG)) == 1) {
                task.changeReqeustFlag();
            }

        }

        /**
         * Provides the columns that insert and update share. It leaves out create_time and
         * finish_time, because insert adds create_time and update adds finish_time after calling
         * this method, each owning its own timestamp.
         */
        private static void initContentValuesFromTaskInfo(ContentValues values,
                                                          AppTaskInfo info) {
            values.put(RESOURCE_ID, info.getResId());
            values.put(PACKAGE_NAME, info.getPackageName());
            values.put(RESOURCE_NAME, info.getName());
            values.put(RESOURCE_VERSION_CODE, info.getVersionCode());
            values.put(RESOURCE_VERSION_NAME, info.getVersionName());
            values.put(PICTURE_URL, info.getLogoUrl());
            values.put(RESOURCE_SIZE, info.getSize());
            values.put(RESOURCE_DOWNLOAD_URL, info.getUrl());
            values.put(DOWNLOAD_TYPE, info.getDownType());
            values.put(DOWNLOAD_ID, info.getTaskId());
            values.put(DOWNLOAD_VERSION, info.getDownloadVersion());
            values.put(DOWNLOAD_STATE, info.getDownState());
            values.put(FILE_SUFFIX, info.getSuffix());
            // The boolean is stored as 1 or 0, because the read side tests for equality with 1.
            values.put(REQUEST_FLAG, info.isReqeusted() ? 1 : 0);
            values.put(ERROR_COUNT, info.getErrorCount());

            // 保存下载来源数据
            values.put(DOWN_FROM, info.getDownFrom());

        }

        /**
         * 根据包名和版本号查询下载任务
         */
        public static AppTaskInfo search(
                SQLiteOpenHelper helper, String packageName, int versionCode) {
            // Stays null when no row matches or the query throws, so callers must null-check the
            // result. When several rows share the package and version, only the first one the
            // cursor yields is returned.
            AppTaskInfo task = null;
            SQLiteDatabase db = null;
            Cursor cr = null;
            try {
                db = helper.getReadableDatabase();
                // String.valueOf turns a null package name into the text "null" instead of passing
                // a null bind value. The version code is bound as text, and the INTEGER affinity
                // of version_code makes SQLite compare it as a number, so "5" matches a stored 5.
                String[] whereArgs = {String.valueOf(packageName),
                        String.valueOf(versionCode)};
                cr = db.query(TABLE_NAME, null, PACKAGE_NAME
                        + " = ? and " + RESOURCE_VERSION_CODE + "=?",
                        whereArgs, null, null, null);
                // A single moveToNext is enough, because only the first matching row is wanted.
                if (cr.moveToNext()) {
                    task = new AppTaskInfo();
                    initTaskInfoFromCursor(cr, task);// 从游标中初始化要返回的对象
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("DownloadAppsSqliteHelper", e);
                }
            } finally {
                if (cr != null)
                    cr.close();
                if (db != null)
                    db.close();
            }
            return task;
        }

        /**
         * Reads the same rows as search() but through the caller's helper. The database it gets is
         * closed before returning, so that helper opens a new one on its next get call.
         */
        public static ArrayList<AppTaskInfo> search(
                SQLiteOpenHelper helper) {
            ArrayList<AppTaskInfo> datas = new ArrayList<AppTaskInfo>();
            SQLiteDatabase db = null;
            Cursor cr = null;
            try {
                db = helper.getReadableDatabase();
                cr = db.query(TABLE_NAME, null, null, null, null, null, null);
                while (cr.moveToNext()) {
                    AppTaskInfo task = new AppTaskInfo();
                    initTaskInfoFromCursor(cr, task);
                    datas.add(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("DownloadAppsSqliteHelper", e);
                }
            } finally {
                if (cr != null)
                    cr.close();
                if (db != null)
                    db.close();
            }
            return datas;
        }

        /**
         * 从数据库中把所有的任务查出来放在内存列表中
         */
        public static void searchToMem(CrazyDataBaseHelper helper,
                                       Map<String, AppTaskInfo> autoDownloadTasks) {
            // Loads every row into the caller's map without clearing it first. Entries with keys
            // not found in the table survive, and loaded entries replace existing ones under the
            // same key.
            SQLiteDatabase db = null;
            Cursor cr = null;
            try {
                db = helper.getReadableDatabase();
                cr = db.query(TABLE_NAME, null, null, null, null, null, null);
                while (cr.moveToNext()) {
                    AppTaskInfo task = new AppTaskInfo();
                    initTaskInfoFromCursor(cr, task);
                    // 把任务放到内存列表中
                    String key = AutoDownloadHelper.createMapKey(
                            task.getPackageName(), task.getVersionCode());
                    autoDownloadTasks.put(key, task);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("DownloadAppsSqliteHelper", e);
                }
            } finally {
                if (cr != null)
                    cr.close();
                if (db != null)
                    db.close();
            }

        }

        /**
         * Uses a new CrazyDataBaseHelper and delegates. The nested call to the synchronized
         * overload re-enters the same class lock, because Java monitors are reentrant.
         */
        public static synchronized int insert(AppTaskInfo info) {
            CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
            return insert(info, helper);
        }

        /**
         * Works as an upsert. It returns the number of rows updated when a row with the same rid,
         * package and version exists (for example 1). Otherwise it returns the new rowid from
         * db.insert cast to int. It returns -1 when db.insert reports an error or any exception is
         * caught.
         */
        public static synchronized int insert(AppTaskInfo info,
                                              SQLiteOpenHelper helper) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                // The caller's bean gets the new creation time before the write, so the bean and
                // row agree on success. The bean keeps that time even if the write later fails.
                info.setCreateTime(System.currentTimeMillis());
                ContentValues values = new ContentValues();
                DataBaseHelper.AppsSqliteHelper
                        .initContentValuesFromTaskInfo(values, info);
                // Because this value is also part of the update branch, calling insert for a task
                // that already has a row resets that row's create_time to now.
                values.put(DOWNLOAD_ORDER, info.getCreateTime());
                // The package name is bound as is. A null value makes the Android binding throw
                // IllegalArgumentException, which the catch below turns into a return of -1.
                String[] whereArgs = {String.valueOf(info.getResId()),
                        info.getPackageName(), String.valueOf(info.getVersionCode())};
                db = helper.getWritableDatabase();
                // 已有相同记录时更新，否则插入新记录
                re = db.update(TABLE_NAME, values, RESOURCE_ID
                        + " = ? and " + PACKAGE_NAME + "=? and "
                        + RESOURCE_VERSION_CODE + "=?", whereArgs);
                // db.update returns 0 when nothing matched, and that is the only case that falls
                // through to a plain insert.
                if (re < 1) {
                    re = (int) db.insert(TABLE_NAME, null, values);
                }
                LogUtil.i("DataBaseHelper", "insert()::应用名称："
                        + info.getPackageName() + "---re = " + re);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("DownloadAppsSqliteHelper", e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * Uses a new CrazyDataBaseHelper and delegates to the two-step delete below.
         */
        public static synchronized int delete(AppTaskInfo info) {
            CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
            return delete(info, helper);
        }

        /**
         * Returns the count of rows removed by whichever step ran last, so 0 means neither match
         * found anything, and -1 means an exception was caught.
         */
        public static synchronized int delete(AppTaskInfo info,
                                              SQLiteOpenHelper helper) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                String[] whereArgs = {String.valueOf(info.getResId()),
                        info.getPackageName(), String.valueOf(info.getVersionCode())};
                // 根据resid、包名和版本号删除
                re = db.delete(TABLE_NAME, RESOURCE_ID
                        + " = ? and " + PACKAGE_NAME + "=? and "
                        + RESOURCE_VERSION_CODE + "=?", whereArgs);
                // 如果没有成功删除，则根据包名和resid删除
                if (re == 0) {
                    String[] whereArgs2 = {String.valueOf(info.getResId()),
                            info.getPackageName()};
                    re = db.delete(TABLE_NAME, RESOURCE_ID
                            + " = ? and " + PACKAGE_NAME + "=?", whereArgs2);
                }
                LogUtil.i("DataBaseHelper", "delete()::应用名称："
                        + info.getPackageName() + "---re = " + re);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("DownloadAppsSqliteHelper", e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * Removes every row for the package, whatever its rid or version. Nothing is returned, and
         * a failure is only printed, without the DebugLog trace the other methods use.
         */
        public static synchronized void deleteByPackageName(String packageName,
                                                            SQLiteOpenHelper helper) {
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                String[] whereArgs = {packageName};
                db.delete(TABLE_NAME, PACKAGE_NAME + "=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }

        /**
         * Uses a new CrazyDataBaseHelper and delegates under the same class lock.
         */
        public static synchronized int update(AppTaskInfo oldInfo,
                                              AppTaskInfo info) {
            CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
            return update(oldInfo, info, helper);
        }

        /**
         * Finds the row by the identity triple of oldInfo and overwrites it with every mapped
         * field of info plus finish_time. A row can therefore be re-keyed: with oldInfo at version
         * 3 and info at version 4, later lookups must use version 4. create_time is not written.
         * Unlike insert, no row is created when nothing matches, so the result is the updated row
         * count (0 on no match) or -1 on an exception.
         */
        public static synchronized int update(AppTaskInfo oldInfo,
                                              AppTaskInfo info, SQLiteOpenHelper helper) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                ContentValues values = new ContentValues();
                DataBaseHelper.AppsSqliteHelper
                        .initContentValuesFromTaskInfo(values, info);
                values.put(DOWNLOAD_FINISH_TIME, info.getFinishTime());
                db = helper.getWritableDatabase();
                String[] whereArgs = {String.valueOf(oldInfo.getResId()),
                        oldInfo.getPackageName(), String.valueOf(oldInfo.getVersionCode())};
                re = db.update(TABLE_NAME, values, RESOURCE_ID
                        + " = ? and " + PACKAGE_NAME + "=? and "
                        + RESOURCE_VERSION_CODE + "=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("DownloadAppsSqliteHelper", e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * Both version arguments go unread, and every step is guarded by an existence check. A
         * second run therefore finds the columns present and issues no ALTER, whatever versions
         * are passed.
         */
        public static void updateTable(int newVersion, int oldVersion,
                                       SQLiteDatabase db) {
            modifyCommonTable(TABLE_NAME, db);
            // Both added columns default to 0, so rows that existed before the upgrade read back
            // as not requested and with a down_from of 0.
            if (!checkColumnExists(db, TABLE_NAME, REQUEST_FLAG)) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + "  ADD COLUMN [" + REQUEST_FLAG + "] "
                        + "INTEGER DEFAULT (0);");
            }
            if (!checkColumnExists(db, TABLE_NAME, DOWN_FROM)) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + "  ADD COLUMN [" + DOWN_FROM + "] "
                        + "INTEGER DEFAULT (0);");
            }
        }

        /**
         * The DROP runs first, so calling this on a populated database discards every app task
         * row. The statement declares no primary key or unique index; keeping one row per rid,
         * package and version depends on the update-first step in insert.
         */
        static void create(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            // rid is the only NOT NULL column here, and its conflict clause FAIL stops just the
            // failing statement. Numeric columns default to 0, except create_time and finish_time,
            // which default to -1.
            db.execSQL("CREATE TABLE [" + TABLE_NAME
                    + "] ("
                    + "["
                    + RESOURCE_ID
                    + "] LARGEINT NOT NULL ON CONFLICT FAIL, "
                    + // 资源ID
                    "["
                    + PACKAGE_NAME
                    + "] TEXT, "
                    + // 包名
                    "["
                    + RESOURCE_NAME
                    + "] TEXT, "
                    + // 应用名称
                    "["
                    + FILE_SUFFIX
                    + "] TEXT, "
                    + // 文件后缀名
                    "["
                    + RESOURCE_DOWNLOAD_URL
                    + "] TEXT, "
                    + // 资源所在的url
                    "["
                    + RESOURCE_VERSION_CODE
                    + "] INTEGER DEFAULT (0), "
                    + // 版本号
                    "["
                    + RESOURCE_SIZE
                    + "] INT64 DEFAULT (0),"
                    + // 文件大小
                    "["
                    + RESOURCE_VERSION_NAME
                    + "] TEXT, "
                    + // 版本名称
                    "["
                    + DOWNLOAD_ID
                    + "] INT," +
                    // 下载ID
                    "["
                    + DOWNLOAD_TYPE
                    + "] INT," +
                    // 下载类型
                    "["
                    + DOWN_FROM
                    + "] INT," +
                    // 下载来源
                    "["
                    + DOWNLOAD_VERSION
                    + "] INT," +
                    // 下载版本
                    "["
                    + DOWNLOAD_STATE
                    + "] INT," +
                    // 下载状态
                    "["
                    + ERROR_COUNT
                    + "] INT DEFAULT(0),"
                    + // 下载错误的次数
                    // 是否在服务器端，默认值是0，请求成功后，设置为1，在服务器上的应用数据就都取下来了，不再请求服务器
                    "["
                    + REQUEST_FLAG
                    + "] INTEGER DEFAULT (0),"
                    +
                    "["
                    + DOWNLOAD_ORDER
                    + "] INT64 DEFAULT (-1),"
                    +
                    "["
                    + DOWNLOAD_FINISH_TIME
                    + "] INT64 DEFAULT (-1),"
                    +
                    "["
                    + PICTURE_URL + "] TEXT" + // 应用的图片地址
                    ");");
        }
    }

    /**
     * Keeps data package tasks in datapackage_info, identified by rid plus name. None of its
     * methods are synchronized, and each opens its own CrazyDataBaseHelper. Its insert does not
     * look for an existing row, so inserting the same task twice gives two rows that later delete
     * and update calls both match.
     */
    public static class DataPackageSqliteHelper {
        /**
         * The simple class name, passed as the label to DebugLog.traceError when insert fails.
         */
        static final String tag = DataBaseHelper.DataPackageSqliteHelper.class
                .getSimpleName();

        final static String TABLE_NAME = "datapackage_info";

        final static String RESOURCE_ID = "rid";
        final static String RESOURCE_NAME = "name";
        final static String SIZE = "size";
        final static String RESOURCE_DOWNLOAD_URL = "url";
        final static String RESOURCE_LOGO = "logo_url";
        final static String DOWNLOAD_ID = "down_id";
        final static String DOWNLOAD_TYPE = "down_type";
        final static String DOWNLOAD_STATE = "down_state";
        final static String DOWNLOAD_ORDER = "create_time";
        final static String DOWNLOAD_FINISH_TIME = "finish_time";
        /**
         * rslt, identifier and installedpath are text columns stored and returned unchanged,
         * without parsing.
         */
        final static String DOWNLOAD_RSLT_STR = "rslt";
        final static String DOWNLOAD_App_Identifier = "identifier";
        final static String DOWNLOAD_App_Installedpath = "installedpath";
        final static String FILE_SUFFIX = "suffix";
        final static String ERROR_COUNT = "error_count";// 下载错误的次数

        /**
         * Copies every row into a new bean. On an exception it returns the beans read so far, and
         * an empty table gives an empty list.
         */
        public static ArrayList<DataPackageTaskInfo> searchAll() {
            ArrayList<DataPackageTaskInfo> datas = new ArrayList<DataPackageTaskInfo>();
            SQLiteDatabase db = null;
            Cursor cr = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getReadableDatabase();
                cr = db.query(TABLE_NAME, null, null, null, null, null, null);
                while (cr.moveToNext()) {
                    DataPackageTaskInfo task = new DataPackageTaskInfo();
                    task.setResId(cr.getInt(cr.getColumnIndex(RESOURCE_ID)));
                    task.setName(cr.getString(cr.getColumnIndex(RESOURCE_NAME)));
                    task.setUrl(cr
                            .getString(cr.getColumnIndex(RESOURCE_DOWNLOAD_URL)));
                    task.setDownType(cr.getInt(cr.getColumnIndex(DOWNLOAD_TYPE)));
                    task.setTaskId(cr.getInt(cr.getColumnIndex(DOWNLOAD_ID)));
                    task.setSize(cr.getLong(cr.getColumnIndex(SIZE)));
                    task.setDownState(cr.getInt(cr.getColumnIndex(DOWNLOAD_STATE)));
                    task.setCreateTime(cr
                            .getLong(cr.getColumnIndex(DOWNLOAD_ORDER)));
                    task.setFinishTime(cr
                            .getLong(cr.getColumnIndex(DOWNLOAD_FINISH_TIME)));
                    task.setLogo(cr.getString(cr.getColumnIndex(RESOURCE_LOGO)));
                    task.setRslt(cr.getString(cr.getColumnIndex(DOWNLOAD_RSLT_STR)));
                    task.setAppIdentifier(cr.getString(cr.getColumnIndex(DOWNLOAD_App_Identifier)));
                    task.setInstalledpath(cr.getString(cr.getColumnIndex(DOWNLOAD_App_Installedpath)));
                    task.setSuffix(cr.getString(cr.getColumnIndex(FILE_SUFFIX)));
                    task.setSize(cr.getLong(cr.getColumnIndex(SIZE)));
                    task.setErrorCount(cr.getInt(cr.getColumnIndex(ERROR_COUNT)));
                    datas.add(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError(
                            "DownloadDataPackageSqliteHelper", e);
                }
            } finally {
                if (cr != null)
                    cr.close();
                if (db != null)
                    db.close();
            }
            return datas;
        }

        /**
         * Returns 0 on success and -1 on failure; the rowid from db.insert is discarded. The
         * creation time is taken from the clock and written only to the row, leaving the bean's
         * own create time as it was. error_count and finish_time are not written, so new rows take
         * their defaults of 0 and -1.
         */
        public static int insert(DataPackageTaskInfo info) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                ContentValues values = new ContentValues();
                values.put(RESOURCE_ID, info.getResId());
                values.put(RESOURCE_NAME, info.getName());
                values.put(RESOURCE_DOWNLOAD_URL, info.getUrl());
                values.put(DOWNLOAD_TYPE, info.getDownType());
                values.put(DOWNLOAD_ID, info.getTaskId());
                values.put(DOWNLOAD_STATE, info.getDownState());
                values.put(DOWNLOAD_ORDER, System.currentTimeMillis());
                values.put(RESOURCE_LOGO, info.getLogo());
                values.put(DOWNLOAD_RSLT_STR, info.getRslt());
                values.put(DOWNLOAD_App_Identifier, info.getAppIdentifier());
                values.put(SIZE, info.getSize());
                values.put(DOWNLOAD_App_Installedpath, info.getInstalledpath());
                values.put(FILE_SUFFIX, info.getSuffix());

                // 数据库操作
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getWritableDatabase();
                // SQLiteDatabase.insert reports SQL errors by returning -1 instead of throwing. A
                // null url, which violates NOT NULL ON CONFLICT ROLLBACK, therefore makes this
                // method return -1.
                re = (db.insert(TABLE_NAME, null, values) == -1L ? -1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError(tag, e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * Removes rows whose rid and name both match and returns their count. 0 means nothing
         * matched, and -1 means an exception, such as the one raised by binding a null name.
         */
        public static int delete(DataPackageTaskInfo info) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getWritableDatabase();
                String whereArgs[] = {String.valueOf(info.getResId()),
                        info.getName()};
                re = db.delete(TABLE_NAME, RESOURCE_ID
                        + " = ? and " + RESOURCE_NAME + "=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError(
                            "DownloadDataPackageSqliteHelper", e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * The where clause uses the rid and name of the same bean whose values are written, so a
         * task cannot be renamed through this method. It writes finish_time and error_count but
         * not create_time, and returns the number of rows changed.
         */
        public static int update(DataPackageTaskInfo info) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(RESOURCE_ID, info.getResId());
                values.put(RESOURCE_NAME, info.getName());
                values.put(RESOURCE_DOWNLOAD_URL, info.getUrl());
                values.put(DOWNLOAD_TYPE, info.getDownType());
                values.put(DOWNLOAD_ID, info.getTaskId());
                values.put(DOWNLOAD_STATE, info.getDownState());
                values.put(DOWNLOAD_FINISH_TIME, info.getFinishTime());
                values.put(RESOURCE_LOGO, info.getLogo());
                values.put(DOWNLOAD_RSLT_STR, info.getRslt());
                values.put(SIZE, info.getSize());
                values.put(DOWNLOAD_App_Identifier, info.getAppIdentifier());
                values.put(DOWNLOAD_App_Installedpath, info.getInstalledpath());
                values.put(FILE_SUFFIX, info.getSuffix());
                values.put(SIZE, info.getSize());
                values.put(ERROR_COUNT, info.getErrorCount());

                String whereArgs[] = {String.valueOf(info.getResId()),
                        info.getName()};
                re = db.update(TABLE_NAME, values, RESOURCE_ID
                        + " = ? and " + RESOURCE_NAME + "=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError(
                            "DownloadDataPackageSqliteHelper", e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * Drops any existing table before creating it, so existing data package rows are lost.
         * Both rid and url are NOT NULL with ON CONFLICT ROLLBACK, so a row missing either is
         * rejected.
         */
        static void create(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("CREATE TABLE [" + TABLE_NAME
                    + "] ("
                    + "  ["
                    + RESOURCE_ID
                    + "] INT64 NOT NULL ON CONFLICT ROLLBACK, "
                    + /* 资源ID */
                    "  ["
                    + DOWNLOAD_TYPE
                    + "] INT,"
                    + /* 下载类型 */
                    "["
                    + SIZE
                    + "] INT64 DEFAULT (0),"
                    + /* 文件大小*/
                    "["
                    + FILE_SUFFIX
                    + "] TEXT,"
                    + /* 文件后缀名*/
                    "  ["
                    + RESOURCE_NAME
                    + "] TEXT, "
                    + /* 资源名称 */
                    "   ["
                    + RESOURCE_LOGO
                    + "] TEXT, "
                    + /* 资源Logo */
                    "   ["
                    + DOWNLOAD_RSLT_STR
                    + "] TEXT, "
                    + /* 下载返回的结果字符串 */
                    "   ["
                    + DOWNLOAD_App_Identifier
                    + "] TEXT, "
                    + /* the app identifier */
                    "  ["
                    + DOWNLOAD_ID
                    + "] INT,"
                    + /* 下载ID */
                    "["
                    + DOWNLOAD_App_Installedpath
                    + "] TEXT,"
                    + /* 安装路径*/
                    "  ["
                    + DOWNLOAD_STATE
                    + "] INT,"
                    + /* 下载状态 */
                    "["
                    + ERROR_COUNT
                    + "] INT DEFAULT(0),"
                    + // 下载错误的次数
                    "["
                    + DOWNLOAD_ORDER
                    + "] INT64 DEFAULT (-1),"
                    + // 任务创建时间
                    "["
                    + DOWNLOAD_FINISH_TIME
                    + "] INT64 DEFAULT (-1),"
                    + // 任务完成时间
                    "  ["
                    + RESOURCE_DOWNLOAD_URL
                    + "] TEXT NOT NULL ON CONFLICT ROLLBACK" + /* 下载地址 */
                    ");");
        }

        /**
         * For a database that predates this table, the table is built from scratch.
         * modifyCommonTable then finds all five common columns already in the new CREATE text and
         * issues no ALTER.
         */
        public static void updateTable(int newVersion, int oldVersion,
                                       SQLiteDatabase db) {
            // 如果不存在表，需要创建一个新表
            if (!checkTableExists(db, TABLE_NAME)) {
                create(db);
            }
            modifyCommonTable(TABLE_NAME, db);
        }
    }

    /**
     * Keeps picture tasks in pic_info, identified by rid plus name. It follows the same
     * unsynchronized pattern of one CrazyDataBaseHelper per call and a plain insert without a
     * prior lookup.
     */
    public static class PictureSqliteHelper {
        static final String tag = DataBaseHelper.PictureSqliteHelper.class
                .getSimpleName();

        final static String TABLE_NAME = "pic_info";

        final static String RESOURCE_ID = "rid";
        final static String RESOURCE_NAME = "name";
        final static String SIZE = "size";
        final static String RESOURCE_DOWNLOAD_URL = "url";
        final static String DOWNLOAD_ID = "down_id";
        final static String DOWNLOAD_TYPE = "down_type";
        final static String DOWNLOAD_STATE = "down_state";
        final static String DOWNLOAD_ORDER = "create_time";
        final static String DOWNLOAD_FINISH_TIME = "finish_time";
        final static String FILE_SUFFIX = "suffix";
        final static String ERROR_COUNT = "error_count"; // 下载错误的次数
        final static String DOWN_FROM = "down_from"; // 任务下载来源

        /**
         * Copies each row into a new PicTaskInfo. On an exception it returns the beans read so
         * far.
         */
        public static ArrayList<PicTaskInfo> searchAll() {
            ArrayList<PicTaskInfo> datas = new ArrayList<PicTaskInfo>();
            SQLiteDatabase db = null;
            Cursor cr = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getReadableDatabase();
                cr = db.query(TABLE_NAME, null, null, null, null, null, null);
                while (cr.moveToNext()) {
                    PicTaskInfo task = new PicTaskInfo();
                    task.setResId(cr.getInt(cr.getColumnIndex(RESOURCE_ID)));
                    task.setName(cr.getString(cr.getColumnIndex(RESOURCE_NAME)));
                    task.setUrl(cr
                            .getString(cr.getColumnIndex(RESOURCE_DOWNLOAD_URL)));
                    task.setDownType(cr.getInt(cr.getColumnIndex(DOWNLOAD_TYPE)));
                    task.setTaskId(cr.getInt(cr.getColumnIndex(DOWNLOAD_ID)));
                    task.setDownState(cr.getInt(cr.getColumnIndex(DOWNLOAD_STATE)));
                    task.setCreateTime(cr
                            .getLong(cr.getColumnIndex(DOWNLOAD_ORDER)));
                    task.setFinishTime(cr
                            .getLong(cr.getColumnIndex(DOWNLOAD_FINISH_TIME)));
                    task.setSuffix(cr.getString(cr.getColumnIndex(FILE_SUFFIX)));
                    task.setSize(cr.getLong(cr.getColumnIndex(SIZE)));
                    task.setErrorCount(cr.getInt(cr.getColumnIndex(ERROR_COUNT)));
                    datas.add(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("DownloadAppsSqliteHelper", e);
                }
            } finally {
                if (cr != null)
                    cr.close();
                if (db != null)
                    db.close();
            }
            return datas;
        }

        /**
         * Stamps the creation time into the bean before writing, so the caller's bean carries the
         * stored value. It returns 0 on success or -1 on failure. error_count is left to its
         * default of 0.
         */
        public static int insert(PicTaskInfo info) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                ContentValues values = new ContentValues();
                values.put(RESOURCE_ID, info.getResId());
                values.put(RESOURCE_NAME, info.getName());
                values.put(RESOURCE_DOWNLOAD_URL, info.getUrl());
                values.put(DOWNLOAD_TYPE, info.getDownType());
                values.put(DOWNLOAD_ID, info.getTaskId());
                values.put(DOWNLOAD_STATE, info.getDownState());
                values.put(DOWNLOAD_FINISH_TIME, info.getFinishTime());
                info.setCreateTime(System.currentTimeMillis());
                values.put(DOWNLOAD_ORDER, info.getCreateTime());
                values.put(FILE_SUFFIX, info.getSuffix());
                values.put(SIZE, info.getSize());

                // 数据库操作
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getWritableDatabase();
                re = (db.insert(TABLE_NAME, null, values) == -1L ? -1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError(tag, e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * Deletes by rid and name and returns the removed row count, or -1 if an exception is
         * caught.
         */
        public static int delete(PicTaskInfo info) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getWritableDatabase();
                String whereArgs[] = {String.valueOf(info.getResId()),
                        info.getName()};
                re = db.delete(TABLE_NAME, RESOURCE_ID
                        + " = ? and " + RESOURCE_NAME + "=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("DownloadAppsSqliteHelper", e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * Unlike the other update methods, this one also writes create_time from the bean. A bean
         * whose create time was never set from insert or searchAll replaces the stored time with
         * whatever the bean holds. It returns the number of rows changed.
         */
        public static int update(PicTaskInfo info) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(RESOURCE_ID, info.getResId());
                values.put(RESOURCE_NAME, info.getName());
                values.put(RESOURCE_DOWNLOAD_URL, info.getUrl());
                values.put(DOWNLOAD_TYPE, info.getDownType());
                values.put(DOWNLOAD_ID, info.getTaskId());
                values.put(DOWNLOAD_STATE, info.getDownState());
                values.put(DOWNLOAD_FINISH_TIME, info.getFinishTime());
                values.put(DOWNLOAD_ORDER, info.getCreateTime());
                values.put(FILE_SUFFIX, info.getSuffix());
                values.put(SIZE, info.getSize());
                values.put(ERROR_COUNT, info.getErrorCount());

                String whereArgs[] = {String.valueOf(info.getResId()),
                        info.getName()};
                re = db.update(TABLE_NAME, values, RESOURCE_ID
                        + " = ? and " + RESOURCE_NAME + "=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("DownloadAppsSqliteHelper", e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * Drops any existing pic_info table before creating it. rid and url are NOT NULL with ON
         * CONFLICT ROLLBACK.
         */
        static void create(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("CREATE TABLE [" + TABLE_NAME
                    + "] ("
                    + "  ["
                    + RESOURCE_ID
                    + "] INT64 NOT NULL ON CONFLICT ROLLBACK, "
                    + /* 资源ID */
                    "  ["
                    + DOWNLOAD_TYPE
                    + "] INT,"
                    + /* 下载类型 */
                    "  ["
                    + RESOURCE_NAME
                    + "] TEXT, "
                    + /* 资源名称 */
                    "  ["
                    + FILE_SUFFIX
                    + "] TEXT, "
                    + /* 文件后缀名 */
                    "  ["
                    + DOWNLOAD_ID
                    + "] INT,"
                    + /* 下载ID */
                    "["
                    + SIZE
                    + "] INT64 DEFAULT (0),"
                    + /* 文件大小 */
                    "  ["
                    + DOWNLOAD_STATE
                    + "] INT,"
                    + /* 下载状态 */
                    "["
                    + ERROR_COUNT
                    + "] INT DEFAULT(0),"
                    + // 下载错误的次数
                    "["
                    + DOWNLOAD_ORDER
                    + "] INT64 DEFAULT (-1),"
                    +
                    // 任务创建时间
                    "["
                    + DOWNLOAD_FINISH_TIME
                    + "] INT64 DEFAULT (-1),"
                    + // 任务完成时间
                    "  ["
                    + RESOURCE_DOWNLOAD_URL
                    + "] TEXT NOT NULL ON CONFLICT ROLLBACK" + /* 下载地址 */
                    ");");
        }

        /**
         * Adds the common columns, then size with default 0 and down_from with default 0, each
         * only when the stored CREATE text lacks the name.
         */
        public static void updateTable(int newVersion, int oldVersion,
                                       SQLiteDatabase db) {
            modifyCommonTable(TABLE_NAME, db);
            if (!checkColumnExists(db, TABLE_NAME, SIZE)) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + "  ADD COLUMN [" + SIZE + "] "
                        + "INT64 DEFAULT (0);");
            }
            if (!checkColumnExists(db, TABLE_NAME, DOWN_FROM)) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + "  ADD COLUMN [" + DOWN_FROM + "] INT DEFAULT (0);");
            }
        }
    }

    /**
     * Keeps ring tasks in ring_info, identified by rid plus name, along with duration, ring type
     * and a logo.
     */
    public static class RingSqliteHelper {
        /**
         * The simple class name, passed as the label to DebugLog.traceError by most methods of
         * this helper.
         */
        static final String tag = DataBaseHelper.RingSqliteHelper.class
                .getSimpleName();

        final static String TABLE_NAME = "ring_info";

        final static String RESOURCE_ID = "rid";
        final static String RESOURCE_NAME = "name";
        final static String RESOURCE_DOWNLOAD_URL = "url";
        final static String DOWNLOAD_ID = "down_id";
        final static String ARTIST = "artist";
        final static String DOWNLOAD_TYPE = "down_type";
        final static String DOWNLOAD_STATE = "down_state";
        final static String DURATION = "duration";
        final static String DOWNLOAD_ORDER = "create_time";
        final static String DOWNLOAD_FINISH_TIME = "finish_time";
        final static String RING_TYPE = "ring_type";
        final static String RING_LOGO = "logo";
        final static String FILE_SUFFIX = "suffix";
        final static String SIZE = "size";
        final static String ERROR_COUNT = "error_count";

        /**
         * Copies each row into a new RingTaskInfo, including duration, ring type and logo. On an
         * exception it returns the beans read so far.
         */
        public static ArrayList<RingTaskInfo> searchAll() {
            ArrayList<RingTaskInfo> datas = new ArrayList<RingTaskInfo>();
            SQLiteDatabase db = null;
            Cursor cr = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getReadableDatabase();
                cr = db.query(TABLE_NAME, null, null, null, null, null, null);
                while (cr.moveToNext()) {
                    RingTaskInfo task = new RingTaskInfo();
                    task.setResId(cr.getInt(cr.getColumnIndex(RESOURCE_ID)));
                    task.setName(cr.getString(cr.getColumnIndex(RESOURCE_NAME)));
                    task.setUrl(cr
                            .getString(cr.getColumnIndex(RESOURCE_DOWNLOAD_URL)));
                    task.setDownType(cr.getInt(cr.getColumnIndex(DOWNLOAD_TYPE)));
                    task.setTaskId(cr.getInt(cr.getColumnIndex(DOWNLOAD_ID)));
                    task.setDownState(cr.getInt(cr.getColumnIndex(DOWNLOAD_STATE)));
                    task.setCreateTime(cr
                            .getLong(cr.getColumnIndex(DOWNLOAD_ORDER)));
                    task.setFinishTime(cr
                            .getLong(cr.getColumnIndex(DOWNLOAD_FINISH_TIME)));
                    task.setDuration(cr.getInt(cr.getColumnIndex(DURATION)));
                    task.setRingType(cr.getInt(cr.getColumnIndex(RING_TYPE)));
                    task.setLogo(cr.getString(cr.getColumnIndex(RING_LOGO)));
                    task.setSuffix(cr.getString(cr.getColumnIndex(FILE_SUFFIX)));
                    task.setSize(cr.getLong(cr.getColumnIndex(SIZE)));
                    task.setErrorCount(cr.getInt(cr.getColumnIndex(ERROR_COUNT)));
                    datas.add(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError(tag, e);
                }
            } finally {
                if (cr != null)
                    cr.close();
                if (db != null)
                    db.close();
            }
            return datas;
        }

        /**
         * Sets the bean's creation time first and then stores the same value. It returns 0 on
         * success or -1 on failure, and error_count takes the column default of 0.
         */
        public static int insert(RingTaskInfo info) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                ContentValues values = new ContentValues();
                values.put(RESOURCE_ID, info.getResId());
                values.put(RESOURCE_NAME, info.getName());
                values.put(RESOURCE_DOWNLOAD_URL, info.getUrl());
                values.put(DOWNLOAD_TYPE, info.getDownType());
                values.put(DOWNLOAD_ID, info.getTaskId());
                info.setCreateTime(System.currentTimeMillis());
                values.put(DOWNLOAD_ORDER, info.getCreateTime());
                values.put(DURATION, info.getDuration());
                values.put(DOWNLOAD_STATE, info.getDownState());
                values.put(DOWNLOAD_FINISH_TIME, info.getFinishTime());
                values.put(RING_TYPE, info.getRingType());
                values.put(RING_LOGO, info.getLogo());
                values.put(FILE_SUFFIX, info.getSuffix());
                values.put(SIZE, info.getSize());

                // 数据库操作
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getWritableDatabase();
                re = (db.insert(TABLE_NAME, null, values) == -1L ? -1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError(tag, e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * Deletes by rid and name and returns the removed row count, or -1 if an exception is
         * caught.
         */
        public static int delete(RingTaskInfo info) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getWritableDatabase();
                String whereArgs[] = {String.valueOf(info.getResId()),
                        info.getName()};
                re = db.delete(TABLE_NAME, RESOURCE_ID
                        + " = ? and " + RESOURCE_NAME + "=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError(tag, e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * Matches by the bean's own rid and name and rewrites the rest, except create_time, which
         * keeps the value from insert. It returns the number of rows changed.
         */
        public static int update(RingTaskInfo info) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(RESOURCE_ID, info.getResId());
                values.put(RESOURCE_NAME, info.getName());
                values.put(RESOURCE_DOWNLOAD_URL, info.getUrl());
                values.put(DOWNLOAD_TYPE, info.getDownType());
                values.put(DOWNLOAD_ID, info.getTaskId());
                values.put(DOWNLOAD_STATE, info.getDownState());
                values.put(DOWNLOAD_FINISH_TIME, info.getFinishTime());
                values.put(DURATION, info.getDuration());
                values.put(RING_TYPE, info.getRingType());
                values.put(RING_LOGO, info.getLogo());
                values.put(FILE_SUFFIX, info.getSuffix());
                values.put(SIZE, info.getSize());
                values.put(ERROR_COUNT, info.getErrorCount());

                String whereArgs[] = {String.valueOf(info.getResId()),
                        info.getName()};
                re = db.update(TABLE_NAME, values, RESOURCE_ID
                        + " = ? and " + RESOURCE_NAME + "=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("DownloadAppsSqliteHelper", e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * Drops and rebuilds ring_info. duration defaults to 0, the timestamps to -1, and rid and
         * url reject nulls with ROLLBACK.
         */
        static void create(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("CREATE TABLE [" + TABLE_NAME
                    + "] ("
                    + "  ["
                    + RESOURCE_ID
                    + "] INT64 NOT NULL ON CONFLICT ROLLBACK, "
                    + /* 资源ID */
                    "  ["
                    + DOWNLOAD_ID
                    + "] INT, "
                    + /* 下载ID */
                    "  ["
                    + RESOURCE_NAME
                    + "] TEXT, "
                    + /* 资源名称 */
                    "  ["
                    + ARTIST
                    + "] TEXT,"
                    + /* 歌手 */
                    "["
                    + FILE_SUFFIX
                    + "] TEXT,"
                    + /* 文件名后缀 */
                    "  ["
                    + DOWNLOAD_TYPE
                    + "] INT,"
                    + // 下载类型
                    "["
                    + SIZE
                    + "] INT64 DEFAULT (0),"
                    + /* 文件大小*/
                    "  ["
                    + DOWNLOAD_STATE
                    + "] INT,"
                    + /* 下载状态 */
                    "  ["
                    + RING_TYPE
                    + "] INT," + /* 铃声类型 */
                    "["
                    + DOWNLOAD_ORDER
                    + "] INT64 DEFAULT (-1),"
                    + // 任务创建时间
                    "  ["
                    + RING_LOGO
                    + "] TEXT,"
                    + // logo 地址
                    "["
                    + ERROR_COUNT
                    + "] INT DEFAULT(0),"
                    + // 下载错误的次数
                    "["
                    + DOWNLOAD_FINISH_TIME
                    + "] INT64 DEFAULT (-1),"
                    + // 任务完成时间
                    "  ["
                    + DURATION
                    + "] INT DEFAULT (0)," + /* 铃声持续时间 */
                    "  ["
                    + RESOURCE_DOWNLOAD_URL
                    + "] TEXT NOT NULL ON CONFLICT ROLLBACK" + /* 下载地址 */
                    ");");
        }

        /**
         * After the common columns, this adds ring_type with no default, size with default 0 and
         * logo as plain text, each only if the stored CREATE text lacks that name. Rows present
         * before the upgrade get NULL in ring_type and logo.
         */
        public static void updateTable(int newVersion, int oldVersion,
                                       SQLiteDatabase db) {
            modifyCommonTable(TABLE_NAME, db);
            if (!checkColumnExists(db, TABLE_NAME, RING_TYPE)) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + "  ADD COLUMN [" + RING_TYPE + "] INT;");
            }
            if (!checkColumnExists(db, TABLE_NAME, SIZE)) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + "  ADD COLUMN [" + SIZE + "] " + "INT64 DEFAULT (0);");
            }
            if (!checkColumnExists(db, TABLE_NAME, RING_LOGO)) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + "  ADD COLUMN [" + RING_LOGO + "] " + "TEXT;");
            }
        }
    }

    /**
     * Keeps theme tasks in theme_info, identified by rid plus name, with a logo URL.
     */
    public static class ThemeSqilteHelper {
        /**
         * The simple class name, passed as the label to DebugLog.traceError by most methods of
         * this helper.
         */
        static final String tag = DataBaseHelper.ThemeSqilteHelper.class
                .getSimpleName();

        final static String TABLE_NAME = "theme_info";

        final static String RESOURCE_ID = "rid";
        final static String RESOURCE_NAME = "name";
        final static String RESOURCE_LOGO = "logo_url";
        final static String RESOURCE_DOWNLOAD_URL = "url";
        final static String DOWNLOAD_ID = "down_id";
        final static String DOWNLOAD_TYPE = "down_type";
        final static String DOWNLOAD_STATE = "down_state";
        final static String DOWNLOAD_ORDER = "create_time";
        final static String DOWNLOAD_FINISH_TIME = "finish_time";
        final static String FILE_SUFFIX = "suffix";
        final static String SIZE = "size";
        final static String ERROR_COUNT = "error_count";

        /**
         * Copies each row into a new ThemeTaskInfo, including the logo. On an exception it returns
         * the beans read so far.
         */
        public static ArrayList<ThemeTaskInfo> searchAll() {
            ArrayList<ThemeTaskInfo> datas = new ArrayList<ThemeTaskInfo>();
            SQLiteDatabase db = null;
            Cursor cr = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getReadableDatabase();
                cr = db.query(TABLE_NAME, null, null, null, null, null, null);
                while (cr.moveToNext()) {
                    ThemeTaskInfo task = new ThemeTaskInfo();
                    task.setResId(cr.getInt(cr.getColumnIndex(RESOURCE_ID)));
                    task.setName(cr.getString(cr.getColumnIndex(RESOURCE_NAME)));
                    task.setUrl(cr
                            .getString(cr.getColumnIndex(RESOURCE_DOWNLOAD_URL)));
                    task.setLogo(cr.getString(cr.getColumnIndex(RESOURCE_LOGO)));
                    task.setDownType(cr.getInt(cr.getColumnIndex(DOWNLOAD_TYPE)));
                    task.setTaskId(cr.getInt(cr.getColumnIndex(DOWNLOAD_ID)));
                    task.setDownState(cr.getInt(cr.getColumnIndex(DOWNLOAD_STATE)));
                    task.setCreateTime(cr
                            .getLong(cr.getColumnIndex(DOWNLOAD_ORDER)));
                    task.setFinishTime(cr
                            .getLong(cr.getColumnIndex(DOWNLOAD_FINISH_TIME)));
                    task.setSuffix(cr.getString(cr.getColumnIndex(FILE_SUFFIX)));
                    task.setSize(cr.getLong(cr.getColumnIndex(SIZE)));
                    task.setErrorCount(cr.getInt(cr.getColumnIndex(ERROR_COUNT)));
                    datas.add(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError(tag, e);
                }
            } finally {
                if (cr != null)
                    cr.close();
                if (db != null)
                    db.close();
            }
            return datas;
        }

        /**
         * Writes the logo along with the other fields and stamps the creation time into the bean
         * before storing it. It returns 0 on success or -1 on failure.
         */
        public static int insert(ThemeTaskInfo info) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                ContentValues values = new ContentValues();
                values.put(RESOURCE_ID, info.getResId());
                values.put(RESOURCE_NAME, info.getName());
                values.put(RESOURCE_DOWNLOAD_URL, info.getUrl());
                values.put(RESOURCE_LOGO, info.getLogo());
                values.put(DOWNLOAD_TYPE, info.getDownType());
                values.put(DOWNLOAD_ID, info.getTaskId());
                values.put(DOWNLOAD_STATE, info.getDownState());
                info.setCreateTime(System.currentTimeMillis());
                values.put(DOWNLOAD_ORDER, info.getCreateTime());
                values.put(FILE_SUFFIX, info.getSuffix());
                values.put(SIZE, info.getSize());

                // 数据库操作
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getWritableDatabase();
                re = (db.insert(TABLE_NAME, null, values) == -1L ? -1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError(tag, e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * Deletes by rid and name and returns the removed row count, or -1 if an exception is
         * caught.
         */
        public static int delete(ThemeTaskInfo info) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getWritableDatabase();
                String whereArgs[] = {String.valueOf(info.getResId()),
                        info.getName()};
                re = db.delete(TABLE_NAME, RESOURCE_ID
                        + " = ? and " + RESOURCE_NAME + "=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError(tag, e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * The logo and create_time columns are not written here, so they keep the values stored by
         * insert. The bean's rid and name select the row, and the result is the number of rows
         * changed.
         */
        public static int update(ThemeTaskInfo info) {
            int re = -1;
            SQLiteDatabase db = null;
            try {
                CrazyDataBaseHelper helper = new CrazyDataBaseHelper();
                db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(RESOURCE_ID, info.getResId());
                values.put(RESOURCE_NAME, info.getName());
                values.put(RESOURCE_DOWNLOAD_URL, info.getUrl());
                values.put(DOWNLOAD_TYPE, info.getDownType());
                values.put(DOWNLOAD_ID, info.getTaskId());
                values.put(DOWNLOAD_STATE, info.getDownState());
                values.put(DOWNLOAD_FINISH_TIME, info.getFinishTime());
                values.put(FILE_SUFFIX, info.getSuffix());
                values.put(SIZE, info.getSize());
                values.put(ERROR_COUNT, info.getErrorCount());

                String whereArgs[] = {String.valueOf(info.getResId()),
                        info.getName()};
                re = db.update(TABLE_NAME, values, RESOURCE_ID
                        + " = ? and " + RESOURCE_NAME + "=?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugConfig.debug_task_error) {
                    DebugLog.traceError("DownloadAppsSqliteHelper", e);
                }
            } finally {
                if (db != null)
                    db.close();
            }
            return re;
        }

        /**
         * The size column is declared first here. That is harmless, because searchAll reads
         * columns by name rather than by position.
         */
        static void create(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("CREATE TABLE [" + TABLE_NAME
                    + "] ("
                    + /* 文件大小*/
                    "["
                    + SIZE
                    + "] INT64 DEFAULT (0),"
                    + "  ["
                    + RESOURCE_ID
                    + "] INT64 NOT NULL ON CONFLICT ROLLBACK, "
                    + /* 资源ID */"  ["
                    + RESOURCE_NAME
                    + "] TEXT, "
                    + /* 资源名称 */"  ["
                    + RESOURCE_LOGO
                    + "] TEXT,"
                    + // logo 地址
                    "["
                    + FILE_SUFFIX
                    + "] TEXT,"
                    + /* 文件后缀名 */"  ["
                    + DOWNLOAD_TYPE
                    + "] INT,"
                    + // 下载类型
                    "  ["
                    + DOWNLOAD_ID
                    + "] INT,"
                    + // 下载ID
                    "  ["
                    + DOWNLOAD_STATE
                    + "] INT,"
                    + /* 下载状态 */"["
                    + ERROR_COUNT
                    + "] INT DEFAULT(0),"
                    + // 下载错误的次数
                    "["
                    + DOWNLOAD_ORDER
                    + "] INT64 DEFAULT (-1),"
                    + // 任务创建时间
                    "["
                    + DOWNLOAD_FINISH_TIME
                    + "] INT64 DEFAULT (-1),"
                    + // 任务完成时间
                    "  ["
                    + RESOURCE_DOWNLOAD_URL
                    + "] TEXT NOT NULL ON CONFLICT ROLLBACK" + /* 下载地址 */
                    ");");
        }

        /**
         * Adds the common columns and then size with default 0, skipping any name already present
         * in the stored CREATE text.
         */
        public static void updateTable(int newVersion, int oldVersion,
                                       SQLiteDatabase db) {
            modifyCommonTable(TABLE_NAME, db);
            if (!checkColumnExists(db, TABLE_NAME, SIZE)) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + "  ADD COLUMN [" + SIZE + "] " + "INT64 DEFAULT (0);");
            }
        }
    }

    /**
     * Looks up the table's row in sqlite_master and tests its stored CREATE statement with LIKE
     * '%column%'. SQLite appends columns added by ALTER TABLE ADD COLUMN to that text, so upgraded
     * columns are found as well. Any occurrence of the text counts, so the test matches whole
     * names and parts of longer identifiers alike; LIKE also ignores ASCII case.
     */
    private static boolean checkColumnExists(SQLiteDatabase db,
                                             String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "select * from sqlite_master where name = ? and sql like ?";
            cursor = db.rawQuery(sql, new String[]{tableName, "%"
                    + columnName + "%"});
            // One returned row means the table exists and its SQL contains the name. No row,
            // whether because the table is missing or the name is absent, leaves the result false.
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }

        } catch (Exception e) {
            // The exception's message is read and dropped, so a failed query returns false.
            // Callers then go on to try the ALTER.
            e.getMessage();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns true when sqlite_master lists an entry of type table with exactly this name. An
     * index or view with the same name does not count. A failed query returns false.
     */
    private static boolean checkTableExists(SQLiteDatabase db, String tableName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "select * from sqlite_master where type = 'table' and name = ?;";
            cursor = db.rawQuery(sql, new String[]{tableName});
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Adds the five columns shared by all five tables when they are missing. create_time,
     * finish_time and down_state default to -1, suffix has no default, and error_count defaults to
     * 0. The literals must match the column constants in each helper, because the helpers read and
     * write these columns by those names.
     */
    private static void modifyCommonTable(String tableName, SQLiteDatabase db) {
        // 创建时间
        if (!checkColumnExists(db, tableName,
                "create_time")) {
            db.execSQL("ALTER TABLE " + tableName
                    + " ADD COLUMN [" + "create_time"
                    + "] INT64 DEFAULT (-1);");
        }
        // 完成时间
        if (!checkColumnExists(db, tableName,
                "finish_time")) {
            db.execSQL("ALTER TABLE " + tableName
                    + "  ADD COLUMN [" + "finish_time"
                    + "] INT64 DEFAULT (-1);");
        }
        // 下载状态
        if (!checkColumnExists(db, tableName,
                "down_state")) {
            db.execSQL("ALTER TABLE " + tableName
                    + "  ADD COLUMN [" + "down_state"
                    + "] INT DEFAULT (-1);");
        }
        // 后缀
        if (!checkColumnExists(db, tableName,
                "suffix")) {
            db.execSQL("ALTER TABLE " + tableName
                    + "  ADD COLUMN [" + "suffix"
                    + "] TEXT;");
        }
        // 下载错误的次数
        if (!checkColumnExists(db, tableName,
                "error_count")) {
            db.execSQL("ALTER TABLE "
                    + tableName
                    + "  ADD COLUMN ["
                    + "error_count"
                    + "] INT DEFAULT (0);;");
        }
    }
}
