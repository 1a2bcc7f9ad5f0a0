/*
 * Orders tasks in two groups. Every task whose state value is not 15 comes first, sorted by
 * ascending createTime, followed by all tasks with state value 15, sorted by descending
 * finishTime. Both tasks must return a non-null state and an info object that is a TaskInfo, since
 * both are read and cast without checks.
 */
package com.belnevio.android.teltatro.manage.download;

import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.task.Task;

import java.util.Comparator;

/**
 * 
 * 应用任务根据创建时间进行排序
 * 为了安装应用能排在下载完成的顺序前面，所以特殊处理FINISHED状态的实例
 * FINISHED 状态的实例按照finished顺序逆序排序，按照finishtime从大到小
 * 
 */
public class TaskCreateTimeComparator implements Comparator<Task<?, ?>> {
    @Override
    public int compare(Task<?, ?> lhs, Task<?, ?> rhs) {
        // 正在下载 的排在 安装完成的前面
        if (lhs.getState().value() == 15 && rhs.getState().value() == 15) {
            if (((TaskInfo) lhs.getInfo()).finishTime > ((TaskInfo) rhs.getInfo()).finishTime) {
                return -1;
            } else if (((TaskInfo) lhs.getInfo()).finishTime == ((TaskInfo) rhs.getInfo()).finishTime) {
                return 0;
            } else {
                return 1;
            }
        } else if (lhs.getState().value() == 15 && rhs.getState().value() != 15) {
            return 1;
        } else if (rhs.getState().value() == 15 && lhs.getState().value() != 15) {
            return -1;
        } else {
            // Example: createTime 100 against 200 returns -1, so the older task comes first.
            if (((TaskInfo) lhs.getInfo()).createTime > ((TaskInfo) rhs.getInfo()).createTime) {
                return 1;
            }
            if (((TaskInfo) lhs.getInfo()).createTime == ((TaskInfo) rhs.getInfo()).createTime) {
                return 0;
            }
            return -1;
        }
    }
}
