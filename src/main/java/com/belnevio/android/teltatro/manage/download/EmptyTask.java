/*
 * A Task that does nothing: run and reset are empty, getInfo and getState return null, and stop,
 * delete, create and update return 0 without side effects. Its only state is the isDownloading
 * flag.
 */
package com.belnevio.android.teltatro.manage.download;

import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.AppTaskState;
import com.belnevio.pandaspace.download.task.Task;

/**
 * 后台下载优化，新建一个空task专门用来占位，这个Task用来代替下载进行时视为占位
 *
 */
public class EmptyTask extends Task<AppTaskInfo, AppTaskState> {
    // 此属性为true时，表示正在下载的第一个应用的占位Task
    public boolean isDownloading = true;
    /**
     * The argument always replaces the field's initial value of true.
     */
    public EmptyTask(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }
    @Override
    public void run() {
    }
    @Override
    public AppTaskInfo getInfo() {
        return null;
    }
    @Override
    public AppTaskState getState() {
        return null;
    }
    @Override
    public int stop() {
        return 0;
    }
    @Override
    public int delete(boolean deleteLocalFiles, boolean deleteFinishedTaskRecord) {
        return 0;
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
    public void reset() {
    }
}
