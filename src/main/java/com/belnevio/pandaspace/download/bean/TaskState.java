/*
 * Tracks a task's state code, error code, sizes and speed, and reports changes two ways. setState
 * passes the old and new codes to TaskMgr's counters unless that is switched off. updateState
 * calls the ITaskStateObserver with the task's info and state.
 */
package com.belnevio.pandaspace.download.bean;

import com.belnevio.pandaspace.download.mgr.ITaskStateObserver;
import com.belnevio.pandaspace.download.mgr.TaskMgr;
import com.belnevio.pandaspace.download.task.Task;

import java.io.Serializable;

public class TaskState implements Serializable {
	protected int pState = 10; // 状态

	protected int pErrorCode = 0; // 错误码

	protected long mTotalSize; // 下载文件总的大小

	protected long mCurrSize; // 下载文件当前的大小

	protected ITaskStateObserver mObserver;

	protected double pSpeed = 0;

	protected boolean mNeedUpdateStateCountToMgr = true;// 是否需要保存任务状态到TaskMgr的count中，为true需要保存，为false不需要保存

	public long getCurrSize() {
		return mCurrSize;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public void setCurrSize(long currSize) {
		this.mCurrSize = currSize;
	}

	public void setTotalSize(long totalSize) {
		this.mTotalSize = totalSize;
	}

	/**
	 * The manager must receive the previous code before the field is overwritten, so this order
	 * has to stay.
	 */
	public void setState(int value) {
		if (mNeedUpdateStateCountToMgr) {// 只有mNeedUpdateStateCountToMgr为true的时候才会走Mgr中的状态计数
			TaskMgr.get().updateStateToMgr(this.pState, value);
		}
		this.pState = value;
	}

	/**
	 * 开关，是否使用Mgr中的状态计数
	 */
	public void enableUpdateStateCountToMgr(boolean enable) {
		mNeedUpdateStateCountToMgr = enable;
	}

	public int getErrorCode() {
		return pErrorCode;
	}

	public void setErrorCode(int code) {
		this.pErrorCode = code;
	}

	public int value() {
		return pState;
	}

	public void setObserver(ITaskStateObserver obs) {
		mObserver = obs;
	}

	public boolean isExistObserver() {
		return mObserver != null ? true : false;
	}

	/**
	 * Code 13 always counts as a change and first refreshes total and current size from the task's
	 * info. Any other code notifies only when it differs from the current one, so repeated calls
	 * stay silent.
	 */
	public void updateState(int value, Task<?, ?> task) {
		boolean change = true;

		if (value == 13) {
			TaskInfo info = (TaskInfo) task.getInfo();
			// 增加下载时候的文件大小
			mTotalSize = info.getSize();
			mCurrSize = info.getCurrSize();
		} else {
			if (pState == value) {
				change = false;
			}
		}

		if (change) {
			setState(value);
			notifyStateChange(task);
		}
	}

	private void notifyStateChange(Task<?, ?> task) {
		if (mObserver != null) {
			mObserver.update(task.getInfo(), task.getState());
		}
	}

	/**
	 * The division runs before the check, and with a zero or negative total its result is replaced
	 * by 0.0. For example, 50 of 200 bytes gives 25.0.
	 */
	public double getProgressValue() {
		double result = 100D * this.mCurrSize / this.mTotalSize;

		if (this.mTotalSize <= 0) {
			result = 0.0;
		}

		return result;
	}

	public double getSpeedValue() {
		return pSpeed;
	}

	public void setSpeed(double speed) {
		this.pSpeed = speed;
	}

	/**
	 * The copy shares the observer but gets the default true for the manager-count flag.
	 */
	public TaskState copy() {
		TaskState temp = new TaskState();
		temp.pState = this.pState;
		temp.pErrorCode = this.pErrorCode;
		temp.mTotalSize = this.mTotalSize;
		temp.mCurrSize = this.mCurrSize;
		temp.mObserver = this.mObserver;
		temp.pSpeed = this.pSpeed;

		return temp;
	}
}
