/*
 * Supplies flag 6, which makes a RootInstallTask skip the silent-install preference and
 * own-package checks.
 */
package com.belnevio.android.teltatro.rootinstall;

/**
 * Root安装工具类
 *
 */
public class RootApkUtil {
    /** 自动安装任务标识：忽略静默安装设置 | 忽略自身安装限制 */
    private static final int AUTO_INSTALL_TASK_FLAG = 0x04 | 0x02;
    
    /**
     * 获取标识
     */
    public static int getAutoInstallTaskFlag() {
        return AUTO_INSTALL_TASK_FLAG;
    }
}
