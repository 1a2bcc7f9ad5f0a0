package com.belnevio.android.teltatro;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;

import com.belnevio.android.pandaspace.plugin.framework.PluginUtil;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.teltatro.lib.HrConfig;

/**
 * 应用(进程)入口：保存全局Context，准备目录与系统变量，并负责退出应用。
 */
public class Teltatro extends Application {

	/**
	 * 全局Context(Application)，onCreate时赋值
	 */
	public static Context mCtx;

	@Override
	public void onCreate() {
		super.onCreate();
		mCtx = this;
		SystemConst.useServer(System.getProperty("teltatro.server"));
		// the same server stands in for the Teltatro SDK's sign-in and shop hosts
		if (System.getProperty("teltatro.server") != null) {
			HrConfig.setSdkEnv(HrConfig.SdkEnv.Test);
			HrConfig.setSimHostIp(System.getProperty("teltatro.server"));
		}
		SystemConst.initDirectory(this);
		PluginUtil.initLibPath();
		SystemVal.init(this);
		PackageUtil.init();
	}

	/**
	 * 全局Context
	 */
	public static Context getContext() {
		return mCtx;
	}

	/**
	 * 离开一个界面。它是所在任务的最后一个界面(如从通知栏直接打开)时退出应用，否则只关闭它，
	 * 回到下面的界面
	 */
	public static void activityExit(Activity activity) {
		if (activity.isTaskRoot()) {
			exit(activity);
		} else {
			activity.finish();
		}
	}

	/**
	 * 退出应用：关闭界面。还有下载任务时下载服务继续运行，任务全部完成后进程才结束
	 * (见MyTaskDownloadObserver)；没有任务时清除通知并结束进程
	 */
	public static void exit(Activity activity) {
		activity.finish();
		Context context = activity.getApplicationContext();
		if (TaskHelper.getWorkingTaskCount() > 0) {
			DownloadTaskService.stopService(context, true);
		} else {
			cancelNofity(context);
			stopProcess(context);
		}
	}

	/**
	 * 清除本应用发出的所有通知
	 */
	public static void cancelNofity(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * 停止下载服务并结束本进程
	 */
	public static void stopProcess(Context context) {
		DownloadTaskService.stopService(context);
		Process.killProcess(Process.myPid());
	}
}
