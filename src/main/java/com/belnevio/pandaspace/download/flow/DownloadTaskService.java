/*
 * Android service that owns the lifetime of the download task manager. onCreate prepares the
 * environment, restores tasks and registers listeners, and onDestroy stops and tears down every
 * task. Static flags let other code ask whether the service is running, being stopped, or whether
 * the app process is about to end. setResume queues a resume request that onStart carries out once
 * Wi-Fi is available, and startService and both stopService overloads wrap the Context calls.
 */
package com.belnevio.pandaspace.download.flow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.download.AutoInstall;
import com.belnevio.android.teltatro.download.DownloadSpeedReport;
import com.belnevio.android.teltatro.download.PdNotifications;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.pandaspace.download.mgr.Enviroment;
import com.belnevio.pandaspace.download.mgr.MyTaskDownloadObserver;
import com.belnevio.pandaspace.download.mgr.TaskMgr;
import com.belnevio.pandaspace.download.mgr.TaskUtil;
import com.belnevio.pandaspace.download.report.ReportProvider;
import com.belnevio.pandaspace.download.util.DebugConfig;
import com.belnevio.pandaspace.download.util.DebugLog;

public class DownloadTaskService extends Service {
	private String tag = DownloadTaskService.class.getSimpleName();
	/**
	 * Set true at the end of onCreate, once every setup step has completed.
	 */
	private static boolean isRunning = false;  // 是否已启动
	/**
	 * Stays true until an onStart finds Wi-Fi enabled, so a request made on mobile data waits for
	 * a later start.
	 */
	private static boolean resumeTask = false;  // 是否需要重启,继续下载
	private String DOWNLOAD_SERVICE_START_SUCCESS= "download_service_start_success";
	
	public static boolean isDestoryingService() {
		return isDestoryingService;
	}

	public static boolean isDestoryAppProgress() {
		return isDestoryAppProgress;
	}

	private static boolean isDestoryingService = false;
	private static boolean isDestoryAppProgress = false;
	
	public static boolean isRunning() {
		return isRunning;
	}
	

	public static void setResume(boolean resume) {
		DownloadTaskService.resumeTask = resume;
	}
	
	public DownloadTaskService() {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients drive the service only by starting and stopping it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(DebugConfig.debug_task_mgr){
			DebugLog.traceInfo(tag, "创建DownloadTaskService服务");
		}
		try{
			// Order matters here. The connection type and the environment under BASE_DIR are set
			// before TaskMgr resets state and loads tasks, and temp files are cleared only after
			// tasks are loaded. Any exception skips all later steps, including the broadcast.
			Enviroment.curConnectType = TaskUtil.currentConnetionType(this);
			TaskHelper.initTaskEnviroment(this, SystemConst.BASE_DIR);
			TaskMgr.get().resetTaskStateValueMgr();
			TaskMgr.get().initTask();
			TaskMgr.get().clearTaskTempFiles();
			
			MyTaskDownloadObserver observer = new MyTaskDownloadObserver();
			TaskMgr.get().setObserver(observer);
			
			// 开启某些事件的侦听需要用到的几个观察者注册监听完成
			AutoInstall.register(); // 安装监听观察者注册
			PdNotifications.register(); // 广播注册
			DownloadSpeedReport.register(); //  下载速度报告监听注册
			ReportProvider.clear(); // 清除下载状态上报数据
			sendBroadcast(new Intent(DOWNLOAD_SERVICE_START_SUCCESS));
			isRunning = true;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (resumeTask) {
			Context context = getApplicationContext();
			if (TelephoneUtil.isWifiEnable(context)) {
				resumeTask = false;
				DownFlowHelper.resumeTaskIfNeed(getApplicationContext());
			}
		}
		
		// Re-registers the install listener that stopService(context, true) unregisters, and
		// clears the process-ending mark, since a new start means the process goes on.
		if (!AutoInstall.isRegister()) {
			AutoInstall.register();
		}
		isDestoryAppProgress = false;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		if(DebugConfig.debug_task_mgr){
			DebugLog.traceInfo(tag, "重新绑定了DownloadTaskService服务");
		}
	}

	/**
	 * 与Context.stopService对应
	 */
	@Override
	public void onDestroy() {
		// Tasks are stopped before the manager is destroyed, and both flags are cleared so a later
		// start begins fresh.
		TaskMgr.get().stopAll();
		TaskMgr.get().detroy();
		
		if(DebugConfig.debug_task_mgr){
			DebugLog.traceInfo(tag, "DownloadTaskService服务已关闭");
		}
		isRunning = false;
		isDestoryingService = false;
		super.onDestroy();
	}

	/**
	 * 关闭下载服务
	 * 
	 * @param context
	 */
	public static void stopService(Context context) {
		// Set before the stop request so callers can tell a shutdown is under way until onDestroy
		// resets it.
		isDestoryingService = true;
		Intent intent = new Intent(context, DownloadTaskService.class);
		context.stopService(intent);
	}

	/**
	 * 开启下载服务
	 * 
	 * @param context
	 */
	public static void startService(Context context) {
		Intent intent = new Intent(context, DownloadTaskService.class);
		context.startService(intent);
	}

	/**
	 * 标记应用进程即将销毁并注销安装监听，否则关闭下载服务
	 * 
	 * @param context
	 */
	public static void stopService(Context context, boolean killProcess) {
		if (killProcess) {
			isDestoryAppProgress = true;
			AutoInstall.unregister();
		}
		else {
			stopService(context);
		}
	}

}
