package com.belnevio.android.teltatro.manage.cacheclean.util;

import android.content.Context;

import com.belnevio.android.pandaspace.util.jni.RootUtil;

import java.io.File;

/**
 * root权限相关
 */
public class SystemUtil {

    /**
     * SafeUtil.executeCommandBySu运行的特权shell：把标准输入交给su的脚本
     */
    private static final String SUPER_SHELL = "/system/bin/nd_panda_super_shell";

    /**
     * 特权shell的路径：系统属性teltatro.super_shell指定的文件，没有时为设备上的SUPER_SHELL
     */
    static String superShell() {
        return System.getProperty("teltatro.super_shell", SUPER_SHELL);
    }

    /**
     * 本应用现在能否运行su
     */
    public static boolean hasRootPermission() {
        return RootUtil.isExeRoot();
    }

    /**
     * 特权shell不存在时，用root权限在系统分区写入它：一个以su执行其标准输入的脚本
     * @throws RootUtil.RootException 没有su，或命令执行失败
     */
    public static void openSuperShell(Context context) throws RootUtil.RootException {
        if (new File(superShell()).exists()) {
            return;
        }
        if (!RootUtil.isExeRoot()) {
            throw new RootUtil.RootException("su not found");
        }
        String[] result = RootUtil.RootCommand(context, "mount -o remount,rw /system"
                + " && echo '#!/system/bin/sh' > " + SUPER_SHELL
                + " && echo 'exec " + RootUtil.su.getAbsolutePath() + "' >> " + SUPER_SHELL
                + " && chmod 755 " + SUPER_SHELL);
        if (result == null) {
            throw new RootUtil.RootException("cannot write " + SUPER_SHELL);
        }
    }
}
