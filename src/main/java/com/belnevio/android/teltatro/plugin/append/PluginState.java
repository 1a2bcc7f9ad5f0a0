/*
 * Copies a download TaskState's value, progress and error code once, at construction, into a
 * read-only snapshot that PluginProvider keeps in stateMap.
 */
package com.belnevio.android.teltatro.plugin.append;

import com.belnevio.pandaspace.download.bean.TaskState;

public class PluginState {
	private int state;
	private double progressValue;
	private int errorCode;

	public PluginState(TaskState ts) {
		this.state = ts.value();
		this.progressValue = ts.getProgressValue();
		this.errorCode = ts.getErrorCode();
	}

	public int getState() {
		return state;
	}

	public double getProgressValue() {
		return progressValue;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
