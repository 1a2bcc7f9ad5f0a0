/*
 * Base description of a download task, whose identity is key() (name, then "_", then resId).
 * equals, hashCode and file names all use that key. The target file is dir() plus key plus suffix.
 * init resolves it by probing the subclass's suffix list, then restores sizes either from a
 * finished file or from the multithreaded engine's ".md.cfg" config file.
 */
package com.belnevio.pandaspace.download.bean;

import android.text.TextUtils;

import com.belnevio.pandaspace.download.engine.MultiThreadDownloadEngine;
import com.belnevio.pandaspace.download.mgr.Enviroment;
import com.belnevio.pandaspace.download.mgr.ITaskInfoObserver;
import com.belnevio.pandaspace.download.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class TaskInfo implements Serializable {

	protected String name;

	protected int resId = -1;

	protected long size = -1;

	protected long currSize = 0;

	protected String url;

	protected File fileName;

	protected String suffix = "";

	/**
	 * Subclass constructors add lowercase suffixes here, and checkSuffix lowercases its argument
	 * before the lookup.
	 */
	protected ArrayList<String> suffixArray = new ArrayList<String>();

	private CDNInfo cdnInfo = new CDNInfo();

	/**
	 * 3 is the default and the only value for which init reads the ".md.cfg" progress file.
	 */
	private int downType = 3;

	private int taskId = -100;

	private int downState = 10;

	public long createTime = -1;

	public long finishTime = -1;

	public int errorCount = 0;

	private boolean inited = false;

	protected ITaskInfoObserver mObserver;

	public void setObserver(ITaskInfoObserver observer) {
		this.mObserver = observer;
	}

	public int getDownState() {
		return downState;
	}

	public void setDownState(int downState) {
		this.downState = downState;
	}

	public ArrayList<String> getSuffixArray() {
		return suffixArray;
	}

	public String getSuffix() {
		return suffix;
	}

	/**
	 * Empty input is ignored, so the suffix can be replaced but not cleared here; setUrl follows
	 * the same rule.
	 */
	public void setSuffix(String suffix) {
		if (!TextUtils.isEmpty(suffix) && !suffix.equals(this.suffix)) {
			this.suffix = suffix;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The stored value wins whenever it is zero or more, including the initial 0. Only a negative
	 * value falls back to the length of fileName, when FileUtils.exist reports it; otherwise the
	 * result is 0.
	 */
	public long getCurrSize() {
		long result = 0;
		if (currSize >= 0) {// 如果下载引擎没有设置当前下载大小，则从文件中获取,有些下载引擎是不保存每时每刻的下载进度的，所以需要在这里获取文件大小作为当前进度
			result = currSize;
		} else if (FileUtils.exist(fileName)) {
			result = fileName.length();
		}
		return result;
	}

	public void setCurrSize(long currSize) {
		this.currSize = currSize;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			this.url = url;
		}
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * For example, name "foo" with resId 7 gives "foo_7", and a null name gives "null_7".
	 */
	public String key() {
		return new StringBuilder(String.valueOf(name)).append("_").append(resId).toString();
	}

	/**
	 * The first built File is cached; with no suffix and no setFileName call, this returns null.
	 */
	public File getFileName() {
		if (fileName != null) {
			return fileName;
		}

		if (!TextUtils.isEmpty(suffix)) {
			fileName = new File(dir(), new StringBuilder(String.valueOf(key())).append(suffix)
					.toString());
		}

		return fileName;
	}

	public void setFileName(File fileName) {
		this.fileName = fileName;
	}

	public boolean done() {

		return downState == 15;
	}

	/**
	 * init runs only on the first call. Later calls just check getFileName(), which stays null if
	 * no suffix was found or set.
	 */
	public boolean existDoneFile() {
		if (!inited) {
			init();
		}

		return FileUtils.exist(getFileName());

	}

	public void init() {

		boolean done = false;
		File result = null;

		// With no suffix, candidates are tried in list order, and the first existing file fixes
		// both fileName and suffix. For key "foo_7" with ".npk", ".apk", it checks foo_7.npk, then
		// foo_7.apk.
		if (TextUtils.isEmpty(suffix)) {
			for (String item : suffixArray) {
				result = new File(dir(), new StringBuilder(String.valueOf(key())).append(item)
						.toString());

				if (result.exists()) {
					setFileName(result);
					suffix = item;
					done = true;
					break;
				}
			}
		} else {
			result = new File(dir(), new StringBuilder(String.valueOf(key())).append(suffix)
					.toString());

			if (result.exists()) {
				done = true;
				setFileName(result);
			}
		}

		inited = true;

		// A finished file sets both current and total size to its length.
		if (done) {
			setCurrSize(result.length());
			setSize(result.length());
		}
		// 文件未完成时，从多线程下载的配置文件中恢复已下载大小
		else {
			if(downType == 3) {
				// When no suffix was resolved, the config file name is just the key plus
				// ".md.cfg".
				File configFile = new File(dir(), 
						new StringBuilder(String.valueOf(key())).append(suffix).append(".md.cfg").toString());
				if (configFile.exists()) {
					MultiThreadDownloadEngine.MultiTaskInfo taskInfo = MultiThreadDownloadEngine
							.readConfigInfo(configFile);
					if (taskInfo != null) {
						setCurrSize(MultiThreadDownloadEngine.calculateDoneSize(taskInfo.list));
					}
				}
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		// Tasks of any subclass with equal keys count as equal, which matches hashCode.
		if (o instanceof TaskInfo) {
			TaskInfo info = (TaskInfo) o;
			if (key().equals(info.key())) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}

	public boolean checkSuffix(String value) {
		return suffixArray.contains(value.toLowerCase());
	}

	public int validation() {

		int resId = getResId();

		if (TextUtils.isEmpty(url) || resId < 0) {
			return -10;
		} else {
			return 0;
		}
	}

	/**
	 * Creates the storage directory on demand; the subclasses' dir overrides only return their
	 * paths.
	 */
	public String dir() {
		File file = new File(Enviroment.storagePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return Enviroment.storagePath;
	}

	public CDNInfo getCdnInfo() {
		return cdnInfo;
	}

	public int getDownType() {
		return downType;
	}

	public void setDownType(int downType) {
		this.downType = downType;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public int getTaskInfoType() {
		return 0;
	}

}
