/*
 * Download task for a plugin, built from a PluginTaskInfo with a fresh TaskState. Its create,
 * update, database and reset hooks do nothing, and the numeric ones return 0. Two tasks count as
 * equal when their infos are equal, so a newly built task can stand in for a queued one.
 */
package com.belnevio.android.teltatro.plugin.append;

import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.mgr.ITaskStateObserver;
import com.belnevio.pandaspace.download.task.AbstractTask;

public class PluginDownTask extends AbstractTask<PluginTaskInfo, TaskState>{

	public PluginDownTask(PluginTaskInfo mInfo) {
		super(mInfo, new TaskState());
	}
	
	/**
	 * Attaches the observer to this task's state, which then receives its state changes.
	 */
	public void setTaskObserver(ITaskStateObserver taskStateObserver) {
		mState.setObserver(taskStateObserver);
	}

	@Override
	public int create() {
		return 0;
	}

	@Override
	public int update() {
		return 0;
	}

	@Override
	protected int updateDataBase() {
		return 0;
	}

	@Override
	protected int deleteDataBase() {
		return 0;
	}

	@Override
	public void reset() {


	}
	
	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if(null!=o&&o instanceof PluginDownTask){
			PluginDownTask task = (PluginDownTask)o;
			PluginTaskInfo info = task.getInfo();
			// State is ignored, so tasks differing only in progress still match.
			equals = info.equals(getInfo());
		}
		return equals;
	}

}
