/*
 * Receives task state changes on any thread and handles them again on the thread that owns its
 * Handler. update copies the state, wraps it with the task info in a MessageBundle and posts it,
 * and handleMessage then calls updateState. For state 13, updateState sends the task straight to
 * Event with a per-kind code from 1 to 5. For other states it fires a SystemEvent Intent and an
 * Event notification with a per-kind code from 100 to 104. After a state 15 event, if the app
 * process is flagged as destroyed and no task is working, it cancels the notification and stops
 * the process.
 */
package com.belnevio.pandaspace.download.mgr;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.AppTaskState;
import com.belnevio.pandaspace.download.bean.DataPackageTaskInfo;
import com.belnevio.pandaspace.download.bean.PicTaskInfo;
import com.belnevio.pandaspace.download.bean.RingTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.bean.ThemeTaskInfo;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.Event;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.util.DebugConfig;
import com.belnevio.pandaspace.download.util.DebugLog;

import java.io.File;
import java.text.MessageFormat;

/**
 * Task下载状态反馈者<br>
 * 
 */
public class MyTaskDownloadObserver implements ITaskStateObserver {

	private String tag = MyTaskDownloadObserver.class.getSimpleName();
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * this observer, so that thread must have one, and it is where updateState runs.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message posted by update carries a MessageBundle in obj.
			updateState((MessageBundle) msg.obj);
		}
	};

	// 从Handler里取消息然后在这里执行
	public void updateState(MessageBundle b) {
		TaskState state = b.getState();
		TaskInfo info = b.getInfo();
		// A null info or state drops the message without any notification.
		if (state != null && info != null) {
			int stateInt = state.value();
			if (stateInt == 13) { // 下载中，按任务类型分发
				// Progress updates skip the broadcast and the debug log and go only to Event,
				// which receives the state already copied in update.
				this.notifyTaskInDownloading(info, state);
			} else {
				if (DebugConfig.debug_event_notify) {// 调试下载流程消息
					String msg = MessageFormat.format("{0}状态变为:{1}",
							info.toString(),
							DebugConfig.getStateDesForDebug(stateInt));
					DebugLog.traceDebug(tag, msg);
				}
				// 如果是下载软件
				if (info instanceof AppTaskInfo) {
					AppTaskInfo appinfo = (AppTaskInfo) info;
					// Requires an app task to carry an AppTaskState, otherwise this cast throws
					// ClassCastException.
					AppTaskState appState = (AppTaskState) state;
					Intent intent = new Intent();
					// The Intent gets its own copy of the state, separate from the copy that is
					// passed to Event below.
					intent.putExtra("info", appinfo);
					intent.putExtra("state", state.copy());
					intent.putExtra("packageName",
							appinfo.getPackageName());
					intent.putExtra("versionCode",
							appinfo.getVersionCode());
					intent.putExtra("resId",
							appinfo.getResId());
					// multiple is false only for app tasks; the other kinds set it to true and
					// send the file path instead of package details.
					intent.putExtra("multiple",
							false);
					SystemEvent.fireEvent(
							SystemEventConst.EVENT_TYPE_APP_CHANGE, intent);
					// Resolves to the AppTaskInfo overload, which uses event code 100.
					notifyTaskStateChanged(appinfo, appState);
				} else if (info instanceof DataPackageTaskInfo) {
					DataPackageTaskInfo dataPackageTaskInfo = (DataPackageTaskInfo) info;
					Intent intent = new Intent();
					File f = dataPackageTaskInfo.getFileName();
					// A task that has no file yet simply omits the path extra.
					if (f != null) {
						intent.putExtra("path",
								f.getAbsolutePath());
					}
					intent.putExtra("multiple", true);
					intent.putExtra("info",
							dataPackageTaskInfo);
					intent.putExtra("state", state.copy());
					SystemEvent.fireEvent(
							SystemEventConst.EVENT_TYPE_DATAPACKAGE_CHANGE,
							intent);
					notifyDataPackageTaskStateChanged(dataPackageTaskInfo, state);
				} else if (info instanceof PicTaskInfo) {
					Intent intent = new Intent();
					File f = info.getFileName();
					if (f != null) {
						intent.putExtra("path",
								f.getAbsolutePath());
					}
					intent.putExtra("multiple", true);
					intent.putExtra("info", (PicTaskInfo) info);
					intent.putExtra("state", state.copy());
					SystemEvent.fireEvent(
							SystemEventConst.EVENT_TYPE_PICTURE_CHANGE, intent);
					// Codes 101, 103 and 102 mark picture, ring and theme tasks, while data
					// packages use 104 through their own method.
					notifyTaskStateChanged(101, info, state);
				} else if (info instanceof RingTaskInfo) {
					Intent intent = new Intent();
					File f = info.getFileName();
					if (f != null) {
						intent.putExtra("path",
								f.getAbsolutePath());
					}
					intent.putExtra("multiple", true);
					intent.putExtra("info", (RingTaskInfo) info);
					intent.putExtra("state", state.copy());
					SystemEvent.fireEvent(
							SystemEventConst.EVENT_TYPE_RING_CHANGE, intent);

					notifyTaskStateChanged(103, info, state);
				} else if (info instanceof ThemeTaskInfo) {
					Intent intent = new Intent();
					File f = info.getFileName();
					if (f != null) {
						intent.putExtra("path",
								f.getAbsolutePath());
					}

					intent.putExtra("multiple", true);
					intent.putExtra("info",
							(ThemeTaskInfo) info);
					intent.putExtra("state", state.copy());
					SystemEvent.fireEvent(
							SystemEventConst.EVENT_TYPE_THEME_CHANGE, intent);

					notifyTaskStateChanged(102, info, state);
				}

				// 如果应用退出后
				if (DownloadTaskService.isDestoryAppProgress()
						&& stateInt == 15) {
					// 所有任务都已完成，并且应用进程已退出时结束服务
					int taskCount = TaskHelper.getWorkingTaskCount();
					// The process stops only when no task is still working. Otherwise it keeps
					// running until a later state 15 event finds the count at zero.
					if (taskCount == 0) {
						// Shutdown failures are printed and ignored, so the handler thread keeps
						// processing messages.
						try {
							Context context = Teltatro.getContext();
							Teltatro.cancelNofity(context);
							Teltatro.stopProcess(context);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 通知数据包任务的状态发生改变<br>
	 * 
	 * @param dataPackageTaskInfo
	 *            任务
	 * @param state
	 *            任务状态
	 */
	private void notifyDataPackageTaskStateChanged(
			DataPackageTaskInfo dataPackageTaskInfo, TaskState state) {
		TaskState tempState = state.copy();
		Event.get().notifyChanged(104, dataPackageTaskInfo,
				tempState);
	}

	/**
	 * 通知软件任务的状态发生改变<br>
	 * 
	 * @param info
	 *            任务
	 * @param state
	 *            任务状态
	 */
	private void notifyTaskStateChanged(AppTaskInfo info, TaskState state) {
		// 复制一份状态后分发
		TaskState tempState = state.copy();
		Event.get().notifyChanged(100, info, tempState);
	}

	/**
	 * 通知任务的状态发生改变<br>
	 * 
	 * @param infoType
	 *            事件类型
	 * @param info
	 *            任务
	 * @param state
	 *            任务状态
	 */
	private void notifyTaskStateChanged(int infoType, TaskInfo info,
			TaskState state) {
		// 复制一份状态后分发
		TaskState tempState = state.copy();
		Event.get().notifyChanged(infoType, info, tempState);
	}

	/**
	 * 通知任务所在下载中<br>
	 * 
	 * @param info
	 *            任务
	 * @param state
	 *            任务状态
	 */
	private void notifyTaskInDownloading(TaskInfo info, TaskState state) {
		// These are independent checks mapping codes 1 to 5 to app, picture, ring, theme and data
		// package tasks, so an object matching several types would be notified once for each.
		if (info instanceof AppTaskInfo) {
			Event.get().notifyChanged(1, info, state);
		}
		if (info instanceof PicTaskInfo) {
			Event.get().notifyChanged(2, info, state);
		}
		if (info instanceof RingTaskInfo) {
			Event.get().notifyChanged(3, info, state);
		}
		if (info instanceof ThemeTaskInfo) {
			Event.get().notifyChanged(4, info, state);
		}
		if (info instanceof DataPackageTaskInfo) {
			Event.get().notifyChanged(5, info, state);
		}
	}

	@Override
	public void update(TaskInfo info, TaskState state) {
		MessageBundle b = new MessageBundle();
		// Copying here means later changes the caller makes to its state object do not reach the
		// queued message, whereas the info object is shared rather than copied.
		b.setState(state.copy());
		b.setInfo(info);
		// 将状态的副本放到消息中，交给Handler所在线程处理
		Message msg = mHandler.obtainMessage(0, b);
		mHandler.sendMessage(msg);
	}

	/**
	 * 消息数据包<br>
	 * 
	 */
	class MessageBundle {
		TaskInfo info;
		TaskState state;

		public TaskInfo getInfo() {
			return info;
		}

		public TaskState getState() {
			return state;
		}

		public void setInfo(TaskInfo info) {
			this.info = info;
		}

		public void setState(TaskState state) {
			this.state = state;
		}
	}
}
