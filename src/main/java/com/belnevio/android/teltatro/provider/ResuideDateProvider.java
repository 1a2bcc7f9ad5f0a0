/*
 * Finds leftover directories on external storage that belong to apps which are no longer
 * installed. It uses a SQLite file copied from the raw resource resuduedata to a fixed external
 * path, and stamps that file with user_version 5 so later runs reuse it. queryRemainFile walks the
 * sdcard_path rows and skips apps that are still installed. Each surviving directory that exists
 * is grouped under its app name in one CacheBean, and beans with a non-zero size are returned.
 */
package com.belnevio.android.teltatro.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.manage.cacheclean.bean.CacheBean;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ResuideDateProvider {

    private final String TAG = "ResuideDateProvider";
    /**
     * Read once when the class loads; both the database location and the candidate leftover paths
     * are built on this root.
     */
    private static final String AbsolutePath = Environment.getExternalStorageDirectory()
        .getAbsolutePath();
    private static final String databaseFilename = AbsolutePath + "/friDay/friDay_app/resuduedata/"
        + "resuduedata.db"; // 数据库地址

    /**
     * Keyed by app name, so several path rows with the same name merge into one CacheBean.
     */
    public HashMap<String, CacheBean> hashMap = new HashMap<String, CacheBean>();
    private SQLiteDatabase sqLiteDatabase;
    private Context mContext;

    private List<CacheBean> cacheBeans = new ArrayList<CacheBean>();// 查到的残留数据存储在此

    public ResuideDateProvider(Context mContext) {
        super();
        this.mContext = mContext;

    }

    /**
     * 根据已存在的包名和应用名称，查询残留文件
     * @param pkgNames
     * @param labels
     */
    public List<CacheBean> queryRemainFile(List<String> pkgNames,
        List<String> labels) {

        long startTime = System.currentTimeMillis();
        LogUtil.i(TAG, "queryRemainFile()::startTime = " + startTime);

        Cursor cursor = null;
        List<String> alreadyHasPaths = new ArrayList<String>();// 已存在的文件地址

        try {
            // On failure this returns null; the query then throws, the catch swallows it, and an
            // empty result is returned.
            sqLiteDatabase = getResidueDataBase();
            cursor = sqLiteDatabase.query("sdcard_path", null, null, null, null, null, null);

            String appName = null;// 应用名称
            String packageName = null;// 应用包名

            while (cursor.moveToNext()) {
                // Index 1 is read as the app name, 2 as the package name and 3 as the relative
                // path.
                appName = cursor.getString(1);
                packageName = cursor.getString(2);
                // 已有的安装应用过滤掉
                if (pkgNames.contains(packageName) || labels.contains(appName)) {
                    continue;
                }

                String path = cursor.getString(3);
                // Plain concatenation: root "/storage/emulated/0" plus "/foo" gives
                // "/storage/emulated/0/foo".
                String createPath = AbsolutePath + path;

                // Duplicate paths are removed by comparing the raw joined string, before
                // canonicalisation.
                if (alreadyHasPaths.contains(createPath)) {// 地址已存在
                    continue;
                }

                alreadyHasPaths.add(createPath);
                File file = new File(createPath);

                // Rejects paths that resolve outside external storage, for example through ".."
                // segments or symlinks.
                if (!isInsideExternalStorage(file)) {
                    continue;
                }

                if (file.exists() && file.isDirectory()) {
                    addResidueDate(appName, file);// 添加查找到的数据
                }

            }
            // 查询结束，收集非空的结果
            Collection<CacheBean> collection = hashMap.values();
            Iterator<CacheBean> it = collection.iterator();
            while (it.hasNext()) {
                CacheBean cache = it.next();
                // Beans whose getSize() is 0 are left out of the returned list.
                if (cache.getSize() != 0) {
                    cacheBeans.add(cache);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed after every query, so each call reopens it through
            // getResidueDataBase.
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }

        long endTime = System.currentTimeMillis();

        LogUtil.i(TAG, "queryRemainFile()::endTime = " + endTime);
        // Converts the elapsed milliseconds to seconds, so 1500 is logged as 1.5.
        LogUtil.i(TAG, "queryRemainFile()::spendTime = " + (endTime - startTime) / 1000.0);

        return cacheBeans;

    }

    /**
     * 判断文件是否位于外部存储目录之下
     * @param file 文件地址
     */
    private static boolean isInsideExternalStorage(File file) {
        try {
            // Compares canonical paths. Adding the separator stops "/storage/emulated/01/x" from
            // matching root "/storage/emulated/0" and makes the root itself count as outside.
            String base = new File(AbsolutePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside, so the caller skips it.
            return false;
        }
    }

    /**
     * 把一个查到的数据添加到类里面去
     * @param appName 应用名称
     * @param file 文件地址
     */
    private void addResidueDate(String appName, File file) {

        // Creates an unselected bean the first time an app name is seen; later calls add to the
        // same bean.
        if (!hashMap.containsKey(appName)) {
            CacheBean newCacheBean = new CacheBean();
            newCacheBean.setSelected(false);
            newCacheBean.setName(appName);
            hashMap.put(appName, newCacheBean);
        }
        CacheBean cacheBean = hashMap.get(appName);
        List<File> fileList = FileUtil.getAllFile(file);
        for (File file2 : fileList) {
            cacheBean.addFile(file2);
        }
    }

    /**
     * 创建数据库文件
     * @param context
     * @return
     */
    private boolean reCreatDataBaseFile(Context context) {

        // Copies the bundled raw database over databaseFilename in 8 KB chunks. It only proceeds
        // if the file is absent or FileUtil.delele reports success, and it returns true only after
        // the whole copy has finished.
        boolean isSuccess = false;

        try {
            File file = new File(databaseFilename);
            if (!file.exists() || FileUtil.delele(databaseFilename)) {

                FileUtil.createFile(file);

                InputStream inStream = context.getResources().openRawResource(
                    R.raw.resuduedata);
                FileOutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(file);// 数据库地址

                    byte[] bytes = new byte[8 * 1024];
                    int lenght = 0;
                    while ((lenght = inStream.read(bytes)) > 0) {
                        outStream.write(bytes, 0, lenght);
                    }
                } finally {
                    // The nested finally closes the input stream even when closing the output
                    // stream throws.
                    try {
                        if (outStream != null) {
                            outStream.close();
                        }
                    } finally {
                        inStream.close();
                    }
                }
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * 返回数据库
     * @return
     */
    public SQLiteDatabase getResidueDataBase() {

        // Returns null when the copy fails. For a new file it copies, opens and sets version 5.
        // For an existing file whose version is not 5, for example 4, it closes it, copies again,
        // reopens and sets 5, so the next call opens the file without copying.
        SQLiteDatabase database = null;

        try {

            File file = new File(databaseFilename);
            SQLiteDatabase db;
            if (!file.exists()) {
                if (!reCreatDataBaseFile(mContext)) {
                    return database;
                }
                db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
                db.setVersion(5);

            } else {

                db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
                if (db.getVersion() != 5) {
                    db.close();

                    if (!reCreatDataBaseFile(mContext)) {
                        return database;
                    }
                    db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
                    db.setVersion(5);
                }
            }
            database = db;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return database;
    }

}
