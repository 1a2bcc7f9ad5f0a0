package com.belnevio.android.teltatro.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnevio.android.teltatro.util.code.MD5Util;

import java.io.File;
import java.util.List;

/**
 * 已安装应用安装包的MD5缓存表(installed_md5_table)。modify保存计算时安装包的修改时间，
 * 安装包修改时间不同时缓存失效
 */
public class InstalledMd5Provider {

    /**
     * 后台为所有已安装应用计算并缓存MD5
     */
    public static void init(final Context context) {
        final Context ctx = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<PackageInfo> list = ctx.getPackageManager().getInstalledPackages(0);
                    for (PackageInfo info : list) {
                        getMd5(ctx, info.packageName, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "installed md5").start();
    }

    /**
     * 获取已安装应用安装包的MD5，缓存无效时计算并写入缓存
     */
    public static String getMd5(Context context, String packageName) {
        return getMd5(context, packageName, true);
    }

    /**
     * 获取已安装应用安装包的MD5
     * @param calculate 缓存无效时是否计算；为false时只读缓存
     * @return 未安装、缓存无效且不计算或计算失败时返回""
     */
    public static String getMd5(Context context, String packageName, boolean calculate) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            File apk = appInfo.sourceDir == null ? null : new File(appInfo.sourceDir);
            if (apk == null || !apk.exists()) {
                return "";
            }
            long modify = apk.lastModified();
            String md5 = queryMd5(context, packageName, modify);
            if (md5 == null && calculate) {
                md5 = MD5Util.getFileMD5(apk.getAbsolutePath());
                if (md5 != null && md5.length() > 0) {
                    saveMd5(context, packageName, md5, modify);
                }
            }
            return md5 == null ? "" : md5;
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @return 修改时间相符的缓存MD5，没有时为null
     */
    private static String queryMd5(Context context, String packageName, long modify) {
        String md5 = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PandaSpaceDatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("installed_md5_table", new String[] {
                "md5"
            }, "package_name = ? and modify = ?", new String[] {
                    packageName, String.valueOf(modify)
            }, null, null, null);
            if (cursor.moveToFirst()) {
                md5 = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return md5;
    }

    /**
     * 替换该包名原有的缓存
     */
    private static synchronized void saveMd5(Context context, String packageName, String md5,
        long modify) {
        SQLiteDatabase db = null;
        try {
            db = PandaSpaceDatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            db.delete("installed_md5_table", "package_name = ?", new String[] {
                packageName
            });
            ContentValues values = new ContentValues();
            values.put("package_name", packageName);
            values.put("md5", md5);
            values.put("modify", modify);
            db.insert("installed_md5_table", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
