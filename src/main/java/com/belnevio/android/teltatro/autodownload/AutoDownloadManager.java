/*
 * Decides what to download automatically and hands it to AutoDownloadHelper, using
 * AutoDownloadProvider's stored task records and its pending-upgrade list. startDownload first
 * makes sure DownloadTaskService is running. Then, when the helper holds no task, it adds the host
 * package's own upgrade and, if the WIFI_AUTO_UPDATE preference allows, the other pending upgrades
 * that fit in free storage. Candidates from the provider are converted to AppTaskInfo. Entries
 * that are already downloaded, already installed or already in the regular download queue are
 * pruned from the stored list as they are met. A LinkedHashMap holds an in-memory copy of the
 * stored task records.
 */
package com.belnevio.android.teltatro.autodownload;

import android.content.Context;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.mgr.Enviroment;
import com.belnevio.pandaspace.download.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the automatic downloads. The host app's own upgrade is queued first; other apps' upgrades
 * follow only when the WIFI_AUTO_UPDATE preference is on. One instance, created lazily from
 * Teltatro.getContext().
 */
public class AutoDownloadManager {

	private static AutoDownloadManager instance;

	/**
	 * In-memory copy of the stored task records, keyed by
	 * AutoDownloadHelper.createMapKey(packageName, versionCode) and refilled by
	 * updateAutoDownloadTaskInfoInMem.
	 */
	private Map<String, AppTaskInfo> mAutoDownloadTasks;
	private AutoDownloadHelper mAutoDownloadHelper;
	private AutoDownloadProvider mAutoDownloadProvider;
	private Context mContext;

	private AutoDownloadManager(Context context) {
		mContext = context;
		mAutoDownloadProvider = new AutoDownloadProvider(context);
		mAutoDownloadHelper = new AutoDownloadHelper(context,
				mAutoDownloadProvider);
		mAutoDownloadTasks = new LinkedHashMap<String, AppTaskInfo>();
	}

	public static AutoDownloadManager getInstance() {
		if (instance == null) {
			instance = new AutoDownloadManager(Teltatro.getContext());
		}
		return instance;
	}

	/**
	 * If the service is not yet running, this call only starts it and queues nothing. Tasks are
	 * queued only by a call made while the service runs and the helper holds no task, so repeated
	 * calls never add a second batch on top of one in progress.
	 */
	public synchronized void startDownload() {
		if (!DownloadTaskService.isRunning()) {
			DownloadTaskService.startService(mContext);
		} else {
			if (!isDownloading()) {
				startPandaSpaceDownload();
				if (PreferenceUtil.getBoolean(mContext, "WIFI_AUTO_UPDATE", PreferenceUtil.DEFAULT_WIFI_AUTO_UPGRADE)) {
					startAppDownload();
				}
			}
		}
	}
	
	public synchronized void stopDownLoad() {
		mAutoDownloadHelper.stopAllDownload();
	}
	
	/**
	 * Filters the list before it replaces the provider's stored pending-upgrade list. The host
	 * package is dropped here, and its existing row survives because the provider's bulk delete
	 * spares it. Any app whose download file already exists is also dropped. Example: given host,
	 * A (done file exists) and B, only B is written.
	 */
	public void updateInstallTaskList(List<InstalledAppBean> installList) {
		List<InstalledAppBean> updatableTaskList = new ArrayList<InstalledAppBean>();
		for (InstalledAppBean iB : installList) {
			// 去掉Hiiir
			if (iB.packageName.equals(mContext.getPackageName())) {
				continue;
			}
			AppTaskInfo atInfo = installedAppBeanToAppTaskInfo(iB);
			// 下载列表中是否有此应用的安装包
			if (atInfo.existDoneFile()) {
				continue;
			} else {
				updatableTaskList.add(iB);
			}
		}
		mAutoDownloadProvider.updateInstallTaskList(updatableTaskList);
	}
	
	/**
	 * 更新内存中AutoDownloadTaskInfo
	 */
	public void updateAutoDownloadTaskInfoInMem() {
		mAutoDownloadTasks.clear();
		mAutoDownloadProvider.searchToMem(mAutoDownloadTasks);
	}
	
	/**
	 * 每次向任务派发之前删除任务缓存中不存在的任务
	 * @param packageName
	 * @param versionCode
	 */
	public void deleteAutoDownloadTaskInfoInMem(String packageName, int versionCode) {
		// Removing a key that is not held is a no-op.
		String id = AutoDownloadHelper.createMapKey(packageName, versionCode);
		if (mAutoDownloadTasks.containsKey(id)) {
			mAutoDownloadTasks.remove(id);
		}
	}
	
	/**
	 * Returns null when the key is absent; a hit is tagged with downFrom 1, like the provider's
	 * search results.
	 */
	public AppTaskInfo getAutoDownloadTaskInfoFromMem(String packageName, int versionCode) {
		AppTaskInfo appTaskInfo = mAutoDownloadTasks.get(AutoDownloadHelper.createMapKey(packageName, versionCode));
		if (appTaskInfo != null) {
			appTaskInfo.setDownFrom(1);
		}
		return appTaskInfo;
	}
	
	public AppTaskInfo searchAutoDownloadTaskInfo(AppTaskInfo appTaskInfo) {
		return mAutoDownloadProvider.search(appTaskInfo);
	}
	
	public List<AppTaskInfo> searchAutoDownloadTaskInfo() {
		return mAutoDownloadProvider.search();
	}
	
	public InstalledAppBean searchAutoDownloadInfo(String packageName) {
		return mAutoDownloadProvider.queryInstallBeanByPackageName(packageName);
	}
	
	public void deleteAutoDownloadTaskInfo(AppTaskInfo appTaskInfo) {
		mAutoDownloadProvider.delete(appTaskInfo);
	}
	
	public void deleteAutoDownloadTaskInfo(String packageName) {
		mAutoDownloadProvider.deleteByPackageName(packageName);
	}
	
	public void deleteAutoDownloadInfo(String packageName) {
		mAutoDownloadProvider.deleteInstallTask(packageName);
	}
	
	/**
	 * Looks up the host package's highest stored upgrade; null means there is nothing to fetch.
	 */
	public AppTaskInfo getPandaSpaceTaskInfo() {
		
		AppTaskInfo atInfo = null;
		
		InstalledAppBean iBean = mAutoDownloadProvider.queryInstallBeanByPackageName(mContext.getPackageName());
		// 为空则表示无升级
		if (iBean == null) {
			return atInfo;
		} else {
			atInfo = installedAppBeanToAppTaskInfo(iBean);
		}
		return atInfo;
	}
	
	/**
	 * Builds the list of other apps' upgrades while pruning stale rows. Free space in the APK
	 * directory gates the list: 0 returns nothing, and a read failure leaves -1, which turns the
	 * size check off. Sizes are summed in list order and the loop stops at the first app that
	 * overflows. Example: with 100 free and sizes 40, 50, 30, the third brings the sum to 120, so
	 * it and every later entry are left out.
	 */
	public List<AppTaskInfo> getInstallTaskInfo() {
		List<AppTaskInfo> appTaskInfoList = new ArrayList<AppTaskInfo>();
		List<InstalledAppBean> inList = mAutoDownloadProvider.queryInstallList();
		long leaveSize = -1;
		try {
			leaveSize = FileUtils.getAvailableSpace(Enviroment.apkStroageDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(leaveSize == 0) {
			return appTaskInfoList;
		}
		long count = 0;
		for (InstalledAppBean iBean : inList) {
			AppTaskInfo atInfo = installedAppBeanToAppTaskInfo(iBean);

			// Apps already in the regular download queue lose their pending row so they are not
			// fetched twice.
			if (existCommonDownloadTask(atInfo)) {
				mAutoDownloadProvider.deleteInstallTask(iBean.packageName);
				continue;
			}

			// 下载列表中是否有此应用的安装包
			if (atInfo.existDoneFile()) {
				mAutoDownloadProvider.deleteInstallTask(iBean.packageName);
			} else {
				// 如果已经安装，则跳过
				boolean installed = PackageUtil.hasInstalled(mContext, iBean.packageName, iBean.versionCode);
				// Already installed at that version: leftover partial files and the pending row
				// are removed.
				if (installed) {
					// 删除缓存文件
					deleteTempFile(atInfo);
					mAutoDownloadProvider.deleteInstallTask(iBean.packageName);
					continue;
				} else {
					// The host's own upgrade is left out here because startPandaSpaceDownload
					// queues it separately; its row stays in the table.
					if (!atInfo.getPackageName().equals(mContext.getPackageName())) {
						if (leaveSize > 0) {
							count += atInfo.getSize();
							if (leaveSize < count) {
								break;
							}
						} 
						appTaskInfoList.add(atInfo);
					}
				}
			}
		}
		return appTaskInfoList;
	}
	
	/**
	 * Queues the host upgrade only when one is stored and its file has not been downloaded yet.
	 */
	private void startPandaSpaceDownload() {
		AppTaskInfo atInfo = getPandaSpaceTaskInfo();
		if (atInfo != null && !atInfo.existDoneFile()) {
			mAutoDownloadHelper.addTask(atInfo);
		}
	}
	
	private void startAppDownload() {
		List<AppTaskInfo> appTaskInfoList = getInstallTaskInfo();
		for (AppTaskInfo appTaskInfo : appTaskInfoList) {
			mAutoDownloadHelper.addTask(appTaskInfo);
		}
	}
	
	/**
	 * True while AutoDownloadHelper reports at least one task; startDownload relies on this to
	 * avoid queueing twice.
	 */
	public boolean isDownloading() {
		return mAutoDownloadHelper.fetchAllTask().size() > 0;
	}
	
	/**
	 * A null bean still yields a task built from an empty AppBean; the package name becomes the
	 * AppBean identifier.
	 */
	public AppTaskInfo installedAppBeanToAppTaskInfo(InstalledAppBean _in) {
		AppBean appBean = new AppBean();
		if (_in != null) {
			appBean.downloadUrl = _in.downloadUrl;
			appBean.identifier = _in.packageName;
			appBean.name = _in.name;
			appBean.versionName = _in.versionName;
			appBean.resId = _in.resId;
			appBean.state = _in.state;
			appBean.price = _in.price;
			appBean.versionCode = _in.versionCode;
			appBean.size = _in.size;
		}
		return TaskHelper.generateAppTask(appBean);
	}
	
	private boolean existCommonDownloadTask(AppTaskInfo atInfo) {
		boolean result = false;
		if (TaskHelper.seachAppTask(atInfo.getPackageName(), atInfo.getVersionCode()) != null) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Deletes the .tmp file and the suffix-based .md and .md.cfg files named after the task key in
	 * the task directory, each only if it exists; delete results are ignored.
	 */
	private void deleteTempFile(AppTaskInfo atInfo) {
		File tmpFile = new File(atInfo.dir(), atInfo.key() + ".tmp");
		if (tmpFile.exists()) {
			tmpFile.delete();
		}

		File orignal = new File(atInfo.dir(), atInfo.key() + atInfo.getSuffix() + ".md.cfg");
		if (orignal.exists()) {
			orignal.delete();
		}

		File patch = new File(atInfo.dir(), atInfo.key() + atInfo.getSuffix() + ".md");
		if (patch.exists()) {
			patch.delete();
		}
	}

}
