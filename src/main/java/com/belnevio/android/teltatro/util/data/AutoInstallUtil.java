/*
 * Hands an APK to the shared root install manager when root execution is available, then reports
 * the finished install on the main thread as an app-change system event. installApplication
 * loosens the directory permissions and appends a RootInstallTask carrying an AutoInstallCallback.
 * Both callback paths funnel into handleMessage, which adds the matching download task's info and
 * state to the broadcast.
 */
package com.belnevio.android.teltatro.util.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.download.ResourceUtility;
import com.belnevio.android.teltatro.rootinstall.RootApkUtil;
import com.belnevio.android.teltatro.rootinstall.RootInstallManager;
import com.belnevio.android.teltatro.rootinstall.RootInstallTask;
import com.belnevio.android.teltatro.util.ui.GlobalThreadUtil;
import com.belnevio.android.pandaspace.util.jni.RootUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.AppTask;

import java.io.File;

public class AutoInstallUtil {
	
	/**
	 * Shared manager obtained once at class load; every install request here is appended to it.
	 */
	public static RootInstallManager mManager = RootInstallManager.getInstance();

	/**
	 * 安装apk文件
	 * 
	 * @param apkFile
	 * @param bean 安装任务对象
	 */
	public static void installApplication(Context context, File apkFile, AppTaskInfo bean) {
		// Without root execution nothing is queued, so no callback or event follows for this file.
		boolean exeResult = RootUtil.isExeRoot();
		if (exeResult) {
			// 修改apk文件所在目录的权限
			ResourceUtility.changeDirectoryPrivilege(apkFile.getAbsolutePath());
			try {
				// An IllegalArgumentException from building or appending the task is only printed;
				// the caller gets no signal.
				mManager.append(new RootInstallTask(context, apkFile, new AutoInstallCallback(), RootApkUtil.getAutoInstallTaskFlag()));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 安装客户端新版本apk文件
	 * 
	 * @param apkFile
	 * @param bean
	 */
	public static void installPandaspaceUpdate(Context context, File apkFile, AppTaskInfo bean) {
		AutoInstallUtil.installApplication(context, apkFile, bean);
	}

	public static class AutoInstallCallback implements RootInstallTask.IInstallCallback {
		@Override
		public void onFailed(final RootInstallTask task, int errorCode) {
			// 自动安装失败时调用，在主线程派发安装事件
			GlobalThreadUtil.runInMainThread(new Runnable(){
				@Override
				public void run() {
					try {
						// There is no null check on the package info here, unlike onSuccess; a
						// null throws inside the try, is printed, and no event fires.
						handleMessage(task.getPackageInfo().packageName, task.getPackageInfo().versionCode);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
		}

		@Override
		public void onSuccess(final RootInstallTask task) {
			// 自动安装成功时调用，在主线程派发安装事件
			GlobalThreadUtil.runInMainThread(new Runnable(){
				@Override
				public void run() {
					try {
						PackageInfo info = task.getPackageInfo();
						if(info != null) {
							handleMessage(info.packageName, info.versionCode);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
		}
	}

	/**
	 * 静默安装事件派发
	 * 
	 * @param packageName
	 * @param versionCode
	 */
	public static void handleMessage(String packageName, int versionCode) {
		// When no task matches name and version, the intent still carries the package name,
		// version code and postByResourceApply flag, just without info and state.
		AppTask task = TaskHelper.seachAppTask(packageName, versionCode);
		Intent broadcastIntent = new Intent();
		if (task != null) {
			broadcastIntent.putExtra("info", task.getInfo());
			broadcastIntent.putExtra("state", task.getState());
		}
		broadcastIntent.putExtra("packageName", packageName);
		broadcastIntent.putExtra("versionCode", versionCode);
		broadcastIntent.putExtra("postByResourceApply", true);
		SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_APP_CHANGE, broadcastIntent);
	}
	
}
