/*
 * Keeps the list of packages excluded from update prompts in the t_no_update table, through one
 * shared instance that holds the database helper. Writes go through insert, which first removes
 * any row for the same package, and through delete; reads return TNoupdate lists or row counts,
 * filtered or not by _isForever. doClearUninstallData joins the two sides: it reads every row and
 * deletes those whose package is no longer installed, and clearUninstallData runs it off the
 * calling thread. Each method catches its own exceptions and signals failure with a sentinel
 * return value instead of throwing.
 */
package com.belnevio.android.teltatro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.belnevio.android.teltatro.bean.TNoupdate;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件免更新
 * 
 */
public class SoftNoupdateProvider
{

    /**
     * Reassigned from the helper at the start of each operation, so it holds whichever database
     * handle the last call obtained.
     */
    private SQLiteDatabase mSqlite;

    private Context mContext;

    private PandaSpaceDatabaseHelper mHelpser;

    private static SoftNoupdateProvider mInstance = null;

    private SoftNoupdateProvider(Context context)
    {
        mContext = context;
        mHelpser = PandaSpaceDatabaseHelper.getInstance(mContext);
        LogUtil.d("SoftNoupdateProvider", "TNoupdateDao");
    }

    /**
     * Creates the single instance on first use; only the context from that first call is kept, so
     * a later call with a different context still gets the instance bound to the first one.
     */
    public static SoftNoupdateProvider getInstancee(Context context)
    {
        if (null == mInstance)
        {
            mInstance = new SoftNoupdateProvider(context);
        }
        return mInstance;
    }

    /**
     * 清除已卸载某列数据
     * 
     * @param ctx
     */
    public void clearUninstallData(final Context ctx)
    {
        // Runs the cleanup on an AsyncTask worker thread and returns at once; the caller gets no
        // signal when it finishes, since onPostExecute is empty.
        new AsyncTask<String, Integer, String>()
        {

            @Override
            protected String doInBackground(String... arg0)
            {
                doClearUninstallData(ctx);
                return null;
            }

            @Override
            protected void onPostExecute(String result)
            {
            }

        }.execute();
    }

    /**
     * Being synchronized, two cleanup calls on this instance run one after the other. Nothing is
     * deleted when findAllRecord returns null after an exception or returns an empty list.
     */
    public synchronized void doClearUninstallData(Context ctx)
    {
        // 获取免更新的信息
        List<TNoupdate> tupdate = findAllRecord();
        // 如果免更新不为空
        if (tupdate != null && tupdate.size() > 0)
        {
            int len = tupdate.size();
            for (int i = 0; i < len; i++)
            {
                // 获取包名
                String pkg = tupdate.get(i).getPackageName();
                // 判断是否安装了
                boolean installed = PackageUtil.hasInstalled(ctx, pkg);
                // Deletion is by package name, so one call removes every row for an uninstalled
                // package, and a later delete for the same name removes zero rows.
                if (!installed)
                {
                    // 如果没安装
                    delete(pkg);
                }
            }
        }
    }

    /**
     * 插入数据
     * 
     * @param t
     * @return
     */
    public long insert(TNoupdate t)
    {
        // -1 is returned for a null bean or when the write throws; SQLiteDatabase.insert also
        // returns -1 when the row cannot be added, and otherwise returns the new row id.
        long id = -1;
        if (t == null)
        {
            return id;
        }

        // 清除列表中原有数据
        this.delete(t.getPackageName());

        // The delete just above keeps at most one row per package for rows added here, so
        // inserting the same package twice replaces the first row with a new one.
        try
        {
            LogUtil.d("SoftNoupdateProvider", "insert");
            mSqlite = mHelpser.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put("_packagename", t.getPackageName());
            v.put("_versionname", t.getVersionName());
            v.put("_versioncode", t.getVersionCode());
            v.put("_ignoreversioncode", t.getIgnoreVersionCode());
            v.put("_isForever", t.getIsForever());
            return id = mSqlite.insert("t_no_update", null, v);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 删除，根据包名
     * 
     * @param packagename
     * @return
     */
    public int delete(String packagename)
    {
        // Returns the number of rows removed (0 when no row matched), or -1 for a null or empty
        // name or a failed write.
        int count = -1;
        if (packagename == null || packagename.equals(""))
        {
            return count;
        }
        try
        {
            LogUtil.d("SoftNoupdateProvider", "delete");
            mSqlite = mHelpser.getWritableDatabase();
            String whereClause = "_packagename =? ";
            String[] whereArgs = new String[] {
                packagename
            };
            return count = mSqlite.delete("t_no_update", whereClause, whereArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 查找所有记录
     * 
     * @return
     */
    public List<TNoupdate> findAllRecord()
    {
        Cursor cursor = null;
        try
        {
            LogUtil.d("SoftNoupdateProvider", "findAllRecord");
            List<TNoupdate> list = new ArrayList<TNoupdate>();
            mSqlite = mHelpser.getReadableDatabase();
            // Values are read back by their position in this array, so index 3 is
            // _ignoreversioncode here; _versioncode is not selected.
            String[] columns = new String[] {
                    "_id",
                    "_packagename", "_versionname", "_ignoreversioncode",
                    "_isForever",
            };
            cursor = mSqlite.query("t_no_update", columns, null, null, null, null,
                    null);

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
            }
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop
            // below does not run and an empty list is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                TNoupdate t = new TNoupdate();
                t.setId(cursor.getInt(0));
                t.setPackageName(cursor.getString(1));
                t.setVersionName(cursor.getString(2));
                t.setIgnoreVersionCode(cursor.getInt(3));
                t.setIsForever(cursor.getInt(4));
                list.add(t);
                cursor.moveToNext();
            }

            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        // Reached only after an exception, so callers must treat null as a failed read, unlike an
        // empty list.
        return null;
    }

    /**
     * 根据条件查找所有记录
     * 
     * @param isForever
     * @return
     */
    public List<TNoupdate> findIgnoreRecord(int isForever)
    {
        Cursor cursor = null;
        try
        {
            LogUtil.d("SoftNoupdateProvider", "findAllRecord");
            List<TNoupdate> list = new ArrayList<TNoupdate>();
            mSqlite = mHelpser.getReadableDatabase();

            // Unlike findAllRecord, position 3 here is _versioncode, so these beans carry a
            // version code but no ignore code.
            String[] columns = new String[] {
                    "_id",
                    "_packagename", "_versionname", "_versioncode",
                    "_isForever",
            };
            // The int is concatenated into the WHERE text; for example, isForever = 1 gives
            // "_isForever = 1".
            String selection = "_isForever = " + isForever;

            cursor = mSqlite.query("t_no_update", columns, selection, null, null, null,
                    null);

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
            }
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                TNoupdate t = new TNoupdate();
                t.setId(cursor.getInt(0));
                t.setPackageName(cursor.getString(1));
                t.setVersionName(cursor.getString(2));
                t.setVersionCode(cursor.getInt(3));
                t.setIsForever(cursor.getInt(4));
                list.add(t);
                cursor.moveToNext();
            }

            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // null only after an exception; when no rows match, the result is an empty list.
        return null;
    }

    /**
     * 获取数据库中总共有多少条记录
     * 
     * @return
     */
    public int getCount()
    {
        int count = 0;
        Cursor cursor = null;
        try
        {
            mSqlite = mHelpser.getReadableDatabase();

            String[] columns = new String[] {
                "_id"
            };

            cursor = mSqlite.query("t_no_update", columns, null, null, null, null, null);

            // Counts every row; 0 is returned both for an empty table and after an exception.
            count = cursor.getCount();

            return count;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return count;
    }

    /**
     * 获取数据库中指定条件总共有多少条记录
     * 
     * @param isForever 0代表不是永久，1代表永久
     * @return
     */
    public int getCount(int isForever)
    {
        int count = 0;
        try
        {
            mSqlite = mHelpser.getReadableDatabase();

            String[] columns = new String[] {
                "_id"
            };
            // Uses the same filter as findIgnoreRecord, so it counts the rows that method would
            // return for the same argument.
            String selection = "_isForever = " + isForever;

            Cursor cursor = mSqlite.query("t_no_update", columns, selection, null, null,
                    null,
                    null);

            count = cursor.getCount();
            if (cursor != null)
            {
                cursor.close();
            }
            return count;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }

}
