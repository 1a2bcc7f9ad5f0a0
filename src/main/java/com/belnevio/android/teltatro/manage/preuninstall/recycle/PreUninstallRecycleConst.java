/*
 * Holds the recycle folder under the app's base directory and the system app directory used as the
 * install target.
 */
package com.belnevio.android.teltatro.manage.preuninstall.recycle;

import com.belnevio.android.teltatro.data.SystemConst;

public class PreUninstallRecycleConst {
	/**
	 * 回收站位置
	 */
	public static String PATH_PREUNINSTALL_RECYCLE = SystemConst.BASE_DIR + "/systemapp/";
	/**
	 * /system/app位置
	 */
	public static String PATH_APK_SYSTEM = "/system/app/";
}
