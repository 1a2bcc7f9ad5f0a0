/*
 * Uses PackageManager to compare offered apps with installed packages. filterInstalledAppBean
 * removes, in place from the caller's list, entries whose installed version already reaches the
 * offered versionCode. The isAppInstalled overloads answer the same question for a single package
 * name.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.belnevio.android.teltatro.bean.AppBean;

import java.util.Iterator;
import java.util.List;

/**
 * 过滤应用
 * 
 */
public class AppFilterBusiness {

    /**
     * 过滤已安装和最新版的应用
     */
    public static void filterInstalledAppBean(Context mContext, List<AppBean> appbeans) {
        if (appbeans == null || appbeans.size() == 0)
            return;
        try {
            PackageManager pm = mContext.getPackageManager();
            Iterator<AppBean> it = appbeans.iterator();
            while (it.hasNext()) {
                AppBean appbean = it.next();
                // cb 为 "3" 的应用不过滤
                if ("3".equals(appbean.cb))
                    continue;

                PackageInfo packInfo;
                // Apps that are not installed, or whose lookup fails, stay in the list.
                try {
                    packInfo = pm.getPackageInfo(appbean.identifier, 0);
                    if (packInfo == null) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }

                // The versionCode string is parsed here, so a non-numeric value throws to the
                // outer catch. That stops filtering for the remaining entries, while removals
                // already made stay. For example, offered 12 with 12 installed is removed, and
                // offered 13 is kept.
                int appversioncode = Integer.valueOf(appbean.versionCode);
                if (appversioncode <= packInfo.versionCode) {
                    it.remove();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * 判断应用是否安装
	 * 
	 * @param pkgName 应用包名
	 * @param pm	  PackageManager
	 * @param versionCheck false:只检测应用是否安装 true:检测新版本
	 * @param versionCode 新版本的versionCode
	 * @return true：已安装
	 */
	public static boolean isAppInstalled(String pkgName,
			PackageManager pm, boolean versionCheck, int versionCode) {
		// The result is false for an empty name or a failed lookup. Without versionCheck, any
		// installed package gives true. With versionCheck, for example, installed 20 against
		// versionCode 21 gives false, and against 20 gives true.
		boolean isInstalled = false;
		 if (!TextUtils.isEmpty(pkgName)) {
			PackageInfo packInfo;
			try {
				packInfo = pm.getPackageInfo(pkgName, 0);
				if (packInfo == null) {
					return isInstalled;
				}
				if (!versionCheck) {
					return true;
				}
			} catch (Exception e) {
				return isInstalled;
			}
			if (versionCode <= packInfo.versionCode) {
				isInstalled = true;
			}
		 }
		 return isInstalled;
	}

    /**
     * This returns null instead of throwing when the package is not found.
     */
    public static PackageInfo isAppInstalled(String pkgName, PackageManager pm) {
        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
        }
        return packInfo;
    }
}
