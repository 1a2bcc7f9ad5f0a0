package com.belnevio.pandaspace.download.task;

import com.belnevio.pandaspace.download.bean.TaskInfo;

/**
 * 任务运行的时候向特定的数据表更新数据库状态
 *
 */
public interface ITaskDatabaseProvider<T extends TaskInfo> {

    /**
     * 插入数据库
     * @param info
     * @return 返回改变的数据条数
     */
    public int insert(T info);
    
    /**
     * 更新数据库
     * @param oldInfo
     * @param info
     * @return 返回改变的数据条数
     */
    public int update(T oldInfo, T info) ;
    
    /**
     * 从数据库删除记录
     * @param info
     * @return 返回改变的数据条数
     */
    public int delete(T info) ;
}
