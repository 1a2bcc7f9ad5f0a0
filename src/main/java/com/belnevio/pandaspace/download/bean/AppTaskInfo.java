/*
 * Describes an app download task: it adds ".npk", ".apk" and ".xdt" as candidate suffixes for
 * TaskInfo.init to probe, and it builds its key through TaskUtil.nameRule. It also keeps the
 * package and version data that validation checks. getFileName, however, always points to key plus
 * ".apk" under Enviroment.apkStroageDir. notifyUpdateInfo links the task to the task of its
 * previous version and informs the observer.
 */
package com.belnevio.pandaspace.download.bean;

import android.text.TextUtils;

import com.belnevio.pandaspace.download.mgr.Enviroment;
import com.belnevio.pandaspace.download.mgr.TaskUtil;
import com.belnevio.pandaspace.download.util.DebugConfig;
import com.belnevio.pandaspace.download.util.DebugLog;

import java.io.File;
import java.io.Serializable;

public class AppTaskInfo extends TaskInfo implements Serializable {

	private String tag;

	protected TaskType taskType;// 下载的app类型，普通、增量、大数据包

	private String packageName; // 包名

	private int versionCode; // 版本号

	private String versionName; // 版本名称

	private String logoUrl; // 图标地址

	private AppTaskInfo oldTaskInfo; // app的上一个版本的taskInfo

	public int downloadVersion = 4;

	public boolean reqeusted = false;

	private int downFrom = 0;

	/**
	 * Order matters: when no suffix is set, TaskInfo.init tries these from first to last, so an
	 * existing ".npk" file wins over an ".apk" file.
	 */
	public AppTaskInfo() {
		suffixArray.add(".npk");
		suffixArray.add(".apk");
		suffixArray.add(".xdt");
	}

	public int getVersionCode() {
		return versionCode;
	}

	public int getDownloadVersion() {
		return downloadVersion;
	}

	public void setDownloadVersion(int downloadVersion) {
		this.downloadVersion = downloadVersion;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	@Override
	public String key() {
		// Replaces the base name_resId rule, so equals, hashCode and the file names built from
		// key() all follow TaskUtil.nameRule for app tasks.
		return TaskUtil.nameRule(this);
	}

	@Override
	public String toString() {
		return "AppTaskInfo [name=" + name + "], vc=" + versionCode + "]";
	}

	public TaskType getTaskType() {
		return taskType;
	}

	@Override
	public int getTaskInfoType() {
		return 1;
	}

	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}

	public enum TaskType {
		APP_NORMAL, APP_INCREASE, APP_NPK,
	}

	public boolean isReqeusted() {
		return reqeusted;
	}

	public void changeReqeustFlag() {
		this.reqeusted = true;
	}

	/**
	 * Returns -10 when the package name or url is empty or resId is negative. Otherwise it fills
	 * an empty name with the package name as a side effect and returns 0.
	 */
	@Override
	public int validation() {
		String packageName = getPackageName();
		int resId = getResId();

		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)
				|| resId < 0) {
			if (DebugConfig.debug_download) {
				DebugLog.trace(tag, "任务信息错误：" + toString());
			}
			return -10;
		} else {
			String name = getName();
			if (TextUtils.isEmpty(name)) {
				setName(getPackageName());
			}
			return 0;
		}
	}

	@Override
	public File getFileName() {
		return new File(dir(), new StringBuilder(String.valueOf(key())).append(".apk")
				.toString());
	}

	@Override
	public String dir() {
		return Enviroment.apkStroageDir;
	}

	public int getDownFrom() {
		return downFrom;
	}

	public void setDownFrom(int downFrom) {
		this.downFrom = downFrom;
	}

	/**
	 * The previous-version task is stored first, then the observer gets the old and new infos in
	 * that order; with no observer, only the link is kept.
	 */
	public void notifyUpdateInfo(AppTaskInfo oldTaskInfo) {
		this.oldTaskInfo = oldTaskInfo;
		if (mObserver != null) {
			mObserver.update(oldTaskInfo, this);
		}
	}
}
