/*
 * Opens a single shared SQLite database named "pandaspaceDB" and defines its tables. getInstance
 * builds one lazily, and getDB or any get*Database call opens the file, which runs onCreate on a
 * fresh install or onUpgrade when the stored version is lower. Every CREATE uses IF NOT EXISTS, so
 * onUpgrade can rerun onCreate to add only missing tables. It then patches columns into tables
 * that already existed. closeDbHelper closes the shared instance and clears it, so the next
 * getInstance builds a new helper.
 */
package com.belnevio.android.teltatro.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.util.data.CacheDataSqlHelper;
import com.belnevio.android.teltatro.util.log.LogUtil;

/**
 * 本地pandaspace管理的数据库
 */
public class PandaSpaceDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-constructed helper.
     */
    private static volatile PandaSpaceDatabaseHelper dbHelper = null;

    /**
     * The schema version follows the app's version code, so every higher version code triggers
     * onUpgrade on the next open.
     */
    public static int PANDASPACE_DATABASE_VERSION = 65;

    static {
        // Runs once when the class loads, so SystemVal.versionCode must already be set by then; if
        // it is still 0 the version stays 65.
        if (SystemVal.versionCode != 0) {
            PANDASPACE_DATABASE_VERSION = SystemVal.versionCode;
        }
    }

    private PandaSpaceDatabaseHelper(Context context) {
        // Only the context from the first getInstance call reaches this constructor; later calls
        // return the existing helper and ignore their context.
        super(context, "pandaspaceDB", null, PANDASPACE_DATABASE_VERSION);
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two racing first callers from building two helpers.
     */
    public static PandaSpaceDatabaseHelper getInstance(Context context) {
        if (dbHelper == null) {
            synchronized (PandaSpaceDatabaseHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new PandaSpaceDatabaseHelper(context);
                }
            }
        }
        return dbHelper;
    }

    /**
     * 获取DB
     */
    public SQLiteDatabase getDB() {

        // Goes through this instance. The first open runs onCreate or
        // onUpgrade.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS leaves existing tables and their rows untouched when onUpgrade calls
        // onCreate again.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_feedback (id int, user VARCHAR, time int, email VARCHAR, content VARCHAR);");

        db.execSQL("CREATE TABLE IF NOT EXISTS apk_download (file VARCHAR, path VARCHAR, pkg_name VARCHAR, version_code VARCHAR, state int);");
        db.execSQL("CREATE TABLE IF NOT EXISTS act_config (act int, url VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS param_config (param int, value VARCHAR);");

        // createTNoupdate catches its own SQLException, so a failure there does not stop the
        // remaining tables from being created.
        createTNoupdate(db);

        db.execSQL("CREATE TABLE IF NOT EXISTS ignore_activity (id int, activityId VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS log_cache_table"
            + "(_ID INTEGER PRIMARY KEY AUTOINCREMENT, " + "logtype INTEGER, " + "pname BLOB, "
            + "optTime VARCHAR)");
        // Unlike log_cache_table, _ID here has no AUTOINCREMENT, so SQLite may reuse the id of a
        // deleted highest row.
        db.execSQL("CREATE TABLE IF NOT EXISTS log_app_table"
            + "(_ID INTEGER PRIMARY KEY , " + "logtype INTEGER, " + "pname BLOB, "
            + "optTime VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS installed_md5_table(_ID INTEGER PRIMARY KEY AUTOINCREMENT, package_name varchar(100), "
            + "md5 varchar(32), modify BIGINT)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS download_speed_table(resType INTEGER, resId INTEGER, resVersion VARCHAR,"
            + "mode INTEGER,time INTEGER,url VARCHAR,speed INTEGER,serverBytes INTEGER,sourceBytes INTEGER,endTime INTEGER,"
            + "appCurrentVersion VARCHAR,httpHead VARCHAR,serverIp VARCHAR, responseTime INTEGER,netMode INTEGER,httpCode INTEGER,"
            + "DNS VARCHAR, DNSTime INTEGER, PingServerIP VARCHAR, PingOtherIP VARCHAR, Trace VARCHAR)");
        // packageName is the primary key, so each package holds at most one result row.
        db.execSQL("CREATE TABLE IF NOT EXISTS check_result_table(packageName VARCHAR PRIMARY KEY,"
            + "appName VARCHAR, appVersion VARCHAR,sign VARCHAR,time INTEGER,downLoadUrl VARCHAR,iconUrl VARCHAR,"
            + "state INTEGER,feedbackState INTEGER,resourceID VARCHAR)");

        db.execSQL("CREATE TABLE IF NOT EXISTS tb_media_source_tab(_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "sourceId varchar(20), sourceName varchar(20), iconUrl varchar, drectUrl varchar, hasOrder boolean)");
        // Also acts as the query text for plugin metadata: resId, pluginId, download and detail
        // URLs and flags are all stored as plain columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS plugin_table(_ID INTEGER PRIMARY KEY AUTOINCREMENT,resId INTEGER,pluginId varchar,"
            + "name varchar, desc varchar, type varchar, versionCode varchar,icon varchar,imageUrl varchar,size varchar,"
            + "md5 varchar,downloadUrl varchar,sideVisible varchar,installFlag varchar,catid varchar,detailUrl varchar, sourceId varchar)");

        // 路径缓存清洗内容
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CacheFilePath
            + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, path varchar,category integer)");
        // The table created just above takes its name from the instance field CacheFilePath at the
        // end of the class; field initializers run during construction, and onCreate only runs on
        // the first open, so the name is set by then.
        CacheDataSqlHelper.create(db);

        // 消息中心
        createTNotify(db);

        // 支持多域名
        db.execSQL("CREATE TABLE IF NOT EXISTS domain(_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "domain varchar,ip varchar, verifyurl varchar, time INTEGER, isdefault INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS sdcard_path(_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "pkgName varchar, label varchar,path varchar)");

        // _ID is a VARCHAR primary key, so rows are keyed by a caller-chosen string rather than a
        // generated number.
        db.execSQL("CREATE TABLE IF NOT EXISTS auto_update(_ID VARCHAR PRIMARY KEY,"
            + "resid INTEGER,name VARCHAR,versionname VARCHAR,versioncode INTEGER,"
            + "packagename VARCHAR,state INTEGER,icon VARCHAR,downloadurl VARCHAR,"
            + "incsize VARCHAR,size VARCHAR)");
        // 赞功能
        db.execSQL("CREATE TABLE IF NOT EXISTS like_table(_ID VARCHAR PRIMARY KEY,"
            + "id INTEGER,type INTEGER,status INTEGER)");
    }

    /**
     * Drops three tables that onCreate does not create, then reruns onCreate to add any new
     * tables. CREATE IF NOT EXISTS never alters a table that already exists, so columns added to
     * the schema later are patched in afterwards.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS videoDownload");
        db.execSQL("DROP TABLE IF EXISTS userActionInfo");
        db.execSQL("DROP TABLE IF EXISTS user_applyhistory");
        onCreate(db);

        // 旧表补齐新增字段
        if (!checkColumnExists(db, "t_notify", "optype")) {
            // No default is given, so rows already in t_notify read optype as NULL.
            addColumn(db, "t_notify", "optype", "INTEGER", null);
        }
        if (!checkColumnExists(db, "download_speed_table", "PingServerIP")) {
            addColumn(db, "download_speed_table", "PingServerIP", "VARCHAR", null);
        }
        if (!checkColumnExists(db, "download_speed_table", "PingOtherIP")) {
            addColumn(db, "download_speed_table", "PingOtherIP", "VARCHAR", null);
        }
        if (!checkColumnExists(db, "download_speed_table", "Trace")) {
            addColumn(db, "download_speed_table", "Trace", "VARCHAR", null);
        }
        if (!checkColumnExists(db, "t_no_update", "_ignoreversioncode")) {
            // Default 0 makes existing t_no_update rows read 0 instead of NULL for the new column.
            addColumn(db, "t_no_update", "_ignoreversioncode", "INTEGER", 0);
        }
        if (!checkColumnExists(db, "t_no_update", "_isForever")) {
            addColumn(db, "t_no_update", "_isForever", "INTEGER", 0);
        }
        if (!checkColumnExists(db, "domain", "isdefault")) {
            addColumn(db, "domain", "isdefault", "INTEGER", 0);
        }
    }

    /**
     * Builds an ALTER TABLE ... ADD COLUMN statement. For example, ("domain", "isdefault",
     * "INTEGER", 0) gives "ALTER TABLE domain ADD COLUMN isdefault INTEGER DEFAULT 0". A String
     * default is wrapped in single quotes. A SQLException is only printed, so one failed column
     * does not stop the others in onUpgrade.
     */
    private void addColumn(SQLiteDatabase db, String tableName, String colName, String colType,
        Object defValue) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER TABLE ");
            sql.append(tableName);
            sql.append(" ADD COLUMN ");
            sql.append(colName);
            sql.append(" ");
            sql.append(colType);
            if (defValue != null) {
                sql.append(" DEFAULT ");
                if (defValue instanceof Integer) {
                    sql.append((Integer)defValue);
                }
                else if (defValue instanceof String) {
                    sql.append("'" + defValue.toString() + "'");
                }
            }
            db.execSQL(sql.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether a column exists by looking for its name as text inside the table's stored
     * CREATE statement in sqlite_master. Any exception leaves the result false, which makes
     * onUpgrade try to add the column.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName,
        String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // 在建表语句中查找列名
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                new String[] {
                        tableName, "%" + columnName + "%"
                });
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
            else {
                result = false;
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return result;
    }

    /**
     * Left empty so that opening the database with a lower version code, such as after installing
     * an older build, keeps the data and does not fail.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Fresh installs get _ignoreversioncode and _isForever directly here, while tables created
     * earlier receive them through addColumn in onUpgrade.
     */
    private void createTNoupdate(SQLiteDatabase db) {
        LogUtil.d("PandaSpaceDatabaseHelper", "create TNoupdate");
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("  CREATE TABLE IF NOT EXISTS ");
            sb.append("t_no_update (");
            sb.append("_id INTEGER PRIMARY KEY , ");
            sb.append("_packagename VARCHAR, "); // 应用包名
            sb.append("_versionname VARCHAR, "); // 应用版本名
            sb.append("_versioncode INTEGER, "); // 应用版本号
            sb.append("_ignoreversioncode INTEGER, ");// 忽略应用版本号。
            sb.append("_isForever INTEGER)");
            db.execSQL(sb.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建 消息管理 t_notify 表
     * @param db
     */
    private void createTNotify(SQLiteDatabase db) {
        // optype is part of the fresh schema here; older t_notify tables get it through onUpgrade.
        LogUtil.d("PandaSpaceDatabaseHelper", "create createTNotify");
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("  CREATE TABLE IF NOT EXISTS ");
            sb.append("t_notify (");
            sb.append("_id INTEGER PRIMARY KEY , ");
            sb.append("uin NVARCHAR, ");
            sb.append("title NVARCHAR, ");
            sb.append("summary NVARCHAR, ");
            sb.append("icon NVARCHAR, ");
            sb.append("detailurl NVARCHAR, ");
            sb.append("actiontype INTEGER, ");
            sb.append("isnew INTEGER, ");
            sb.append("time NVARCHAR, ");
            sb.append("optype INTEGER) ");
            db.execSQL(sb.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭获取的db
     */
    public void closeDbHelper() {
        // Closes the shared static instance and clears it, so any SQLiteDatabase obtained earlier
        // is closed and the next getInstance creates a new helper.
        synchronized (PandaSpaceDatabaseHelper.class) {
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
        }
    }

    // 路径缓存清洗内容
    private String CacheFilePath = "CACHE_FILE_PATH";
}
