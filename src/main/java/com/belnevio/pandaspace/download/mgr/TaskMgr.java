/*
 * Keeps one shared registry of download tasks, keyed by TaskInfo.key() in insertion order, and
 * feeds them to an executor built with a named thread factory. A TaskInfo is validated,
 * initialised and turned into a typed Task by generatTask. add(Task, boolean) then creates it,
 * registers this manager as its info and state observer, and either queues it (state 11) or parks
 * it (state 14). Stop, delete, stopAll and resumeAll find tasks by key and pull them from or push
 * them to the executor. Info changes re-key the map, state changes go to one external observer,
 * and a ten-slot array counts tasks per state value 10 to 19.
 */
package com.belnevio.pandaspace.download.mgr;

import com.belnevio.android.teltatro.autodownload.AutoDownloadManager;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.AppTaskState;
import com.belnevio.pandaspace.download.bean.DataPackageTaskInfo;
import com.belnevio.pandaspace.download.bean.PicTaskInfo;
import com.belnevio.pandaspace.download.bean.RingTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.bean.ThemeTaskInfo;
import com.belnevio.pandaspace.download.report.ReportForDownload;
import com.belnevio.pandaspace.download.task.AppTask;
import com.belnevio.pandaspace.download.task.OtherTask;
import com.belnevio.pandaspace.download.task.Task;
import com.belnevio.pandaspace.download.util.DebugConfig;
import com.belnevio.pandaspace.download.util.DebugLog;
import com.belnevio.pandaspace.download.util.NewTaskExcutor;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadFactory;

/**
 * 任务管理器
 */
public class TaskMgr implements ITaskInfoObserver, ITaskStateObserver {

	public static final String tag = TaskMgr.class.getSimpleName();
	private static final boolean DEBUG = DebugConfig.debug_task_mgr;

	private static TaskMgr mInstance;

	/**
	 * 存储任务实例的映射表，键值为TaskInfo.key()，按加入顺序排列。
	 */
	Map<String, Task<?, ?>> mTasksMap = new LinkedHashMap<String, Task<?, ?>>();

	/**
	 * Built in the constructor; add uses contain() on it to tell a task that is already queued or
	 * running from one that only sits in the map.
	 */
	private NewTaskExcutor sExcutor;

	public static TaskMgr get() {
		if (mInstance == null) {
			mInstance = new TaskMgr();
		}

		return mInstance;
	}

	/**
	 * Slot i counts tasks in state value 10 + i, for example state 14 in slot 4. It changes only
	 * through updateStateToMgr, deleteStateFromMgr and resetTaskStateValueMgr.
	 */
	private int[] mTaskStateValueMgr = new int[10];

	/**
	 * 设置消息观察器。
	 * 
	 * @param observer
	 */
	public void setObserver(final ITaskStateObserver observer) {
		// Only one observer is kept, so a later call replaces the earlier one; null turns off
		// forwarding in update(TaskInfo, TaskState).
		mObserver = observer;
	}

	ITaskStateObserver mObserver;

	TaskMgr() {
		ThreadFactory factory = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				// Every thread the executor asks for gets this same name.
				return new Thread(r, "Download Thread");
			}
		};

		sExcutor = new NewTaskExcutor(factory, "DownloadExcutor", 2);
	}

	/**
	 * 添加下载任务
	 * 
	 * 1、如果不存在此任务，则创建、添加到任务管理器（HashMap）
	 * 2、如果已存在，则判断其是否正在下载（即在线程池中），如果是，则此函数调用无效，保持原有状态，如果不是，则启动重新下载。
	 * 
	 * @param paramsTask
	 * @param now
	 *            是否立即下载
	 * @return 返回值说明如下：
	 *         2 该任务正在下载
	 *         1 该任务已存在，已重新加入
	 *         0 新任务添加成功
	 *         -11 创建任务失败
	 */
	public synchronized int add(Task<?, ?> paramsTask, boolean now) {
		// Every branch below assigns result, so -1 is never returned.
		int result = -1;

		TaskInfo paramInfo = paramsTask.getInfo();

		// 先在任务列表中查找该任务是否存在
		Task<?, ?> temp = search(paramInfo);

		// Existence is judged only by key(), so a different Task object with the same key counts
		// as present; paramsTask is then ignored and the stored task is reused.
		if (temp != null) {
			// 重新获取引入
			TaskInfo tempInfo = temp.getInfo();

			if (DebugConfig.debug_task_mgr) {
				DebugLog.traceDebug(tag, "已存在该任务:" + tempInfo.toString());
			}

			// Observers are set again in both branches, so this manager gets info and state
			// callbacks from the stored task even if its observers were changed.
			if (sExcutor.contain(temp)) { // 如果该任务已添加到下载池中，则直接返回原信息
				if (DebugConfig.debug_task_mgr) {
					DebugLog.traceDebug(tag, "该任务正在下载:" + tempInfo.toString());
				}

				// 重新设置监听器
				temp.getInfo().setObserver(this);
				temp.getState().setObserver(this);

				result = 2;
			} else { // 如果不在下载池中

				// 重新注册观察器
				temp.getInfo().setObserver(this);
				temp.getState().setObserver(this);

				// 重新启动
				if (now) {
					// 重置状态
					temp.reset();

					// 更新状态
					temp.getState().updateState(11, temp);

					// 添加到下载管理器中
					sExcutor.add(temp);

					if (DebugConfig.debug_task_mgr) {
						DebugLog.traceDebug(tag,
								"加入到下载队列中:" + tempInfo.toString());
					}

				} else {
					// When now is false the task stays registered without being queued, with state
					// 14; stopAll leaves tasks in state 14 alone.
					temp.getState().updateState(14, temp);
				}

				// Returned whether the task was restarted or only parked again.
				result = 1;
			}

		} else {

			// 先创建任务，然后再下载
			int code = paramsTask.create();

			// A task whose create() fails is not reported, observed or stored, so a later add with
			// the same key goes through creation again.
			if (code == 0) {

				// 添加打点上报
				ReportForDownload.reportStart(paramInfo);
				// 设置状态改变监听
				paramsTask.getInfo().setObserver(this);
				paramsTask.getState().setObserver(this);

				// 添加到列表中
				synchronized (mTasksMap) {
					mTasksMap.put(paramInfo.key(), paramsTask);
				}

				// 添加到下载管理器中
				if (now) {
					// 更新状态
					paramsTask.getState().updateState(11, paramsTask);
					// The state is set to 11 before the task is handed to the executor.
					sExcutor.add(paramsTask);
				} else {
					paramsTask.getState().updateState(14, paramsTask);
				}
				result = 0;
			} else {
				if (DebugConfig.debug_download) {
					DebugLog.traceError(tag, "创建任务失败:" + paramInfo.toString());
				}
				result = -11;
			}
		}

		return result;
	}

	/**
	 * 添加任务，与另外一个add方法不同，本方法只传递一个TaskInfo进来，
	 * 需要先根据TaskInfo创建新的Task。
	 * 
	 * 返回值说明：
	 * -10 参数为空
	 * 验证不通过时返回验证码
	 * -3 生成不了合法Task任务
	 * 其余为add(Task, boolean)的返回值
	 * 
	 * @param paramInfo
	 * @param now
	 *            是否立即下载
	 * @return 0代表无误 其他代表错误
	 */
	public int add(TaskInfo paramInfo, boolean now) {
		int result = 0;

		// 准入级权限验证
		if (paramInfo == null) {

			if (DebugConfig.debug_task_mgr) {
				DebugLog.traceError(tag, "参数为空");
			}

			// Nothing else is checked on null input.
			result = -10;
		} else {
			int code = paramInfo.validation();
			// A nonzero validation code is returned unchanged, so it shares the return space with
			// the codes of add(Task, boolean).
			if (code != 0) {
				if (DebugConfig.debug_task_mgr) {
					DebugLog.traceError(tag, "验证信息不通过:"
							+ paramInfo.toString());
				}

				result = code;
			} else {
				// 任务信息初始化
				paramInfo.init();

				// 创建子任务
				Task<?, ?> task = generatTask(paramInfo);
				// Reached when the info is none of the five types generatTask knows; init() has
				// already run on it by then.
				if (task == null) {
					result = -3;
				} else {
					result = add(task, now);
				}
			}
		}

		return result;
	}

	/**
	 * 根据任务信息生成任务
	 * 
	 * @param info
	 * @return
	 */
	public Task<?, ?> generatTask(TaskInfo info) {
		Task<?, ?> result = null;

		// App infos get an AppTaskState, the other four kinds a plain TaskState.
		if (info instanceof AppTaskInfo) {
			AppTaskInfo appTaskInfo = (AppTaskInfo) info;
			result = new AppTask(appTaskInfo, new AppTaskState());
		} else if (info instanceof ThemeTaskInfo) {
			ThemeTaskInfo themeTaskInfo = (ThemeTaskInfo) info;
			result = new OtherTask.ThemeTask(themeTaskInfo, new TaskState());
		} else if (info instanceof PicTaskInfo) {
			PicTaskInfo picTaskInfo = (PicTaskInfo) info;
			result = new OtherTask.PicTask(picTaskInfo, new TaskState());
		} else if (info instanceof RingTaskInfo) {
			RingTaskInfo ringTaskInfo = (RingTaskInfo) info;
			result = new OtherTask.RingTask(ringTaskInfo, new TaskState());
		} else if (info instanceof DataPackageTaskInfo) {
			DataPackageTaskInfo dataPackageTaskInfo = (DataPackageTaskInfo) info;
			result = new OtherTask.DataPackageTask(dataPackageTaskInfo, new TaskState());
		}
		return result;
	}

	/**
	 * 暂停当前任务
	 * 
	 * @param paramInfo
	 *            任务信息
	 */
	public void stop(TaskInfo paramInfo) {
		// 判断下载管理器中是否存在该任务
		Task<?, ?> temp = search(paramInfo);
		if (temp != null) {

			// 任务停止请求
			int code = temp.stop();

			// The task leaves the executor only if stop() returns 0; either way it stays in the
			// map, so add or resumeAll can find it later.
			if (code == 0) {
				// 下载管理器中移除该任务
				sExcutor.remove(temp);
			} else {
				if (DebugConfig.debug_task_mgr) {
					DebugLog.traceError(tag, "停止请求失败:"
							+ paramInfo.toString());
				}
			}

		} else {
			if (DebugConfig.debug_task_mgr) {
				DebugLog.traceError(tag, "无法找到任务：" + paramInfo.toString());
			}
		}
	}

	/**
	 * 暂停多个任务
	 * 
	 * @param taskInfos
	 * 
	 */
	public int stopMultiTasks(List<TaskInfo> taskInfos) {

		// Unlike stop, every found task is first taken out of the executor, then stopped, whatever
		// stop() returns. Infos with no stored task are skipped, and the method always returns 0.
		LinkedList<Task<?, ?>> mArray = new LinkedList<Task<?, ?>>();

		for (TaskInfo paramInfo : taskInfos) {
			Task<?, ?> temp = search(paramInfo);

			if (temp != null) {
				mArray.add(temp);
			}
		}

		// 从下载管理器中移除
		for (Task<?, ?> task : mArray) {
			sExcutor.remove(task);
		}

		for (Task<?, ?> task : mArray) {

			// 任务停止请求
			int code = task.stop();

			if (code != 0) {
				if (DebugConfig.debug_task_mgr) {
					DebugLog.traceError(tag, "停止请求失败:"
							+ task.getInfo().toString());
				}
			}
		}
		return 0;
	}

	public void initTask() {

		// All five loaders fill the map while its lock is held, so code that locks mTasksMap waits
		// until loading is finished.
		synchronized (mTasksMap) {

			// 初始化应用类任务管理器
			TaskUtil.initAppTaskFromDir(mTasksMap);

			// 初始化图片类任务管理器
			TaskUtil.initPicTask(mTasksMap);

			// 初始化铃音类管理器
			TaskUtil.initRingTaskFromDir(mTasksMap);

			// 初始化主题类管理器
			TaskUtil.initThemeTaskFromDir(mTasksMap);

			// 初始化流量包管理器
			TaskUtil.initDataPackageTaskFromDir(mTasksMap);
		}
	}

	// 任务信息改变的处理
	@Override
	public void update(TaskInfo oldInfo, TaskInfo newInfo) {

		// Removing and putting again moves the entry to the end of the insertion order: with A, B,
		// C stored and B re-keyed to D, the order becomes A, C, D. If the old key is absent,
		// nothing is inserted.
		synchronized (mTasksMap) {
			Task<?, ?> temp = mTasksMap.remove(oldInfo.key());
			if (temp != null) {
				mTasksMap.put(newInfo.key(), temp);
			}
		}
	}

	// 任务状态机改变时的处理
	@Override
	public void update(TaskInfo info, TaskState state) {

		if (mObserver != null) {
			mObserver.update(info, state);
		}
	}

	public void stopAll() {
		if (DebugConfig.debug_task_mgr) {
			DebugLog.traceDebug(tag, "请求暂停所有任务");
		}

		ArrayList<TaskInfo> stopList = new ArrayList<TaskInfo>();
		synchronized (mTasksMap) {
			for (Iterator<?> ite = mTasksMap.entrySet().iterator(); ite
					.hasNext();) {

				@SuppressWarnings("unchecked")
				Map.Entry<String, Task<?, ?>> entry = (Map.Entry<String, Task<?, ?>>) ite
						.next();

				Task<?, ?> task = entry.getValue();
				TaskState state = task.getState();
				// States 14 to 17 are left as they are; any other state, including tasks not in
				// the executor, goes to stopMultiTasks.
				switch (state.value()) {
				case 14:
				case 15:
				case 16:
				case 17:
					break;
				default:
					stopList.add(task.getInfo());
				}
			}
		}
		// Called after the lock is released; stopMultiTasks looks each info up again by key.
		stopMultiTasks(stopList);
	}

	public void resumeAll() {
		synchronized (mTasksMap) {
			try {
				for (Iterator<?> ite = mTasksMap.entrySet().iterator(); ite
						.hasNext();) {

					@SuppressWarnings("unchecked")
					Map.Entry<String, Task<?, ?>> entry = (Map.Entry<String, Task<?, ?>>) ite
							.next();
					Task<?, ?> task = entry.getValue();
					TaskState state = task.getState();

					boolean needStart = true;
					// Only states 15 and 17 are skipped, so parked (14) and 16 tasks are also
					// started. add finds the same task by key, so it is either left as running (2)
					// or reset, set to 11 and queued.
					switch (state.value()) {
					case 15:
					case 17:
						needStart = false;
						break;
					default:
						needStart = true;
					}

					if (needStart) {
						// 重新设置监听器
						state.setObserver(this);
						add(task, true);
					}
				}
			} catch (Exception e) {
				// An exception from any task ends the loop, so the tasks after it are not resumed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 查找
	 * 
	 * @param paramInfo
	 * @return
	 */
	public Task<?, ?> search(TaskInfo paramInfo) {
		// Returns null when no task has this key.
		String mapKey = paramInfo.key();
		return mTasksMap.get(mapKey);
	}

	/**
	 * Same as delete(paramInfo, true).
	 */
	public boolean delete(TaskInfo paramInfo) {
		boolean result = false;
		Task<?, ?> temp = search(paramInfo);
		if (temp == null) {
			result = false;
			if (DebugConfig.debug_task_mgr) {
				DebugLog.traceError(tag, "无法找到要删除的任务" + paramInfo.toString());
			}
		} else {
			// 删除下载任务里的任务
			sExcutor.remove(temp);
			// 删除任务
			int code = temp.delete(true, true);

			if (code == 0) {
				// The entry is removed only when temp.delete succeeds, as in the two-argument
				// delete.
				synchronized (mTasksMap) {
					mTasksMap.remove(temp.getInfo().key());
				}

				// deleteStateFromMgr below only decrements while the state still has an observer,
				// so it must run before the observer is set to null.
				if (DebugConfig.debug_task_mgr) {
					DebugLog.traceDebug(tag, "成功删除任务:" + paramInfo.toString());
				}

				// 删除状态链中的状态
				deleteStateFromMgr(temp.getState());

				// 移除状态机上的观察器
				temp.getState().setObserver(null);
				result = true;
			} else {
				if (DebugConfig.debug_task_mgr) {
					DebugLog.traceError(tag, "删除任务失败:"
							+ paramInfo.toString());
				}
				// The task is already out of the executor but stays in the map.
				result = false;
			}
		}
		return result;
	}

	public boolean delete(TaskInfo paramInfo, boolean deleteFile) {
		boolean result = false;
		Task<?, ?> temp = search(paramInfo);
		if (temp == null) {
			if (DebugConfig.debug_task_mgr) {
				DebugLog.traceError(tag, "无法找到要删除的任务" + paramInfo.toString());
			}
			result = false;
		} else {
			// 删除下载任务里的任务
			sExcutor.remove(temp);

			// Only file deletion is chosen by the caller; the second flag is always true here.
			int code = temp.delete(deleteFile, true);

			if (code == 0) {
				synchronized (mTasksMap) {
					mTasksMap.remove(temp.getInfo().key());
				}

				if (DebugConfig.debug_task_mgr) {
					DebugLog.traceDebug(tag, "成功删除任务:" + paramInfo.toString());
				}

				// 删除状态链中的状态
				deleteStateFromMgr(temp.getState());
				// 移除状态机上的观察器
				temp.getState().setObserver(null);
				result = true;
			} else {
				if (DebugConfig.debug_task_mgr) {
					DebugLog.traceError(tag, "删除任务失败:"
							+ paramInfo.toString());
				}
				result = false;
			}
		}
		return result;
	}

	/**
	 * 清理无关联的临时文件
	 */
	public void clearTaskTempFiles() {

		if (DEBUG) {
			DebugLog.trace(tag, "开始冗余文件");
		}

		FilenameFilter tmpFilters = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// .td.cfg and .md.cfg are listed on their own because they end in .cfg, not in .td
				// or .md.
				return (filename.endsWith(".tmp") || filename.endsWith(".td")
						|| filename.endsWith(".td.cfg") || filename.endsWith(".md.cfg") || filename
						.endsWith(".md"));
			}
		};

		ArrayList<File> lists = new ArrayList<File>();

		// Every file in these five folders with a matching suffix starts as a deletion candidate;
		// the loops below spare the files still in use.
		fetchTempFiles(lists, tmpFilters, Enviroment.apkStroageDir);
		fetchTempFiles(lists, tmpFilters, Enviroment.themeStoragePath);
		fetchTempFiles(lists, tmpFilters, Enviroment.picStoragePath);
		fetchTempFiles(lists, tmpFilters, Enviroment.ringStoragePath);
		fetchTempFiles(lists, tmpFilters, Enviroment.dataPackagePath);

		synchronized (mTasksMap) {

			for (Iterator<?> ite = mTasksMap.entrySet().iterator(); ite
					.hasNext();) {

				@SuppressWarnings("unchecked")
				Map.Entry<String, Task<?, ?>> entry = (Map.Entry<String, Task<?, ?>>) ite
						.next();

				Task<?, ?> task = entry.getValue();
				TaskInfo info = task.getInfo();
				// Finished tasks spare nothing, so any matching leftovers of theirs are deleted.
				if (!info.done()) {

					int type = info.getDownType();
					// Type 1 spares key.tmp, type 2 key.td and key.td.cfg, type 3 key + suffix +
					// .md and .md.cfg; any other type spares nothing.
					switch (type) {
					case 1:
						File f = new File(info.dir(), info.key() + ".tmp");
						// ArrayList.remove uses File.equals, which compares paths, so a file is
						// spared only if info.dir() builds the same path as listFiles gave for the
						// storage folder.
						lists.remove(f);
						break;
					case 2:
						File f0 = new File(info.dir(), info.key() + ".td");
						lists.remove(f0);
						File f1 = new File(info.dir(), info.key() + ".td.cfg");
						lists.remove(f1);
						break;
					case 3:
						File f2 = new File(info.dir(), info.key()
								+ info.getSuffix() + ".md.cfg");
						lists.remove(f2);
						File f3 = new File(info.dir(), info.key()
								+ info.getSuffix() + ".md");
						lists.remove(f3);
						break;
					}
				}
			}
		}
		
		// 清除AutoDownloadTask 的temp文件
		List<AppTaskInfo> autoDownloadTaskList = AutoDownloadManager
				.getInstance().searchAutoDownloadTaskInfo();
		// Auto-download tasks are spared without a done() check, and for type 3 every suffix in
		// getSuffixArray is spared, not only one.
		for (AppTaskInfo taskInfo : autoDownloadTaskList) {

			int type = taskInfo.getDownType();
			switch (type) {
			case 1:
				File f = new File(taskInfo.dir(), taskInfo.key() + ".tmp");
				lists.remove(f);
				break;
			case 2:
				File f0 = new File(taskInfo.dir(), taskInfo.key() + ".td");
				lists.remove(f0);
				File f1 = new File(taskInfo.dir(), taskInfo.key() + ".td.cfg");
				lists.remove(f1);
				break;
			case 3:
				// 取出所用分卷
				ArrayList<String> arrayList = taskInfo.getSuffixArray();
				for(int i = 0;  i< arrayList.size(); i++){
					File f2 = new File(taskInfo.dir(), taskInfo.key()
							+ arrayList.get(i) + ".md.cfg");
					lists.remove(f2);
					File f3 = new File(taskInfo.dir(), taskInfo.key()
							+ arrayList.get(i) + ".md");
					lists.remove(f3);
				}
				break;
			}

		}

		int delCount = 0;
		for (File f : lists) {
			// A file that fails to delete is not counted and is not retried.
			if (f.delete()) {
				delCount++;
			}
		}

		if (DEBUG) {
			DebugLog.trace(tag, "删除无关联的任务临时文件：" + delCount);
		}
	}

	/**
	 * 提取下载的临时文件
	 * 
	 * @param array
	 * @param filters
	 * @param pathName
	 */
	public void fetchTempFiles(ArrayList<File> array, FilenameFilter filters,
			String pathName) {
		File dir = new File(pathName);
		File[] files = dir.listFiles(filters);

		// listFiles returns null when the path is not a readable directory, and such a folder adds
		// nothing.
		if (files != null) {
			for (File f : files) {
				array.add(f);
			}
		}
	}

	/**
	 * 当出现多余的状态后，删除此状态
	 * 
	 * @param state
	 */
	public void deleteStateFromMgr(TaskState state) {

		// State 12 maps to slot 2. The slot is lowered only if the state still has an observer and
		// the slot is positive, so no count falls below zero.
		int tempIndex = state.value() - 10;
		if (state.isExistObserver() && (tempIndex < 10)
				&& (mTaskStateValueMgr[tempIndex] > 0)) {
			mTaskStateValueMgr[tempIndex]--;
		}

	}

	/**
	 * 更新状态到状态管理器
	 * 
	 * @param oldState
	 * @param newState
	 */
	public void updateStateToMgr(int oldState, int newState) {

		// Equal states leave the table as is. From 11 to 14, slot 1 drops by one if positive and
		// slot 4 rises by one; values of 20 or more are not counted.
		if (oldState != newState) {
			// 判断旧的状态是否合法以及是否存在
			if (oldState < 20) {
				int index = oldState - 10;
				if (mTaskStateValueMgr[index] > 0) {
					mTaskStateValueMgr[index]--;
				}
			}

			if (newState < 20) {
				mTaskStateValueMgr[newState - 10] += 1;
			}
		}
	}

	/**
	 * 获取任务列表
	 * 
	 * @return
	 */
	public Map<String, Task<?, ?>> getTasks() {
		// Returns the live map, not a copy; this class wraps its own iteration over it in
		// synchronized (mTasksMap).
		return mTasksMap;
	}

	/**
	 * 任务提取
	 * 
	 * @return
	 */
	public List<Task<?, ?>> fetchTask() {
		List<Task<?, ?>> taskList;
		synchronized (mTasksMap) {
			// A copy is taken under the lock, in insertion order, so callers can iterate it
			// without holding the lock.
			taskList = new ArrayList<Task<?, ?>>(mTasksMap.values());
		}
		return taskList;
	}

	public int[] getTaskStateValueMgr() {
		// Returns the live counter array, so callers see later changes.
		return mTaskStateValueMgr;
	}

	public void resetTaskStateValueMgr() {
		// 表清空
		for (int i = 0; i < 10; i++) {
			mTaskStateValueMgr[i] = 0;
		}

	}

	public void detroy() {
		synchronized (mTasksMap) {
			// The singleton itself is kept, so get() still returns this instance with an empty
			// map.
			mTasksMap.clear();
		}
		sExcutor.destroy();
	}
}
