/*
 * Wraps PackageManager and activity launching for downloaded apps. It starts the system installer
 * for an apk file and reads package info either from installed apps or from apk archives.
 * Comparing the two tells whether an archive is already installed, and it can also read an
 * archive's label or launch an installed app's launcher activity. Failures are mostly caught
 * inside and turned into a null, false or fallback result instead of being thrown.
 */
package com.belnevio.pandaspace.download.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belnevio.android.teltatro.download.ResourceUtility;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 程序的工具类，用于安装、启动等和程序相关的实用函数<br>
 * 
 */
public class ApplicationUtil {

    /**
     * <p>
     * 通过 Intent.ACTION_VIEW 动作来做安装包安装
     * 
     * @param context
     *            当前上下文环境
     * @param mainFile
     *            安装包apk的文件句柄
     */
    public static void installPackageBySystem(Context context, File mainFile) {
        // Any failure, including the privilege change or an ActivityNotFoundException when nothing
        // handles the intent, is caught here, so callers get no signal that installation did not
        // start.
        try {
            // 更改文件下载保存的权限
            ResourceUtility.changeDirectoryPrivilege(mainFile.getAbsolutePath());

            Uri packageURI = Uri.fromFile(mainFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // 使用没有activity的context，必须设置
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The apk MIME type combined with ACTION_VIEW is what routes the intent to the system
            // package installer.
            intent.setDataAndType(packageURI, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception installException) {
            if (DebugConfig.debug_install) {
                DebugLog.traceError("ApplicationUtil", installException);
            }
            // 上层对异常不敏感，输出以便调试。
            installException.printStackTrace();
        }
    }

    /**
     * Compares an archive's package name and version code against the installed copy.
     */
    private static boolean hasInstalled(Context context, PackageInfo packageInfo) {
        return hasInstalled(context, packageInfo.packageName, packageInfo.versionCode);
    }

    /**
     * Returns false when the file cannot be parsed as an apk.
     */
    public static boolean hasInstalled(Context context, String filePath) {
        boolean result = false;
        PackageInfo info = getArchiveInfo(context, filePath);
        if (info != null) {
            result = hasInstalled(context, info);
        }
        return result;
    }

    /**
     * True only for an exact versionCode match: if version 5 is installed and 6 is asked for, the
     * result is false, just as when the package is missing.
     */
    public static boolean hasInstalled(Context context, String packageName, int versionCode) {
        boolean result = false;
        PackageInfo packageInfo = ApplicationUtil.getPackageInfo(context, packageName);
        if (packageInfo != null) {
            if (packageInfo.versionCode == versionCode) {
                result = true;
            }
        }
        return result;
    }

    /**
     * <p>
     * 是否已经安装过指定的packagename的程序
     * 
     * @param context
     *            当前上下文环境
     * @param packageName
     *            安装包对应的packagename
     * @return 是否已经安装过
     */
    public static boolean hasInstalledPackage(Context context, String packageName) {
        PackageInfo packageInfo = ApplicationUtil.getPackageInfo(context, packageName);
        return packageInfo != null;
    }

    /**
     * 根据packagename获得本地安装好的packageinfo
     * 
     * @param context
     *            当前上下文
     * @param packageName
     *            需要查找的packagename
     * @return 本地已安装的packageinfo（如果本地没有，则为null）
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo result = null;
        try {
            PackageManager pm = context.getPackageManager();
            // GET_ACTIVITIES also fills in the activity list; a missing package throws
            // NameNotFoundException, which the empty catch turns into null.
            result = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 根据apk文件，返回apk对应的PackageInfo
     * 
     * @param context
     *            当前上下文
     * @param filePath
     *            apk文件路径
     * @return 返回获得的PackageInfo
     */
    public static PackageInfo getArchiveInfo(Context context, String filePath) {
        PackageInfo result = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Parses an apk that need not be installed; a null result and a caught exception both
            // yield null.
            result = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        } catch (Exception ex) {
            if (DebugConfig.debug_install) {
                DebugLog.traceError("ApplicationUtil", ex);
            }
        }
        return result;
    }

    /**
     * 获得apk的程序名称
     * 
     * @param context
     *            当前上下文
     * @param filePath
     *            apk路径
     * @return 程序名称
     */
    public static String getApplicationName(Context context, String filePath) {

        try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pInfo;
			// Flags 0 suffice because only applicationInfo is used.
			pInfo = pm.getPackageArchiveInfo(filePath, 0);
			ApplicationInfo appInfo = pInfo.applicationInfo;
			// Pointing sourceDir and publicSourceDir at the archive lets getApplicationLabel load
			// the label from the uninstalled apk's resources.
			appInfo.sourceDir = filePath;
			appInfo.publicSourceDir = filePath;
			if(null != pInfo){
				return pm.getApplicationLabel(appInfo).toString();
			}
		} catch (Exception e) {
			// Parse or label failures end here and fall through to the default name resource
			// below.
			e.printStackTrace();
		}
    	// 默认的程序名称字符串资源
    	return context.getString(2131297970);
    }

    /**
     * 启动对应包名的应用程序
     * 
     * @param context
     *            当前上下文
     * @param packageName
     *            需要启动的包名
     * @return 执行结果
     */
    public static boolean runApplication(Context context, String packageName) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            // ACTION_MAIN with CATEGORY_LAUNCHER lists every launcher entry point on the device;
            // the loop starts the first one belonging to packageName.
            Intent startupIntent = new Intent(Intent.ACTION_MAIN, null);
            startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> packageInfoList = pm.queryIntentActivities(startupIntent, 0);
            for (final ResolveInfo packageInfo : packageInfoList) {
                // 找到与 packageName 对应的启动项时进行启动
                if (packageName.equals(packageInfo.activityInfo.applicationInfo.packageName)) {
                    ComponentName componentName = new ComponentName(packageInfo.activityInfo.applicationInfo.packageName,
                            packageInfo.activityInfo.name);
                    startupIntent.setComponent(componentName);
                    // NEW_TASK is needed because context may not be an Activity.
                    startupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startupIntent);
                    // False remains the result if no launcher entry matches or if any step throws,
                    // including when packageName is null.
                    result = true;
                    break;
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

}
