package com.belnevio.android.teltatro.util.content;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.bean.InstalledAppBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 已安装应用工具。
 * The installed apps are read from the PackageManager once and kept in memory; the package
 * receiver keeps them current through updateOrAddInstallApp and removeInstallApp, so a removed
 * app's name can still be read when its removal broadcast arrives.
 */
public class SoftUtil {

	/** 已安装应用，包名 -> 应用 */
	private static Map<String, InstalledAppBean> sInstalledApps;

	/** 有桌面图标的应用包名，initLauncherResolve时读取 */
	private static Set<String> sLauncherPackages;

	/**
	 * 读取系统中所有已安装的包
	 */
	public static List<PackageInfo> getInfoFormDevice(PackageManager pm) {
		return pm.getInstalledPackages(0);
	}

	/**
	 * 所有已安装应用(用户应用与系统应用)
	 */
	public static synchronized List<InstalledAppBean> getAllInstalledAppList(Context context) {
		return new ArrayList<InstalledAppBean>(getInstalledApps(context).values());
	}

	/**
	 * 用户安装的应用(非系统应用)
	 */
	public static synchronized List<InstalledAppBean> getUserInstalledAppList(Context context) {
		List<InstalledAppBean> list = new ArrayList<InstalledAppBean>();
		for (InstalledAppBean bean : getInstalledApps(context).values()) {
			if (!bean.isSys) {
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * 读取有桌面图标的应用，getSysAppList只列出这些系统应用
	 */
	public static synchronized void initLauncherResolve(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		Set<String> packages = new HashSet<String>();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
			packages.add(info.activityInfo.packageName);
		}
		sLauncherPackages = packages;
	}

	/**
	 * 系统应用。调用过initLauncherResolve后只含有桌面图标的系统应用
	 */
	public static synchronized List<InstalledAppBean> getSysAppList(Context context) {
		List<InstalledAppBean> list = new ArrayList<InstalledAppBean>();
		for (InstalledAppBean bean : getInstalledApps(context).values()) {
			if (bean.isSys && (sLauncherPackages == null || sLauncherPackages.contains(bean.packageName))) {
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * 安装在SD卡上的用户应用
	 */
	public static List<InstalledAppBean> getSDCardAppList(Context context) {
		List<InstalledAppBean> list = new ArrayList<InstalledAppBean>();
		for (InstalledAppBean bean : getCurrentUserApps(context)) {
			if ((bean.packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * 安装在手机内存中、可以移到SD卡的用户应用(安装位置为自动或优先SD卡)
	 */
	public static List<InstalledAppBean> getPhoneCanMoveAppList(Context context) {
		List<InstalledAppBean> list = new ArrayList<InstalledAppBean>();
		for (InstalledAppBean bean : getCurrentUserApps(context)) {
			PackageInfo info = bean.packageInfo;
			boolean external = (info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
			boolean movable = info.installLocation == PackageInfo.INSTALL_LOCATION_AUTO
					|| info.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL;
			if (!external && movable) {
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * 已安装应用的信息，未安装时返回null。刚被卸载的应用在removeInstallApp之前仍可取到
	 */
	public static synchronized InstalledAppBean getInstalledAppBean(Context context, String packageName) {
		Map<String, InstalledAppBean> apps = getInstalledApps(context);
		InstalledAppBean bean = apps.get(packageName);
		if (bean == null) {
			try {
				PackageManager pm = context.getPackageManager();
				bean = toBean(pm, pm.getPackageInfo(packageName, 0));
				apps.put(packageName, bean);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		return bean;
	}

	/**
	 * 应用安装或更新后刷新其信息，返回是否为用户应用(非系统应用)
	 */
	public static synchronized boolean updateOrAddInstallApp(Context context, String packageName) {
		Map<String, InstalledAppBean> apps = getInstalledApps(context);
		try {
			PackageManager pm = context.getPackageManager();
			InstalledAppBean bean = toBean(pm, pm.getPackageInfo(packageName, 0));
			apps.put(packageName, bean);
			return !bean.isSys;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	/**
	 * 应用卸载后移除其信息，返回是否为用户应用(非系统应用)，未记录的应用视为用户应用
	 */
	public static synchronized boolean removeInstallApp(Context context, String packageName) {
		InstalledAppBean bean = getInstalledApps(context).remove(packageName);
		return bean == null || !bean.isSys;
	}

	/**
	 * 打开系统的应用详情页(可在其中移动应用位置)
	 */
	public static void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 本应用当前最上层的Activity类名，取不到时为空串
	 */
	public static String getActivityName() {
		ActivityManager am = (ActivityManager) Teltatro.getContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}

	/**
	 * newVersion是否比oldVersion新。按"."分段逐段比较数字，如"4.4.10"比"4.4.2"新；
	 * 段中的非数字字符被忽略，缺少的段视为0，任一为null时返回false
	 */
	public static boolean isExistNewVersion(String newVersion, String oldVersion) {
		if (newVersion == null || oldVersion == null) {
			return false;
		}
		String[] newParts = newVersion.trim().split("\\.");
		String[] oldParts = oldVersion.trim().split("\\.");
		int count = Math.max(newParts.length, oldParts.length);
		for (int i = 0; i < count; i++) {
			long n = i < newParts.length ? versionPart(newParts[i]) : 0;
			long o = i < oldParts.length ? versionPart(oldParts[i]) : 0;
			if (n != o) {
				return n > o;
			}
		}
		return false;
	}

	private static long versionPart(String part) {
		String digits = part.replaceAll("[^0-9]", "");
		if (digits.length() == 0) {
			return 0;
		}
		return Long.parseLong(digits);
	}

	/**
	 * 用户应用，packageInfo重新从系统读取(安装位置可能已改变)，已不存在的应用被跳过
	 */
	private static List<InstalledAppBean> getCurrentUserApps(Context context) {
		PackageManager pm = context.getPackageManager();
		List<InstalledAppBean> list = new ArrayList<InstalledAppBean>();
		for (InstalledAppBean bean : getUserInstalledAppList(context)) {
			try {
				bean.packageInfo = pm.getPackageInfo(bean.packageName, 0);
				list.add(bean);
			} catch (PackageManager.NameNotFoundException e) {
				// 已卸载
			}
		}
		return list;
	}

	private static Map<String, InstalledAppBean> getInstalledApps(Context context) {
		if (sInstalledApps == null) {
			PackageManager pm = context.getPackageManager();
			Map<String, InstalledAppBean> apps = new LinkedHashMap<String, InstalledAppBean>();
			for (PackageInfo info : getInfoFormDevice(pm)) {
				apps.put(info.packageName, toBean(pm, info));
			}
			sInstalledApps = apps;
		}
		return sInstalledApps;
	}

	private static InstalledAppBean toBean(PackageManager pm, PackageInfo info) {
		InstalledAppBean bean = new InstalledAppBean();
		ApplicationInfo app = info.applicationInfo;
		bean.packageName = info.packageName;
		bean.versionCode = info.versionCode;
		bean.versionName = info.versionName;
		bean.name = app.loadLabel(pm).toString();
		bean.size = StringUtil.formatSize(app.sourceDir == null ? 0 : new File(app.sourceDir).length());
		bean.isSys = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		bean.packageInfo = info;
		return bean;
	}
}
