/*
 * Turns download requests into tasks held by the TaskMgr singleton and reports the outcome as a
 * numeric code plus an optional toast. Each addTask variant parses the item URL into a bean,
 * checks free space, install state and the metered-traffic limit, then builds a typed TaskInfo and
 * passes it to add(). When the traffic limit applies, the method returns at once and a dialog
 * listener builds and adds the task later, once the user chooses. TaskExtra carries the toast flag
 * and a message code from these checks to showToast. The remaining statics query task counts,
 * search, stop, delete and retry tasks through TaskMgr.
 */
package com.belnevio.pandaspace.download.flow;

import com.belnevio.android.teltatro.R;
import android.content.Context;
import android.text.TextUtils;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.BaseBean;
import com.belnevio.android.teltatro.bean.DataPackageBean;
import com.belnevio.android.teltatro.bean.ItemType;
import com.belnevio.android.teltatro.bean.PicBean;
import com.belnevio.android.teltatro.bean.RingBean;
import com.belnevio.android.teltatro.bean.ThemeBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.download.ResourceUtility;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.DataPackageTaskInfo;
import com.belnevio.pandaspace.download.bean.PicTaskInfo;
import com.belnevio.pandaspace.download.bean.RingTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.bean.ThemeTaskInfo;
import com.belnevio.pandaspace.download.mgr.Enviroment;
import com.belnevio.pandaspace.download.mgr.TaskMgr;
import com.belnevio.pandaspace.download.mgr.TaskUtil;
import com.belnevio.pandaspace.download.task.AppTask;
import com.belnevio.pandaspace.download.task.Task;
import com.belnevio.pandaspace.download.util.DebugConfig;
import com.belnevio.pandaspace.download.util.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TaskHelper {

	private static String tag = TaskHelper.class.getSimpleName();
	
	/**
	 * Dialog callback that holds a bean until the user answers the traffic-limit dialog;
	 * subclasses supply generateTask to turn the bean into the right TaskInfo type.
	 */
	abstract static class TaskDwonloadDialogListener<T> implements DownFlowHelper.OnDownloadListener{
		
		Context context;
		T bean;
		TaskExtra extra;
		
		public TaskDwonloadDialogListener(Context ctx,T bean,TaskExtra extra){
			this.context=ctx;
			this.bean=bean;
			this.extra = extra;
		}

		@Override
		public void onStartDownload() {
			// Goes through add(), so the service, null and empty-URL checks apply, and the result
			// is turned into a toast code on the same TaskExtra the caller created.
			int code=TaskHelper.add(generateTask(bean),true);
			convertCode(code, extra);
			showToast(context,extra);
		}

		@Override
		public void onStopDownload() {
			// Adds the task with state false directly through TaskMgr, skipping add()'s checks and
			// showing no toast.
			TaskInfo expertTask=generateTask(bean);
			TaskMgr.get().add(expertTask, false);
		}
		
		public abstract TaskInfo generateTask(T data);
	}
	
	/**
	 * Traffic-limit dialog callback for a batch of apps; the result code of each add() is
	 * discarded.
	 */
	private static class MyAllCallBack implements DownFlowHelper.OnDownloadListener {

		private List< AppBean> pArrays;
		private IResult<Integer> pCallback;
		
		public MyAllCallBack(List<AppBean> pArrays,IResult<Integer> callback) {
			this.pArrays = pArrays;
			this.pCallback = callback;
		}

		@Override
		public void onStartDownload() {
			for (AppBean arrBean : pArrays) {
				add(generateAppTask(arrBean), true);
			}
			try{
				// Always reports 0 once every bean has been added; an exception thrown by the
				// callback, including a null callback, is caught and only printed.
				pCallback.result(0);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onStopDownload() {
			for (AppBean arrBean : pArrays) {
				AppTaskInfo task = generateAppTask(arrBean);
				TaskMgr.get().add(task, false);
			}
		}
	}
	
	public interface IResult<V>{
		void result(V v);
	}

	/**
	 * Returns a new list, so callers can iterate it without holding the TaskMgr lock.
	 */
	static public List<Task<?, ?>> fetchWorkingTask() {
		Map<String, Task<?, ?>> map = TaskMgr.get().getTasks();
		LinkedList<Task<?, ?>> tasks = new LinkedList<Task<?, ?>>();
		// Locks the shared task map for the whole iteration so that concurrent changes cannot
		// break the iterator.
		synchronized (map) {
			Iterator<Map.Entry<String, Task<?, ?>>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Task<?, ?>> entry=it.next();
				Task<?, ?> task = entry.getValue();
				TaskState s = task.getState();
				// Tasks whose state value is 10, 14 or 15 are left out; every other state is
				// collected.
				switch (s.value()) {
				case 10:
				case 14:
				case 15:
					continue;
				default:
					tasks.add(task);
					break;
				}
			}
		}
		return tasks;
	}

	public static int getDownloadingTaskCount() {
		TaskMgr mgr = TaskMgr.get();
		// Uses the per-state counters from TaskMgr: for example 10 tasks with counter[0]=2 and
		// counter[5]=3 gives 5.
		return mgr.getTasks().size() - mgr.getTaskStateValueMgr()[0]
                 - mgr.getTaskStateValueMgr()[5];
	}

	public static int getWorkingTaskCount() {
		TaskMgr mgr = TaskMgr.get();
		// Same as above but also subtracts counters 6 and 4: 10 tasks with 2, 3, 1 and 1 in slots
		// 0, 5, 6 and 4 gives 3.
		return mgr.getTasks().size() - mgr.getTaskStateValueMgr()[6]
                                                   - mgr.getTaskStateValueMgr()[0]
                                                   - mgr.getTaskStateValueMgr()[5]
                                                   - mgr.getTaskStateValueMgr()[4];	
	}

	public static int getPauseTaskCount() {
		return TaskMgr.get().getTaskStateValueMgr()[4];
	}

	public static int getErrorTaskCount() {
		return TaskMgr.get().getTaskStateValueMgr()[6];
	}

	public static Task<?, ?> seachTask(TaskInfo info) {
		TaskMgr mgr=TaskMgr.get();
		return mgr.search(info);
}

	/**
	 * Returns null when no task matches the package and version, or when the match is not an
	 * AppTask.
	 */
	public static AppTask seachAppTask(String packageName, int versionCode) {
		AppTaskInfo taskInfo = new AppTaskInfo();
		taskInfo.setPackageName(packageName);
		taskInfo.setVersionCode(versionCode);
		Task<?, ?> task = TaskMgr.get().search(taskInfo);
		if (task != null && task instanceof AppTask) {
			task = (AppTask) task;
		} else {
			task = null;
		}
		return (AppTask) task;
	}

	static public int add(Task<?, ?>task){
		return add(task.getInfo(),true);
	}
	
	/**
	 * Returns 4 when the download service is not running, -10 for a null info, -15 for an empty
	 * URL, otherwise the TaskMgr result; the checks run in that order.
	 */
	static public int add(TaskInfo taskInfo,boolean state){
		int r=0;
		if(!DownloadTaskService.isRunning()){
			r=4;
		}else if(taskInfo==null){
			r=-10;
		}else{
			String url = taskInfo.getUrl();
			if (TextUtils.isEmpty(url)) {
				r = -15;
			}else{
				r=TaskMgr.get().add(taskInfo,state);
			}
		}
		return r;
	}
	

	static public boolean delete(TaskInfo info){
		return TaskMgr.get().delete(info);
	}
	
	static public boolean delete(TaskInfo info,boolean deleteFile){
		return TaskMgr.get().delete(info, deleteFile);
	}
	public static int stop(TaskInfo info){
		TaskMgr.get().stop(info);
		return 0;
	}

	/**
	 * Tasks not found in TaskMgr are skipped, and those in states 14 to 17 are not stopped again;
	 * the info passed on is the task's own, not the caller's.
	 */
	public static int stopMultiTasks(ArrayList<TaskInfo> tasks) {
		LinkedList<TaskInfo> taskList = new LinkedList<TaskInfo>();
		for (TaskInfo info : tasks) {
			Task<?, ?> task = getTask(info);
			if(task!=null){
				TaskState state=task.getState();
				switch(state.value()){
				case 14:
				case 15:
				case 16:
				case 17:
					break;
				default:
					taskList.add(task.getInfo());
					break;
				}
			}
		}
		return TaskMgr.get().stopMultiTasks(taskList);
	}
	
	
	
	static public void initTaskEnviroment(Context ctx,String path){
		// The connection type is read once here and stored in a static field; it does not follow
		// later network changes.
		Enviroment.curConnectType=TaskUtil.currentConnetionType(ctx);
		Enviroment.setPath(path);
		Enviroment.setContext(ctx);
	}

	public static AppTaskInfo getAppTaskInfo(
			com.belnevio.android.teltatro.bean.AppBean bean) {
		AppTaskInfo task = new AppTaskInfo();
		task.setName(bean.name);
		task.setUrl(bean.downloadUrl);
		task.setPackageName(bean.identifier);
		// Both parses share one try, so a non-numeric resId skips the versionCode parse and leaves
		// versionCode at 0.
		try {
			task.setResId(Integer.valueOf(bean.resId));
			task.setVersionCode(Integer.valueOf(bean.versionCode));
		} catch (Exception e) {
			task.setVersionCode(0);
		}
		task.setVersionName(bean.versionName);
		return task;
	}

	public static AppTask getAppTask(AppTaskInfo info) {
		return (AppTask) seachTask(info);
	}

	public static AppTask getAppTask(
			com.belnevio.android.teltatro.bean.AppBean bean) {
		AppTaskInfo info = getAppTaskInfo(bean);
		return (AppTask) seachTask(info);
	}

	public static Task<?, ?> getTask(TaskInfo info) {
		return seachTask(info);
	}

	/**
	 * Returns -2 with no network or too little space, -3 when the traffic-limit dialog is shown,
	 * and 0 after all tasks are added; the 0 path shows no toast.
	 */
	public static int addAppTasks(Context context, List<AppBean> arrays,
			long size,boolean isToast,IResult<Integer> callBack) {
		TaskExtra extra = new TaskExtra();
		extra.toast = isToast;

		if (!TelephoneUtil.isNetworkAvailable(context)) {
			extra.code = 10;
			showToast(context, extra);
			return -2;
		}

		// The traffic-limit check runs before the space check, so when the dialog is shown the
		// free-space test is never made here.
		if (DownFlowHelper.isFlowLimit(context, size)) {
			String name = "";
			// Only the first bean's name goes into the dialog, so the list must not be empty on
			// this path.
			AppBean bean = arrays.get(0);
			if (bean != null) {
				name = bean.name;
			}
			
			DownFlowHelper.showFlowLimitDialog(context, name, arrays.size(), new MyAllCallBack(arrays,callBack));
			return -3;
		} else {
			if (DownFlowHelper.isEnoughSpace(context, size)) {
				for (AppBean arrBean : arrays) {
					add(generateAppTask(arrBean), true);
				}
				return 0;
			} else {
				extra.code = 7;
				showToast(context, extra);
				return -2;
			}
		}
	}
	
	public static int addTask(Context context, String url, ItemType itemType) {
		TaskExtra extra = new TaskExtra();
        return addTask(context, url, itemType, extra);
    }
	
	public static int addTask(Context context, String url, ItemType itemType, boolean isToast) {
		TaskExtra extra = new TaskExtra();
		extra.toast =isToast;
        return addTask(context, url, itemType, extra);
    }

	/**
	 * 添加功能化专题包任务
	 * @param context 上下文
	 * @param bean 专题包信息bean
	 * @param itemType item类型
	 * @return
	 */
	public static int addDataPackageTask(Context context, DataPackageBean bean, ItemType itemType) {
		// Reports an analytics event on every call, before any check runs.
		NdWrapAnalytics.onEvent(Teltatro.getContext(), 183008);

		TaskExtra extra = new TaskExtra();
		extra.toast = true;
		boolean hasNet = TelephoneUtil.isNetworkAvailable(context);
		TaskInfo expertTask = null;
		long downSize = bean.getSizeValue();
		boolean isEnough = DownFlowHelper.isEnoughSpace(context, downSize);
		if (!isEnough) {
			extra.code = 7;
		} else {
			// Only ZIPPACKAGE builds a task; any other item type leaves expertTask null, and since
			// extra.code stays 0 the method returns -2 with no toast.
			if (itemType.equals(ItemType.ZIPPACKAGE)) {
				if (hasNet && DownFlowHelper.isFlowLimit(context, bean.getSizeValue())) {
					TaskDwonloadDialogListener<DataPackageBean> listener = new TaskDwonloadDialogListener<DataPackageBean>(
							context, bean, extra) {
						@Override
						public TaskInfo generateTask(DataPackageBean bean) {
							return TaskHelper.generateDataPackageTask(bean);
						}
					};
					// The dialog path also leaves expertTask null, so this call returns -2 at once
					// and the listener adds the task later.
					DownFlowHelper.showFlowLimitDialog(context, bean.name, listener);
				} else {
					expertTask = TaskHelper.generateDataPackageTask(bean);
				}
			}
		}
		int code;
		if (expertTask == null) {
			showToast(context, extra);
			code = -2;
		} else {
			// With no network the task is still added, with state false, and the toast code is
			// forced to 10 instead of the converted result.
			code = TaskHelper.add(expertTask, hasNet);
			if (!hasNet) {
				extra.code = 10;
			} else {
				convertCode(code, extra);
			}
			showToast(context, extra);
		}
		return code;
	}
	
	public static int addTask(Context context, String url,
			ItemType itemType, TaskExtra extra) {
		UrlParse urlParse = new UrlParse(url);
		TaskInfo expertTask = null;
		boolean hasNet = TelephoneUtil.isNetworkAvailable(context);

		// The size used for the space check is read from the URL's parameters before the bean for
		// the item type is built.
		BaseBean baseBean = new BaseBean(urlParse);
		long downSize = baseBean.getSizeValue();
		boolean isEnough = DownFlowHelper.isEnoughSpace(context, downSize);
		if (!isEnough) {
			extra.code = 7;
		} else {
			switch (itemType) {
			case SOFT:
				AppBean appBean = new AppBean(urlParse);
				appBean.downloadUrl = url;

				int versionCode = 0;
				try {
					// A missing or non-numeric versionCode leaves 0 here, yet isInstalling below
					// is given the raw string.
					versionCode = Integer.valueOf(appBean.versionCode);
				} catch (Exception e) {
				}

				if (DownFlowHelper.isInstalling(appBean.identifier,
						appBean.versionCode)) {
					extra.code = 8;
				} else {
					if (DownFlowHelper.hasInstalled(context,
							appBean.identifier, versionCode)) {
						// An already installed version only shows a dialog; expertTask stays null
						// and the method returns -2.
						DownFlowHelper.showFileHasInstalledDialog(context,
								appBean.name, appBean.identifier);
					} else {
						// 如果是通过第三方下载服务来进行升级安装,则不调用流量检测
						if (extra.fromThirdUpdate) {
							// Updates started by a third-party download service skip the
							// traffic-limit check.
							expertTask = TaskHelper.generateAppTask(appBean);
						} else if (hasNet
								&& DownFlowHelper.isFlowLimit(
										context,
										DownFlowHelper.getDownloadSize(
												appBean.identifier,
												appBean.getSizeValue()))) {
							TaskDwonloadDialogListener<AppBean> listener = new TaskDwonloadDialogListener<AppBean>(
									context, appBean, extra) {
								@Override
								public TaskInfo generateTask(AppBean t) {
									return TaskHelper.generateAppTask(t);
								}

							};
							DownFlowHelper.showFlowLimitDialog(context,
									appBean.name, listener);
						} else {
							expertTask = TaskHelper.generateAppTask(appBean);
						}
					}
				}
				break;
			case PICTURE:
				PicBean picBean = new PicBean(urlParse);
				picBean.downloadUrl = url;
				int resId = 0;
				try {
					// An unparsable resId returns -10 straight away, with no toast and no task.
					resId = Integer.valueOf(picBean.resId);
				} catch (Exception e) {
					if (DebugConfig.debug_download) {
						DebugLog.traceError("PicDownFlowImp",
								"资源ID无法解析：" + picBean.resId);
					}
					return -10;
				}
				picBean.rid = resId;
				if (hasNet
						&& DownFlowHelper.isFlowLimit(
								context,
								DownFlowHelper.getDownloadSize(
										picBean.identifier,
										picBean.getSizeValue()))) {
					TaskDwonloadDialogListener<PicBean> listener = new TaskDwonloadDialogListener<PicBean>(
							context, picBean, extra) {
						@Override
						public TaskInfo generateTask(PicBean t) {
							return TaskHelper.generatePicTask(t);
						}
					};
					DownFlowHelper.showFlowLimitDialog(context, picBean.name,
							listener);
				} else {
					expertTask = TaskHelper.generatePicTask(picBean);
				}
				break;
			case RING:
				final RingBean ringBean = new RingBean();
				ringBean.initDataFromUrl(urlParse);
				ringBean.downloadUrl = url;
				if (hasNet
						&& DownFlowHelper.isFlowLimit(
								context,
								DownFlowHelper.getDownloadSize(
										ringBean.identifier,
										ringBean.getSizeValue()))) {
					TaskDwonloadDialogListener<RingBean> listener = new TaskDwonloadDialogListener<RingBean>(
							context, ringBean, extra) {
						@Override
						public TaskInfo generateTask(RingBean t) {
							return TaskHelper.generateRingTask(t);
						}
					};
					DownFlowHelper.showFlowLimitDialog(context, ringBean.name,
							listener);
				} else {
					expertTask = TaskHelper.generateRingTask(ringBean);
				}
				break;

			case THEME:
				ThemeBean themeBean = new ThemeBean(urlParse);
				String sessionId = urlParse.getValue("sessionId");
				// The sessionId value is URL-encoded and written back, and the download URL is
				// then rebuilt from the parser, so the theme URL can differ from the input string.
				if (!TextUtils.isEmpty(sessionId)) {
					try {
						sessionId = URLEncoder.encode(sessionId, "UTF-8");
						urlParse.putValue("sessionId", sessionId);
						DebugLog.trace(tag, "SESSIONID >>>>> encoded");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				themeBean.downloadUrl = urlParse.toString();
				DebugLog.trace(tag, "THEME >>>>>" + themeBean.downloadUrl);
				if (hasNet
						&& DownFlowHelper.isFlowLimit(
								context,
								DownFlowHelper.getDownloadSize(
										themeBean.identifier,
										themeBean.getSizeValue()))) {
					TaskDwonloadDialogListener<ThemeBean> listener = new TaskDwonloadDialogListener<ThemeBean>(
							context, themeBean, extra) {
						@Override
						public TaskInfo generateTask(ThemeBean t) {
							return TaskHelper.generateThemeTask(t);
						}
					};
					DownFlowHelper.showFlowLimitDialog(context, themeBean.name,
							listener);
				} else {
					expertTask = TaskHelper.generateThemeTask(themeBean);
				}
				break;
			default:
				break;
			}
		}

		int code;
		// expertTask is null after a dialog was shown, after an install check, or after a failed
		// space check; the toast then shows only when extra.code was set.
		if (expertTask == null) {
			showToast(context, extra);
			code = -2;
		} else {
			code = TaskHelper.add(expertTask, hasNet);
			if (!hasNet) {
				extra.code = 10;
			} else {
				convertCode(code, extra);
			}
			showToast(context, extra);
		}
		return code;
	}

	/**
	 * Carries options into addTask and the message code out of it; code 0 means no toast.
	 */
	public static class TaskExtra {
		public boolean toast = true;
		public boolean fromThirdUpdate = false;

		public int code = 0;
		private String message = "";

		/**
		 * Codes 3 and 6 share one message; any unlisted code returns the last message produced,
		 * which starts as an empty string.
		 */
		public String getMessage(Context context) {
			switch (code) {
			case 1:
				message = context.getString(R.string.toast_task_acreaded);
				break;
			case 2:
				message = context.getString(R.string.toast_task_error);
				break;
			case 3:
			case 6:
				message = context.getString(R.string.toast_task_added);
				break;
			case 4:
				message = context.getString(R.string.panda_space_stop_server);
				break;
			case 5:
				message = context.getString(R.string.toast_task_not_add);
				break;
			case 7:
				message = context.getString(R.string.toast_no_space);
				break;
			case 8:
				message = context.getString(R.string.toast_is_installing);
				break;
			case 9:
				message = context.getString(R.string.has_in_task_list);
				break;
			case 10:
				message = context.getString(R.string.panda_space_stop_net);
				break;
			}
			return message;
		}

		public void showTip(Context context) {
			if (code != 0) {
				ToastUtil.showToast(context, getMessage(context));
			}
		}
	}

	/**
	 * Builds the task info for an app bean; the size string is converted through
	 * parseKbOrMbToLong.
	 */
	public static AppTaskInfo generateAppTask(AppBean bean) {
		AppTaskInfo info = new AppTaskInfo();
		// A non-numeric resId is mapped to 0, as the upgrade list's task lookup does.
		try {
			info.setResId(Integer.valueOf(bean.resId));
		} catch (NumberFormatException e) {
			info.setResId(0);
		}
		info.setName(bean.name);
		info.setVersionName(bean.versionName);
		info.setPackageName(bean.identifier);
		if (!TextUtils.isEmpty(bean.logo)) {
			// The logo is URL-decoded here, whereas generateThemeTask URL-encodes its logo.
			info.setLogoUrl(URLDecoder.decode(bean.logo));
		}
		info.setUrl(bean.downloadUrl);

		String url = info.getUrl();
		UrlParse parser = new UrlParse(url);
		// The "iv" parameter defaults to 4; only a value of 2 sets the download version, other
		// values leave the info's default.
		int downloadVersion = parser.getInteger("iv", 4);
		if (downloadVersion == 2) {
			info.setDownloadVersion(2);
		}

		try {
			info.setVersionCode(Integer.valueOf(bean.versionCode));
		} catch (Exception e) {
			info.setVersionCode(0);
		}
		info.setSize(StringUtil.parseKbOrMbToLong(bean.size));
		return info;
	}

	public static PicTaskInfo generatePicTask(PicBean bean) {
		PicTaskInfo info = new PicTaskInfo();
		info.setName(bean.name);
		info.setUrl(bean.downloadUrl);
		info.setResId(bean.rid);
		info.setSize(StringUtil.parseKbOrMbToLong(bean.size));
		return info;
	}

	public static RingTaskInfo generateRingTask(RingBean bean) {
		RingTaskInfo info = new RingTaskInfo();
		info.setName(bean.name);
		info.setResId(Integer.valueOf(bean.resId));
		info.setUrl(bean.downloadUrl);
		info.setArtist(bean.getArtist());
		info.setSize(StringUtil.parseKbOrMbToLong(bean.size));
		info.setRingType(bean.ringType);
		return info;
	}

	public static ThemeTaskInfo generateThemeTask(ThemeBean bean) {
		ThemeTaskInfo info = new ThemeTaskInfo();
		info.setName(bean.name);
		info.setResId(Integer.valueOf(bean.resId));
		info.setUrl(bean.downloadUrl);
		String icon = "";
		if (!TextUtils.isEmpty(bean.logo)) {
			// An empty logo stays as an empty string rather than being encoded.
			icon = URLEncoder.encode(bean.logo);
		}
		info.setLogo(icon);
		info.setSize(StringUtil.parseKbOrMbToLong(bean.size));
		return info;
	}

	public static DataPackageTaskInfo generateDataPackageTask(DataPackageBean bean) {
		DataPackageTaskInfo info = new DataPackageTaskInfo();
		info.setName(bean.name);
		info.setUrl(bean.downloadUrl);
		info.setResId(Integer.valueOf(bean.resId));
		info.setRslt(bean.rslt);
		info.setSize(StringUtil.parseKbOrMbToLong(bean.size));
		info.setLogo(bean.icon);
		info.setAppIdentifier(bean.appIdentifier);
		info.setInstalledpath(bean.installedPath);
		return info;
	}

	private static void showToast(Context context, TaskExtra extra) {
		if(extra.toast){
			extra.showTip(context);
		}
	}

	/**
	 * Maps a TaskMgr result to a message code: 0 to 1, 1 to 0 (no toast), 2 to 3 and 3 to 2; any
	 * other result, such as 4, -10 or -15 from add(), leaves extra.code unchanged.
	 */
	private static void convertCode(int code, TaskExtra extra) {
		switch (code) {
		case 0:
			extra.code = 1;
			break;
		case 1:
			extra.code = 0;
			break;
		case 2:
			extra.code = 3;
			break;
		case 3:
			extra.code = 2;
			break;
		default:
			break;
		}
	}

	/**
	 * Renames a finished APK from the resource-based file name to "package_versionCode.apk" in
	 * BASE_DIR/apps, for example "com.x_12.apk".
	 */
	public static File getDoneApkFile(String appPkgName, String appName,
			String versionName, int versionCode, int resId) {
		String fileName = ResourceUtility
				.getFileName(appName, versionName, String.valueOf(resId));
		String dir = new StringBuilder(String.valueOf(SystemConst.BASE_DIR)).append("/")
				.append("apps").toString();

		File apkFile = new File(dir, new StringBuilder(String.valueOf(fileName)).append(".apk")
				.toString());
		// versionCode is turned into a String first because MessageFormat would group a number,
		// writing 1234 as "1,234".
		fileName = MessageFormat.format("{0}_{1}", appPkgName,
				String.valueOf(versionCode));
		File newApkFile = new File(dir, new StringBuilder(String.valueOf(fileName))
				.append(".apk").toString());

		// If the old file exists but the rename fails, the old file is returned; if it does not
		// exist, the new path is returned whether or not that file exists.
		if (apkFile.exists() && !apkFile.renameTo(newApkFile)) {
			newApkFile = apkFile;
		}
		return newApkFile;
	}

	/**
	 * Does nothing for unknown tasks; the code returned by add() is ignored.
	 */
	public static void retry(TaskInfo info){
		Task<?,?> temp=seachTask(info);
		if(temp!=null){
			if(temp.getState().value()==16){
				// A task in state 16 has its files cleared first when its error code calls for a
				// fresh download, so the re-added task starts from scratch.
				if(TaskUtil.needRedownload(temp.getState().getErrorCode())){
					TaskUtil.clearTaskAllFile(info);
				}
			}
			add(info,true);
		}
	}
}
