/*
 * Appends the device ABI folder to PLUGIN_FILE_TEMP_LIB, the native library path given to plugin
 * class loaders.
 */
package com.belnevio.android.pandaspace.plugin.framework;

import android.os.Build;

import com.belnevio.android.teltatro.data.SystemConst;

public class PluginUtil {
    public static void initLibPath() {
        String cpuAbi;
        // armeabi-v7a maps to armeabi, and other ABIs are used as is; each call appends again, so
        // it must run once.
        if ("armeabi-v7a".equals(Build.CPU_ABI)) {
            cpuAbi = "armeabi";
        } else {
            cpuAbi = Build.CPU_ABI;
        }
        SystemConst.PLUGIN_FILE_TEMP_LIB += cpuAbi + "/";
    }
}
