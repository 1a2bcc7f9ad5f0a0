/*
 * Declares the contract for download tasks: a Runnable whose lifecycle calls (create, update,
 * stop, delete, reset) return int status codes and which exposes its typed info and state objects.
 */
package com.belnevio.pandaspace.download.task;

import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;

/**
 * 任务
 */
public abstract class Task<Info extends TaskInfo, State extends TaskState> implements Runnable {

    /**
     * 停止任务
     * 
     * @return 停止任务的结果
     */
    public abstract int stop();

    /**
     * 删除任务
     * 
     * @param isDeleteFile
     *            删除任务时是否删除它对应的文件
     * @param isOpt
     * @return 删除任务的结果
     */
    public abstract int delete(boolean isDeleteFile, boolean isOpt);

    /**
     * 重置任务，用于重新下载或者重试
     */
    public abstract void reset();

    /**
     * 将任务写入数据库
     */
    public abstract int create();

    /**
     * Writes the current info back to the database; the OtherTask implementations return 0 here
     * regardless of the helper's result.
     */
    public abstract int update();

    /**
     * 获得相应的任务信息
     */
    public abstract Info getInfo();

    /**
     * 获得相应的任务状态信息
     */
    public abstract State getState();
}
