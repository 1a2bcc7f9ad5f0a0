/*
 * Keeps an app task's state, and copy gives a snapshot of state, error code, sizes and speed
 * without the observer.
 */
package com.belnevio.pandaspace.download.bean;

import java.io.Serializable;

public class AppTaskState extends TaskState implements Serializable {

	@Override
	public String toString() {
		return "AppTaskState [state=" + value() + "]";
	}

	@Override
	public AppTaskState copy() {
		AppTaskState temp = new AppTaskState();
		temp.pState = this.pState;
		temp.pErrorCode = this.pErrorCode;
		temp.mTotalSize = this.mTotalSize;
		temp.mCurrSize = this.mCurrSize;
		temp.pSpeed = this.pSpeed;

		return temp;
	}
}
