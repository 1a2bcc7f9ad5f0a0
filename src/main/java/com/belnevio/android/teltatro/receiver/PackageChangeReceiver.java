/*
 * Reacts to package-added and package-removed broadcasts. It takes the package name from the
 * intent's data URI, alerts any Handler registered for that package, and deletes that package's
 * update APK. On install it records the app, computes its MD5 in the background and fires a local
 * or system install event. If the package came from the install list, it matches the install to a
 * download task, or failing that to an auto-download entry, then reports success and cleans up the
 * APK. On a removal that is not part of a replace, it reads the app's name and version first,
 * drops its record, and fires an uninstall event that carries them.
 */
package com.belnevio.android.teltatro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.belnevio.android.teltatro.autodownload.AutoDownloadManager;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.download.ApkCache;
import com.belnevio.android.teltatro.provider.InstalledMd5Provider;
import com.belnevio.android.teltatro.provider.SoftNoupdateProvider;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.report.ReportForInstall;
import com.belnevio.pandaspace.download.task.Task;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PackageChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Any exception, including one from a missing data URI, is printed and ends handling of
		// this broadcast.
		try {
			final String action = intent.getAction();
			final String dataString = intent.getData().toString();
			final String scheme = intent.getData().getScheme();

			// Skips the scheme and its colon, so "package:com.example.app" with scheme "package"
			// yields the substring from index 8, "com.example.app".
			final String packageName = dataString.substring(scheme.length() + 1);
			notifyChange(packageName, action);

			InstalledAppUpdate.deleteApk(context, packageName);

			//如果是安装事件
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

				// The result picks the event below: true fires EVENT_TYPE_INSTALL, false fires
				// EVENT_TYPE_INSTALL_SYSTEM.
				boolean isLocalApp = SoftUtil.updateOrAddInstallApp(context, packageName);

				//计算新安装包的MD5
				new AsyncTask<String, Integer, String>() {

					// Runs on an AsyncTask worker thread so the MD5 work stays off the receiver's
					// thread; the returned value is not used here.
					@Override
					protected String doInBackground(String... params) {
						// 获取安装应用MD5值
						InstalledMd5Provider.getMd5(context, packageName);
						return null;
					}
				}.execute();

				//发送本地安装成功事件，系统软件安装事件
				if (isLocalApp) {
					Intent intentx = new Intent();
					intentx.putExtra("packageName", packageName);
					intentx.putExtra("root", false);
					intentx.putExtra("success", true);
					SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_INSTALL, intentx);
				} else {
					Intent intentx = new Intent();
					intentx.putExtra("packageName", packageName);
					intentx.putExtra("root", false);
					intentx.putExtra("success", true);
					SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_INSTALL_SYSTEM, intentx);
				}

				//上报安装情况
				File sourceApk = PackageUtil.getFileFromInstallList(packageName);
				// Reporting and cleanup happen only for packages whose source file is found in the
				// install list.
				if (sourceApk != null) {
					//根据安装后的软件包名获取当前安装应用的版本号，再获取版本号对应的下载对象，找不到时查询自动下载的更新任务
					int versionCode = PackageUtil.getPackageInfo(context, packageName).versionCode;
					AppTaskInfo taskInfo = new AppTaskInfo();
					taskInfo.setPackageName(packageName);
					taskInfo.setVersionCode(versionCode);
					// For this one package the task search uses the fixed version code 998; the
					// auto-download fallback below still uses the installed version code.
					if ("com.teltatro.friday.app.connect".equals(packageName)) {
						taskInfo.setVersionCode(998);
					}
					// Looks up the download task by package name and version code; a null result
					// or non-AppTaskInfo info falls through to the auto-download list.
					Task<?, ?> task = TaskHelper.seachTask(taskInfo);
					AppTaskInfo foundInfo;
					if (task != null && task.getInfo() instanceof AppTaskInfo) {
						foundInfo = (AppTaskInfo) task.getInfo();
					} else {
						//查询自动更新任务列表
						AppTaskInfo info = new AppTaskInfo();
						info.setPackageName(packageName);
						info.setVersionCode(versionCode);
						foundInfo = AutoDownloadManager.getInstance().searchAutoDownloadTaskInfo(info);
					}

					//找到对应的下载任务，安装上报
					if (foundInfo != null) {
						// Reports the install, then removes the matched entry from the
						// auto-download list.
						ReportForInstall.reportInstallSuccess(foundInfo, false);
						//下载监听能得到成功安装的结果，就把此任务从自动下载列表中remove掉
						AutoDownloadManager.getInstance().deleteAutoDownloadTaskInfo(foundInfo);
						foundInfo.getResId();
					}
					// foundInfo is passed only when it came from a download task, so an
					// auto-download match skips TaskHelper.delete, yet sourceApk still goes
					// through the delete-after-install check.
					removeApkFile(context, task == null ? null : foundInfo, sourceApk);
				}

			}

			//如果是卸载事件
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

				// Name and version are read before removeInstallApp drops the app's record, so the
				// uninstall event can carry them.
				String appName = SoftUtil.getInstalledAppBean(context, packageName).name;
				int versionCode = SoftUtil.getInstalledAppBean(context, packageName).versionCode;
				boolean isLocalApp = SoftUtil.removeInstallApp(context, packageName);
				LogUtil.i("PackageChangeReceiver", "onReceive()::packageName = " + packageName);
				//删除重启提示数据
				SoftNoupdateProvider.getInstancee(context).delete(packageName);

				if (isLocalApp) {
					Intent intentx = new Intent();
					intentx.putExtra("packageName", packageName);
					intentx.putExtra("appName", appName);
					intentx.putExtra("versionCode", versionCode);
					SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_UNINSTALL, intentx);
				} else {
					Intent intentx = new Intent();
					intentx.putExtra("packageName", packageName);
					intentx.putExtra("appName", appName);
					SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_UNINSTALL_SYSTEM, intentx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the download task when info is given, fires EVENT_TYPE_APP_CHANGE with the package
	 * name (or "" when info is null), and, if the DELETE_AFTER_INSTALLED preference is set, drops
	 * the APK from ApkCache, deletes it and deletes its sibling ".npk" file.
	 */
	void removeApkFile(Context context, AppTaskInfo info, File apkFile) {

		if (info != null) {
			TaskHelper.delete(info, false);
		}
		Intent intentx = new Intent();
		intentx.putExtra("packageName", info != null ? info.getPackageName() : "");
		intentx.putExtra("root", false);
		intentx.putExtra("success", true);
		intentx.putExtra("info", info);
		SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_APP_CHANGE, intentx);
		boolean deleteAfterInstalled = PreferenceUtil.getBoolean(context, "DELETE_AFTER_INSTALLED", PreferenceUtil.DEFAULT_DELETE_AFTER_INSTALLED);
		//根据参数装上后删除
		if (deleteAfterInstalled) {
			File file = apkFile != null ? apkFile : info.getFileName();
			ApkCache.removeApk(file);
			file.delete();
			// Replaces the text after the last dot, so "/sdcard/x/app.apk" becomes
			// "/sdcard/x/app.npk".
			String npkName = file.getPath().substring(0, file.getPath().lastIndexOf("."))
					+ ".npk";
			FileUtil.delete(npkName);
		}
	}

	/**
	 * Maps a package name to one Handler; registering the same name again replaces the earlier
	 * handler.
	 */
	private static Map<String, Handler> listeners = new HashMap<String, Handler>();

	public static void registerListener(String packageName, Handler handler) {
		listeners.put(packageName, handler);
	}

	public static void unregisterListener(String packageName) {
		if (listeners.containsKey(packageName))
			listeners.remove(packageName);
	}

	/**
	 * Sends message what=0 with the broadcast action string as obj; does nothing when no handler
	 * is registered for the package.
	 */
	public static void notifyChange(String packageName, String action) {
		Handler handler = listeners.get(packageName);

		if (handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = action;
			handler.sendMessage(msg);
		}
	}

	public static void clear() {
		listeners.clear();
	}

}
