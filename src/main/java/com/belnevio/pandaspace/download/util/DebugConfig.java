/*
 * Holds global, mutable switches that decide which categories of download, install and scheduling
 * diagnostics other classes send to DebugLog. It also has a helper that turns numeric task states
 * into readable labels.
 */
package com.belnevio.pandaspace.download.util;

public class DebugConfig {
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 下载过程中的调试信息
     */
    public static boolean debug_download = true;
    /**
     * 任务的错误信息
     */
    public static boolean debug_task_error = true;

    /**
     * Gates the error traces written by ApplicationUtil's install and archive parsing paths.
     */
    public static boolean debug_install = true;
    /**
     * 任务队列本身的调试信息
     */
    public static boolean debug_task_schedule = false;
    /**
     * 任务事件变化的调试信息
     */
    public static boolean debug_event_notify = false;
    /**
     * 调试详细信息（如多少字节）
     */
    public static boolean debug_detail_info = false;
    /**
     * 任务管理器的详细信息
     */
    public static boolean debug_task_mgr = true;

    //////////////////////////////////////////////////////////////////////////
    // 一些输出字符串的辅助调试信息函数
    public static String getStateDesForDebug(int downState) {
        // Defaults to the number itself, so an unknown state such as 99 prints as "99"; codes 11
        // to 17 map to labels, for example 15 gives 完成, the code RingTask sets on completion.
        String stateString = String.valueOf(downState);
        switch (downState) {
            case 11:
                stateString = "等待中";
                break;
            case 12:
                stateString = "连接服务器";
                break;
            case 13:
                stateString = "正在下载";
                break;
            case 14:
                stateString = "暂停";
                break;
            case 15:
                stateString = "完成";
                break;
            case 16:
                stateString = "错误";
                break;
            case 17:
                stateString = "任务删除";
                break;
        }
        return stateString;
    }
}
