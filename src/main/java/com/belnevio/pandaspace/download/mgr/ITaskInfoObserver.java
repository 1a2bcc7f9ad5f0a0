package com.belnevio.pandaspace.download.mgr;

import com.belnevio.pandaspace.download.bean.TaskInfo;

/**
 * Task info观察者接口<br>
 * 
 */
public interface ITaskInfoObserver {
	/**
	 * Info事件分发接口
	 * 
	 * @param oldInfo
	 *            更新前的Info
	 * @param newInfo
	 *            更新后的Info
	 */
	void update(TaskInfo oldInfo, TaskInfo newInfo);
}
