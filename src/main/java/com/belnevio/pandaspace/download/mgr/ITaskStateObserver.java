package com.belnevio.pandaspace.download.mgr;

import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;

/**
 * 软件下载状态观察者，所有要观察下载状态的观察者都要实现这个接口<br>
 * 
 */
public interface ITaskStateObserver {

	/**
	 * 状态分发接口<br>
	 * 
	 * @param info
	 *            任务信息
	 * @param state
	 *            任务状态
	 */
	void update(TaskInfo info, TaskState state);
}
