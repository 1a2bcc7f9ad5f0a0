/*
 * Static entry points that turn a PlugBean into a PluginTaskInfo, wrap it in a PluginDownTask, and
 * add, find or stop it on one shared executor. Lookups build a new probe task and rely on
 * PluginDownTask equality by info to reach the queued instance. Results are int codes: 0 queued, 2
 * already queued, -2 not found, -10 failed validation, -18 no SD card.
 */
package com.belnevio.android.teltatro.plugin.append;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.belnevio.android.teltatro.bean.PlugBean;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.flow.Event;
import com.belnevio.pandaspace.download.mgr.ITaskStateObserver;
import com.belnevio.pandaspace.download.util.NewTaskExcutor;

import java.util.concurrent.ThreadFactory;

public class PluginDownloadHelper{
	
	private static ThreadFactory factory = new ThreadFactory() {

		public Thread newThread(Runnable r) {
			return new Thread(r);
		}
	};
	
	private static NewTaskExcutor mExcutor = new NewTaskExcutor(
			factory, "PluginDownloadHelper", 2);
	
	private static ITaskStateObserver taskStateObserver = new ITaskStateObserver() {

		@Override
		public void update(TaskInfo info, TaskState state) {
			// Forwards every task state change to Event under code 30.
			Event.get().notifyChanged(30, info, state);
		}
	};
	
	public static int stop(PluginTaskInfo mInfo) {
		int result;
		// Validation runs before any lookup, so an invalid info returns -10 even if a matching
		// task is queued.
		if(mInfo.validation() != 0) {
			result = -10;
		} else {
			PluginDownTask task = new PluginDownTask(mInfo);
			if (mExcutor.contain(task)) {
				// The fetched queued instance is stopped, not the new probe, which never ran.
				PluginDownTask fetchedTask = (PluginDownTask) mExcutor.fetch(task);
				result = fetchedTask.stop();
			} else {
				result = -2;// 任务未找到
			}
		}
		return result;
	}
	
	public static PluginTaskInfo beanPackToTask(PlugBean plugin){
		// Copies type, identifier (as package name), version code and download URL, so equal beans
		// give equal infos.
		PluginTaskInfo pTaskInfo = new PluginTaskInfo(plugin.type);
		pTaskInfo.setPackageName(plugin.identifier);
		pTaskInfo.setVersionCode(plugin.versionCode);
		pTaskInfo.setUrl(plugin.downloadUrl);
		return pTaskInfo;
	}
	
	private static int add(PlugBean plugin){
		return add(beanPackToTask(plugin));
	}
	
	public static int add(Context context, PlugBean plugin){
		int result = add(beanPackToTask(plugin));
		String tips = getTipText(context, result);
		// Only -18 has tip text, so other results show no toast.
		if(!TextUtils.isEmpty(tips)){
			Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
		}
		return result;
	}
	
	private static String getTipText(Context context , int result){
		String tips = null;
		switch (result) {
		// no SD card available
		case -18:
			tips = context.getString(2131296827);
			break;

		default:
			break;
		}
		return tips;
	}
	
	private static int add(PluginTaskInfo taskInfo){
		int result;
		// The SD card check comes first, so a missing card returns -18 even for invalid info.
		if(!TelephoneUtil.isSdcardExist()){
			result = -18;
		} else if(taskInfo.validation() != 0) {
			result = -10;
		} else {
			PluginDownTask task = new PluginDownTask(taskInfo);
			if (mExcutor.contain(task)) {
				result = 2;//任务已经存在
			}else{
				// The observer is set before the initial state 11 so that change can already be
				// reported.
				task.setTaskObserver(taskStateObserver);
				task.getState().updateState(11, task);
				mExcutor.add(task);
				SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD);
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Goes through the no-context add, so no toast, and returns 2 while the task is still queued.
	 */
	public static int retry(PlugBean plugin) {
		return add(plugin);
	}
	
	public static PluginDownTask fetchTask(PlugBean plugin){
		// Returns whatever the executor's fetch gives for the equal probe task.
		PluginDownTask task = new PluginDownTask(beanPackToTask(plugin));
		return (PluginDownTask) mExcutor.fetch(task);
	}
	
}
