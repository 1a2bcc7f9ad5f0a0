/*
 * Orders tasks by descending finishTime, for example 500 before 300, with equal times tied; each
 * task's getInfo must return a TaskInfo because it is cast without a check.
 */
package com.belnevio.android.teltatro.manage.download;

import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.task.Task;

import java.util.Comparator;

/**
 * 
 * 应用任务根据完成时间进行排序
 *
 */
public class TaskFinishTimeComparator implements Comparator<Task<?, ?>> {
    @Override
    public int compare(Task<?, ?> lhs, Task<?, ?> rhs) {
        if (((TaskInfo) lhs.getInfo()).finishTime > ((TaskInfo) rhs.getInfo()).finishTime) {
            return -1;
        }
        if (((TaskInfo) lhs.getInfo()).finishTime == ((TaskInfo) rhs.getInfo()).finishTime) {
            return 0;
        }
        return 1;
    }
   
}
